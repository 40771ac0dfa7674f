package app.billing;

import java.util.Comparator;

/**
 * Compare numbers stored as strings in number format, where numbers can start with '0x'.
 *
 */
public class NumericStringComparator implements Comparator<String> {

    @Override
    public int compare(final String lhs, final String rhs) {
        // Decimal, 0x hex and leading-0 octal values all parse. Non-numeric or null strings throw.
        return Integer.decode(lhs).compareTo(Integer.decode(rhs));
    }

}
