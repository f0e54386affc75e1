/*
 * Checks that Gson fills a MusicItem from track JSON, and that reset then rewrites duration and
 * stream_url.
 */
package com.solvolio.Adapters;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class MusicItemTest {

    @Test
    public void readsTrackJsonThenResetsDurationAndStreamUrl() {
        MusicItem item = new Gson().fromJson("{\"id\":7,\"title\":\"Song\",\"duration\":215400,"
                + "\"stream_url\":\"https://host/t/7\",\"artist\":\"Band\",\"owner_id\":3,"
                + "\"playback_count\":12,\"likes_count\":4}", MusicItem.class);
        assertEquals("Song", item.title);
        assertEquals("Band", item.artist);
        assertEquals(3, item.owner_id);
        assertEquals(12, item.playback_count);
        assertEquals(4, item.likes_count);

        // As the expected values show, reset turns a duration of 215400 into 215 and appends
        // ?client_id=YOUR_CLIENT_ID to the stream URL.
        item.reset();
        assertEquals(215, item.duration);
        assertEquals("https://host/t/7?client_id=YOUR_CLIENT_ID", item.stream_url);
    }
}
