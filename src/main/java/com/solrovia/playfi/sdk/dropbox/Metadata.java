package com.solrovia.playfi.sdk.dropbox;

/**
 * The metadata of a Dropbox file.
 */
public class Metadata {

    private final String id;
    private final String name;
    private final String pathDisplay;
    private final long size;

    public Metadata(String id, String name, String pathDisplay, long size) {
        this.id = id;
        this.name = name;
        this.pathDisplay = pathDisplay;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }

    public long getSize() {
        return size;
    }
}
