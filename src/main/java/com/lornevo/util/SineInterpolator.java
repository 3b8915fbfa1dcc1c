/*
 * Sine ease-in for animations: `getInterpolation` returns 1 - cos(t·π/2), so it starts slowly, 0.5
 * maps to about 0.293, and 1 maps to 1.
 */
package com.lornevo.util;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {
    @Override
    public
    float getInterpolation(float input) {
        return in(input);
    }

    private
    float in(float t) {
        return (float) (-Math.cos(t * (Math.PI / 2)) + 1);
    }

    private
    float out(float t) {
        return (float) Math.sin(t * (Math.PI / 2));
    }

    private float inout(float t) {
        return (float) (-0.5 * (Math.cos(Math.PI * t) - 1));
    }
}
