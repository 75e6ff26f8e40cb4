package com.daltezo.spytools.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the given list itself, not a copy, as one Serializable value.
 */
public class ArrayBlackContactSerializable implements Serializable {

    private ArrayList<ContactObject> array;
    public ArrayBlackContactSerializable(ArrayList<ContactObject> arr){
        array = arr;
    }
    
    public ArrayList<ContactObject> getArray(){
        return array;
    }
}
