package com.airbnb.lottie.u;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

/**
 * Gives a fixed value through a reusable frame-info holder that subclasses can read by overriding
 * a.
 */
public class c_2<T> {

    protected T b = null;
    private final b_2<T> a = new b_2<>();

    /**
     * Does nothing here; the animation passed in is not stored.
     */
    public final void c(BaseKeyframeAnimation<?, ?> baseKeyframeAnimation) {
    }

    public c_2(T value) {
        this.b = value;
    }

    /**
     * Ignores the frame info and always returns the value given to the constructor.
     */
    public T a(b_2<T> frameInfo) {
        return this.b;
    }

    /**
     * Refills the shared holder and passes it to a, so a holder received in a is overwritten by
     * the next call.
     */
    public final T b(float startFrame, float endFrame, T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        b_2<T> frame = this.a;
        return a(frame.a(startFrame, endFrame, startValue, endValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }
}
