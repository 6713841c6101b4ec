package com.airbnb.lottie.u;

/**
 * Holds the start and end values of the current keyframe span; a single instance is reused for
 * every call.
 */
public class b_2<T> {
    private T a;
    private T b;

    /**
     * Only the start and end values are kept; the frame numbers and progress values are dropped.
     */
    public b_2<T> a(final float startFrame, final float endFrame, final T startValue, final T endValue, final float linearKeyframeProgress, final float interpolatedKeyframeProgress, final float overallProgress) {
        this.a = startValue;
        this.b = endValue;
        return this;
    }
}
