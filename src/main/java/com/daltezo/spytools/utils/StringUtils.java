package com.daltezo.spytools.utils;

import android.util.Patterns;

public class StringUtils {

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** True when the text holds a character that a file name may not hold. */
	public static boolean isStringContainSpecialChar(String text) {
		return text.matches(".*[\\\\/:*?\"<>|].*");
	}
}
