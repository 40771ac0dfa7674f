/*
 * Draws a top edge with a bubble-shaped dip: a straight run, a small tangent arc, a middle arc or
 * arc pair forming the dip, a mirrored tangent arc, then a straight run to width. The third
 * getEdgePath argument scales arcRadius and cradleRadius and blends the dip's vertical centre.
 */
package app.shape;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

/**
 * 带凹槽的气泡形状边缘。
 */
public class BubbleShape extends EdgeTreatment implements Cloneable {

    public float arcRadius;

    public float height;

    public float edgeWidth;

    public float cradleRadius;

    public float cradleVerticalOffset;

    public float horizontalOffset;

    public BubbleShape() {
    }

    //绘制气泡形状
    @Override
    public void getEdgePath(float width, float top, float left, @NonNull ShapePath builder) {
        // A zero height means no bubble, so the edge is one straight line to width.
        if (height == 0) {
            builder.lineTo(width, 0f);
            return;
        }
        // Example: height 40 and edgeWidth 5 give radius (40 + 10) / 2 = 25.
        float radius = (height + edgeWidth * 2 )/2;
        float arcRadius = this.arcRadius * left;
        //条形气泡中点坐标
        float center0 = top + horizontalOffset;
        //凹槽中心的纵向偏移，按 left 在 radius 与 cradleVerticalOffset 之间插值
        float center1 = (1 - left) * radius + cradleVerticalOffset * left;

        // With left 0, center1 equals radius and the ratio is 1, so the edge stays straight; this
        // test uses the blended value even when the non-flat branch later sets center1 to 0.
        if (center1 / radius >= 1) {
            builder.lineTo(width, 0f);
            return;
        }

        //角的半角大小
        float angle0;

        float cradleRadius = this.cradleRadius * left;
        float cradleAngle;

        //条形气泡开口平整的状态
        boolean isFlat =
                this.cradleRadius == -1 || Math.abs(this.cradleRadius * 2 - height) < 0.1f;

        // isFlat holds when cradleRadius is -1 or twice it lies within 0.1 of height; otherwise
        // the dip uses two arcs and a line, widened by 1.75 degrees.
        if (isFlat) {
            cradleAngle = 0;
        } else {
            cradleAngle = 1.75f;

            center1 = 0f;
        }

        // Example: radius 25, arcRadius 4 and center1 0 give offset sqrt(29² − 4²) ≈ 28.72 and
        // angle0 ≈ 82.07, so gr1 ≈ 9.68.
        float hr = radius + arcRadius;
        float vr = center1 + arcRadius;
        //圆弧切点到中心的水平距离
        float offset = (float) Math.sqrt(hr * hr - vr * vr);
        angle0 = (float) Math.toDegrees(Math.atan(offset / vr));
        //左圆弧切点横坐标
        float gx0 = center0 - offset;
        //右圆弧切点横坐标
        float gx1 = center0 + offset;
        float gr1 = 90 - angle0 + cradleAngle;

        //水平气泡第一个圆弧的起点
        float bAngle = 270;

        //左圆弧起点
        builder.lineTo(gx0, 0);


        float arcRect = arcRadius * 2;
        // The side arc's box spans 0 to 2·arcRadius vertically, so starting at 270 degrees begins
        // at the gx0, 0 point reached above.
        builder.addArc(gx0 - arcRadius, 0, gx0 + arcRadius, arcRect, bAngle, angle0);


        if (isFlat) {
            //中间凹槽的圆弧
            builder.addArc(center0 - radius, -radius - center1, center0 + radius,
                    radius - center1, 180 - gr1, gr1 * 2 - 180);
        } else {
            float r_0_l = edgeWidth;
            float r_0_d = cradleRadius * 2;
            float r_l_c_x =center0 -radius;
            float cc = cradleRadius;
            builder.addArc(r_l_c_x, -(cc + r_0_l), r_l_c_x + (r_0_l + r_0_d), cc + r_0_l, 180 - gr1,
                    (gr1 * 2 - 180) / 2);

            float l_r_c_x =center0 +radius;
            builder.lineTo(l_r_c_x - (r_0_l / 2 + cc), cc + r_0_l);
            builder.addArc((l_r_c_x - (r_0_d + r_0_l)), -(cc + r_0_l), l_r_c_x,
                    cc + r_0_l, 90, -90 + gr1);

        }

        //右圆弧
        builder.addArc(gx1 - arcRadius, 0, gx1 + arcRadius, arcRect,
                bAngle - angle0, angle0);

        builder.lineTo(width, 0);
    }


    public float getCradleVerticalOffset() {
        return cradleVerticalOffset;
    }

    public float getCradleRadius() {
        return cradleRadius;
    }

    public float getEdgeWidth() {
        return edgeWidth;
    }

    public float getArcRadius() {
        return arcRadius;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public float getHeight() {
        return height;
    }

    public void setCradleVerticalOffset(
            @FloatRange(from = 0.0) float cradleVerticalOffset) {
        // Only negative offsets are rejected; the other setters accept any value.
        if (cradleVerticalOffset < 0) {
            throw new IllegalArgumentException(
                    "cradleVerticalOffset must be positive.");
        }

        this.cradleVerticalOffset = cradleVerticalOffset;
    }

    public void setCradleRadius(float cradleRadius) {
        this.cradleRadius = cradleRadius;
    }

    public void setEdgeWidth(float edgeWidth) {
        this.edgeWidth = edgeWidth;
    }

    public void setArcRadius(float arcRadius) {
        this.arcRadius = arcRadius;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setHeight(float height) {
        this.height = height;
    }

    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }
}
