package com.dataeye.model;

/**
 * A crash report: its time, its title (the trace's first line) and the gzip of the trace.
 */
public class ErrorRecord {

    private int id;
    private int errorTime;
    private String title;
    private byte[] content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(int errorTime) {
        this.errorTime = errorTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Kept as given; UploadRecord writes a null content as zero bytes.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }
}
