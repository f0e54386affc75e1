/*
 * Holds one track as Gson maps it from the JSON keys named in the annotations. artist and owner_id
 * have no annotation, so Gson fills them only from keys with those exact names.
 */
package com.solvolio.Adapters;

import com.google.gson.annotations.SerializedName;

public class MusicItem {
    @SerializedName("id")
    public int id;

    @SerializedName("stream_url")
    public String stream_url;

    @SerializedName("title")
    public String title;

    @SerializedName("duration")
    public int duration;

    @SerializedName("artwork_url")
    public String artwork_url;

    public String artist;

    public int owner_id;

    @SerializedName("playback_count")
    public int playback_count;

    @SerializedName("likes_count")
    public int likes_count;

    /**
     * JSON keys that are missing keep these empty or zero values.
     */
    public MusicItem() {
        id          =   0;
        stream_url  =   "";
        title       =   "";
        duration    =   0;
        artwork_url =   "";
        artist = "";
        owner_id = 0;
        playback_count = 0;
        likes_count = 0;
    }

    /**
     * Each call divides duration again and appends another client_id query, so 215000 becomes 215,
     * then 0.
     */
    public void reset() {
        this.duration = this.duration / 1000;
        stream_url += "?client_id=YOUR_CLIENT_ID";
    }

    @Override
    public String toString() {
        return "USER_ID: " + id + "; stream_url: " + stream_url + "; artist: " + artist + "; title: " + title + "; duration: " + duration;
    }
}
