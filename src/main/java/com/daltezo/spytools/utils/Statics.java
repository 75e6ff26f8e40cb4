/*
 * Integer codes for UI languages. The values are not contiguous and are not declared in order:
 * none equals 13, and ROMANIAN (20) is declared after AFRIKAANS (21). Code must not assume the
 * values are dense or follow declaration order.
 */
package com.daltezo.spytools.utils;

public class Statics {

	public static final int ENGLISH = 0;
	public static final int VIETNAME = 1;
	public static final int CROATIAN = 2; // Croatian
	public static final int GREEK = 3; // GREEK
	public static final int MACEDONIAN = 4; // MACEDONIAN
	public static final int BRAZIALIAN = 5; // Brazilian Portuguese
	public static final int INDONESIA = 6;
	public static final int RUSSIAN = 7;
	public static final int SPANISH = 8;
	public static final int UKRAINIAN = 9;
	public static final int THAI = 10;
	public static final int JAPANESE = 11;
	public static final int FRENCH = 12;
	public static final int GERMAN = 14;
	public static final int ITALIAN = 15;
	public static final int SLOVAK = 16;
	public static final int LATVIAN = 17;
	public static final int CHINESE_TRADITIONAL = 18;
	public static final int CHINESE_SIMPLIFIED = 19;
	public static final int AFRIKAANS = 21;
	public static final int ROMANIAN = 20;
}
