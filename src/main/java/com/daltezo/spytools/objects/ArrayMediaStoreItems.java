package com.daltezo.spytools.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the given list itself, not a copy, as one Serializable value.
 */
public class ArrayMediaStoreItems implements Serializable {

    private ArrayList<MediaStorageItem> myArrays;


    public ArrayMediaStoreItems(ArrayList<MediaStorageItem> arrs){
        myArrays = arrs;
    }
    public ArrayList<MediaStorageItem> getMyArrays(){
        return myArrays;
    }
}
