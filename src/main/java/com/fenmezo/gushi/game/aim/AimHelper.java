/*
 * Aims from a fixed screen point (originX, originY), working in a local frame where x is x -
 * originX and y is originY - y, so y points up. angleTo, projectX and intersects each convert
 * screen values into that frame before computing.
 */
package com.fenmezo.gushi.game.aim;

import com.fenmezo.gushi.game.cannon.OptionBounds;

/**
 * 瞄准
 */
public class AimHelper {

    private final float originX;
    private final float originY;

    public AimHelper(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    private float toRadians(float angle) {
        return (float) (angle * Math.PI / 180);
    }

    /**
     * Util.将屏幕坐标系的原点转换为新的坐标系的原点
     */
    private int toScreenX(int x) {
        return (int) (originX + x);
    }

    /**
     * Util.将屏幕坐标系的原点转换为新的坐标系的原点
     */
    private int toScreenY(int y) {
        return (int) (originY - y);
    }


    private OptionBounds toScreenRect(OptionBounds rect) {
        OptionBounds optionBounds = new OptionBounds();
        optionBounds.left = toLocalX(rect.left);
        optionBounds.right = toLocalX(rect.right);
        optionBounds.top = toScreenY(rect.top);
        optionBounds.bottom = toScreenY(rect.bottom);
        return optionBounds;
    }

    /**
     * Util.将屏幕坐标系的原点转换为新的坐标系的原点
     */
    private int toLocalX(int x) {
        return (int) (x - originX);
    }


    /**
     * 计算两点之间的角度
     */
    public float angleTo(float towardsX, float towardsY) {
        // a and b are the target's local coordinates. For origin (100,500) and target (200,400):
        // a=100, b=100, acos(100/141.4) is 45 degrees; target (200,600) gives -45. A target at the
        // origin itself makes c zero and the result NaN.
        float a = towardsX - originX;
        float b = originY - towardsY;
        float c = (float) Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
        double angle = (float) Math.acos((a / c));
        angle = 180 / (Math.PI / angle);
        return (float) (b < 0 ? -angle : (b == 0 && a < 0) ? 180 : angle);
    }

    public int projectX(float angle, float y) {
        // Local height divided by tan(angle) is the local x on that ray: origin (100,500), angle
        // 45 and y 400 give height 100, local x 100, screen x 200.
        return toScreenX((int) (float) (toScreenY((int) y) / Math.tan(toRadians(angle))));
    }

    public boolean intersects(float x, float y, OptionBounds optionRect) {
        optionRect = toScreenRect(optionRect);
        // k is the slope from the origin to the point; left*k and right*k are the line's heights
        // at the side edges, top/k and bottom/k its x at the top and bottom edges, each checked
        // against the rectangle's other span.
        float k = ratio(toLocalX((int) x), toScreenY((int) y));
        float left = optionRect.left * k, right = optionRect.right * k;
        float top = optionRect.top * 1f / k, bottom = optionRect.bottom * 1f / k;
        return (left >= optionRect.bottom && left <= optionRect.top)
                || (right >= optionRect.bottom && right <= optionRect.top)
                || (top >= optionRect.left && top <= optionRect.right)
                || (bottom >= optionRect.left && bottom <= optionRect.right);
    }

    private float ratio(float x, float y) {
        return y / x;
    }

}
