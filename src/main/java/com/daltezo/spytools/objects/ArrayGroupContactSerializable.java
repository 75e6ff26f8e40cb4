package com.daltezo.spytools.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the given list itself, not a copy, as one Serializable value.
 */
public class ArrayGroupContactSerializable implements Serializable {

    private ArrayList<GroupContactObject> array;

    public ArrayGroupContactSerializable(ArrayList<GroupContactObject> arr) {
        array = arr;
    }

    public ArrayList<GroupContactObject> getArray() {
        return array;
    }
}
