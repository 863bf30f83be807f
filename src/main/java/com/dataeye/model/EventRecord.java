/*
 * One event as the upload writes it: the event id, then duration and online duration as longs,
 * then its params. The id field is not part of the bytes.
 */
package com.dataeye.model;

import java.util.Map;

public class EventRecord {

    private int id;
    private String eventId;
    /**
     * Raw Map; each key and value goes out through String.valueOf, so a null value becomes "null",
     * and a null map is written as zero pairs.
     */
    private Map params;
    private long duration;
    private long onlineDuration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOnlineDuration() {
        return onlineDuration;
    }

    public void setOnlineDuration(long onlineDuration) {
        this.onlineDuration = onlineDuration;
    }
}
