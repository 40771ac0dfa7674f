package app.weather;

/**
 * Trailing row appended after a day's periods; data is filled lazily on first expansion.
 */
public class ExtraItem implements DayItem2 {
    public DayItem2 owner;
    public Object data = null;

    public ExtraItem(DayItem2 owner) {
        this.owner = owner;
    }
}
