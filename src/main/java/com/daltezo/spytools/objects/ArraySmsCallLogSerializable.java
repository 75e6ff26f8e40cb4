package com.daltezo.spytools.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the given list itself, not a copy, as one Serializable value.
 */
public class ArraySmsCallLogSerializable implements Serializable {

    private ArrayList<SmsCalLogObject> array;

    public ArraySmsCallLogSerializable(ArrayList<SmsCalLogObject> arr) {
        array = arr;
    }

    public ArrayList<SmsCalLogObject> getArray() {
        return array;
    }
}
