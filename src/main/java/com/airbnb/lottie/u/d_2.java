package com.airbnb.lottie.u;

/**
 * A mutable width and height pair that starts at 1 by 1 when no size is given.
 */
public class d_2 {
    private float a;
    private float b;

    public d_2() {
        this(1f, 1f);
    }

    public d_2(float width, float height) {
        this.a = width;
        this.b = height;
    }

    /**
     * Uses exact float equality, so 1.0f and 0.99999f count as different sizes.
     */
    public boolean a(float thatWidth, float thatHeight) {
        return a == thatWidth && b == thatHeight;
    }

    public float b() {
        return a;
    }

    public float c() {
        return b;
    }

    public void d(float width, float height) {
        this.a = width;
        this.b = height;
    }

    @Override
    public String toString() {
        // Prints width first, for example "2.0x3.0".
        return b() + "x" + c();
    }
}
