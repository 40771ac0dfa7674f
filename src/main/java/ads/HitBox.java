/*
 * Describes a box whose position and size come from subclasses, with a hit test that uses the
 * ellipse inscribed in the box. Equality and hashing use only the four bounds, so boxes of
 * different subclasses with equal bounds are equal. FixedBox keeps the bounds in public, mutable
 * fields.
 */
package ads;

import java.io.Serializable;

public abstract class HitBox {

    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    /**
     * checks whether the point lies inside the ellipse inscribed in the bounds
     */
    public boolean containsPoint(double x, double y) {
        // Coordinates are normalised to about -0.5..0.5 across the box; a width or height of zero
        // or less never contains a point.
        double normX;
        double width = getWidth();
        if (width > 0)
            normX = ((x - getX()) / width) - 0.5d;
        else
            return false;
        double height = getHeight();
        double normY;
        if (height > 0)
            normY = ((y - getY()) / height) - 0.5d;
        else
            return false;

        // Strictly inside: box (0,0,10,4) contains (9,2), where 0.4² = 0.16 < 0.25, but not corner
        // (0,0), where 0.25 + 0.25 = 0.5.
        return (normX * normX + normY * normY) < 0.5d * 0.5d;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof HitBox) {
            HitBox other = (HitBox) obj;
            return getX() == other.getX() && getY() == other.getY() && getWidth() == other.getWidth() && getHeight() == other.getHeight();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Weights the four bit patterns with different multipliers, then folds the 64-bit sum to
        // 32 bits by XOR of its halves.
        long bits = Double.doubleToLongBits(getX());
        bits += Double.doubleToLongBits(getY()) * 37;
        bits += Double.doubleToLongBits(getWidth()) * 43;
        bits += Double.doubleToLongBits(getHeight()) * 47;

        return (((int) bits) ^ ((int) (bits >> 32)));
    }

    public static class FixedBox extends HitBox implements Serializable {
        /**
         * Changing these while the box is in a hash-based collection changes its hash and breaks
         * lookup.
         */
        public double x, y, width, height;

        public FixedBox(double x, double y, double width, double height) {
            super();
            setBounds(x, y, width, height);
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        public void setBounds(double x, double y, double width, double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
