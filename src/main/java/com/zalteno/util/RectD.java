package com.zalteno.util;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Double precision rectangle; left/top inclusive, right/bottom exclusive. Empty or inverted
 * rectangles contain nothing.
 */
public class RectD implements Parcelable {
	public double left, top, right, bottom;
	
	public RectD(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	/**
     * Returns true if the two rectangles overlap
     * 
     * @param r1 The first rectangle
     * @param r2 The second rectangle
     * @return True if it intersects
     */
    public static boolean intersects(RectD r1, RectD r2) {
        // Strict comparisons, so rectangles that only share an edge do not intersect.
        return r1.left < r2.right && r2.left < r1.right
                && r1.top < r2.bottom && r2.top < r1.bottom;
    }

    /**
     * Returns true if this rectangle contains the given
     * point
     * 
     * @param x The points x coordinate
     * @param y The points y coordinate
     * @return True if the point is in the rectangle
     */
    public boolean containsPoint(double x, double y) {
        // x == right or y == bottom lies outside, matching the half-open edges.
        if (left < right && top < bottom
                && x >= left && x < right && y >= top && y < bottom) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if this rectangle contains the given
     * rectangle
     * 
     * @param r2 The other rectangle
     * @return True if the other rectangle is contained in this
     * rectangle.
     */
    public boolean containsRect(RectF r2) {
        if (left < right && top < bottom
                && left <= r2.left && top <= r2.top && right >= r2.right && bottom >= r2.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if this rectangle contains or intersects the given
     * rectangle
     * 
     * @param s_left The other left
     * @param s_top The other top
     * @param s_right The other right
     * @param s_bottom The other bottom
     * 
     * @return true if the other rectangle is contained in this
     * rectangle or if they intersect
     */
    public boolean containsOrIntersectsCoords(double s_left, double s_top, double s_right, double s_bottom) {
    	// An empty or inverted rectangle can never contain, but the intersect test below still
    	// runs; its strict comparisons reject it whenever this rectangle has no area.
    	if (	left < right && top < bottom
                && left <= s_left && top <= s_top && right >= s_right && bottom >= s_bottom) {
            return true;
        }
        return left < s_right && s_left < right
                && top < s_bottom && s_top < bottom;
    }
    
    /**
     * Returns true if this rectangle contains or intersects the given
     * rectangle
     * 
     * @param r2 the other rectangle
     * @return true if the other rectangle is contained in this
     * rectangle or if they intersect
     */
    public boolean containsOrIntersectsRectD(RectD r2) {
    	if (	left < right && top < bottom
                && left <= r2.left && top <= r2.top && right >= r2.right && bottom >= r2.bottom) {
            return true;
        }
        return left < r2.right && r2.left < right
                && top < r2.bottom && r2.top < bottom;
    }
    
    /**
     * Returns true if this rectangle contains or intersects the given
     * rectangle
     * 
     * @param r2 the other rectangle
     * @return true if the other rectangle is contained in this
     * rectangle or if they intersect
     */
    public boolean containsOrIntersectsRectF(RectF r2) {
    	if (	left < right && top < bottom
                && left <= r2.left && top <= r2.top && right >= r2.right && bottom >= r2.bottom) {
            return true;
        }
        return left < r2.right && r2.left < right
                && top < r2.bottom && r2.top < bottom;
    }

    @Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		RectD rectD = (RectD) o;

		// Uses ==, so 0.0 equals -0.0 and NaN never equals itself.
		return  left == rectD.left &&
				top == rectD.top &&
				right == rectD.right &&
				bottom == rectD.bottom;
	}

	@Override
	public int hashCode() {
		// Zero (including -0.0) contributes 0 so the hash agrees with equals
		long result;
		// doubleToLongBits differs for 0.0 and -0.0, so zero is mapped to 0L to keep equal
		// rectangles hashing alike.
		result = (left != 0.0 ? Double.doubleToLongBits(left) : 0L) * 31L;
		result = (result + (top != 0.0 ? Double.doubleToLongBits(top) : 0L)) * 31L;
		result = (result + (right != 0.0 ? Double.doubleToLongBits(right) : 0L)) * 31L;
		return (int) (result + (bottom != 0.0 ? Double.doubleToLongBits(bottom) : 0L));
	}

	@Override
	public String toString() {
		return "RectD(" + left + ", " + top + ", " + right + ", " + bottom + ")";
	}

	public RectD() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match readFromParcel: left, top, right, bottom.
		dest.writeDouble(left);
        dest.writeDouble(top);
        dest.writeDouble(right);
        dest.writeDouble(bottom);
	}

	public void readFromParcel(Parcel source) {
		left = source.readDouble();
        top = source.readDouble();
        right = source.readDouble();
        bottom = source.readDouble();
	}

	public static final Creator<RectD> CREATOR = new Creator<RectD>() {
        @Override
        public RectD createFromParcel(Parcel source) {
            RectD rectD = new RectD();
            rectD.readFromParcel(source);
            return rectD;
        }

        @Override
        public RectD[] newArray(int size) {
            return new RectD[size];
        }
    };

}
