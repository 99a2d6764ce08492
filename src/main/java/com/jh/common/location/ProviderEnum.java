/*
 * Location provider choices; getProviderType maps each one to an integer code.
 */
package com.jh.common.location;

public enum ProviderEnum {
	GPS, NETWROK, AGPS, ACCURATE, BATTER
}
