package com.daltezo.spytools.utils.billing;

/**
 * Stand-in for Google Play billing (see IabHelper): the items owned, always none here.
 */
public class Inventory {
}
