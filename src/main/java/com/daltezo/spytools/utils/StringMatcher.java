/*
 * Declares an empty class with no fields or methods.
 */
package com.daltezo.spytools.utils;

public class StringMatcher {

}
