/*
 * Selects which end of the bounce curve BounceInterpolator applies.
 */
package com.jh.freesms.setting.customdrawer;

public class EasingType {

	public static enum Type {
		IN, OUT, INOUT;
	}
}
