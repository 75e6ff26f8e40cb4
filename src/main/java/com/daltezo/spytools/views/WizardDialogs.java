package com.daltezo.spytools.views;

/**
 * The account wizard's state: the time left (ms) the last update-version call granted.
 */
public class WizardDialogs {

	public static long REMAINTIME;
}
