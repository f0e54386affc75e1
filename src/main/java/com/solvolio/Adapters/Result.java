/*
 * Maps a JSON "array" key to an array of java.lang.reflect.Array.
 */
package com.solvolio.Adapters;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Array;

public class Result {
    @SerializedName("array")
    public Array[] array;
}
