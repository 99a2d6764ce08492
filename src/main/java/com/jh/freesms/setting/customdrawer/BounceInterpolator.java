/*
 * Maps animation progress to a bouncing curve, with the EasingType chosen at construction picking
 * the variant; a null type yields 0 for every input.
 */
package com.jh.freesms.setting.customdrawer;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {

	private EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	public float getInterpolation(float time) {
		if (this.type == EasingType.Type.IN)
			return this.in(time);
		else if (this.type == EasingType.Type.OUT)
			return this.out(time);
		else if (this.type == EasingType.Type.INOUT)
			return this.inout(time);
		else
			return 0f;
	}

	/**
	 * Four parabolic arcs meet at 1/2.75, 2/2.75 and 2.5/2.75, giving out(0)=0 and out(1)=1.
	 */
	private float out(float t) {
		float s = 7.5625f;

		if (t < (1 / 2.75f))
			return (s * t * t);
		else if (t < (2 / 2.75f))
			return (s * (t -= (1.5 / 2.75)) * t + 0.75f);
		else if (t < (2.5 / 2.75))
			return (s * (t -= (2.25 / 2.75)) * t + 0.9375f);
		else
			return (s * (t -= (2.625 / 2.75)) * t + 0.984375f);
	}

	private float in(float t) {
		return 1 - this.out(1 - t);
	}

	/**
	 * Example: t=0.25 gives in(0.5)*0.5 = (1-0.765625)*0.5 ≈ 0.117.
	 */
	private float inout(float t) {
		if (t < 0.5)
			return this.in(t * 2) * 0.5f;
		else
			return this.out(t * 2 - 1) * 0.5f + 0.5f;
	}

}
