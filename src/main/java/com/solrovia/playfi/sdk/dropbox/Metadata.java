/*
 * Holds one unchangeable entry of a Dropbox listing or lookup, as the Dropbox client fills it from
 * the API's JSON fields.
 */
package com.solrovia.playfi.sdk.dropbox;

/**
 * The metadata of a Dropbox file or folder.
 */
public class Metadata {

    private final String id;
    private final String name;
    private final String pathDisplay;
    /**
     * Byte count as the API gave it; 0 when the answer had no size field.
     */
    private final long size;
    private final boolean folder;

    /**
     * Makes a file entry, with the folder flag false, as the single-file metadata lookup does.
     */
    public Metadata(String id, String name, String pathDisplay, long size) {
        this(id, name, pathDisplay, size, false);
    }

    public Metadata(String id, String name, String pathDisplay, long size, boolean folder) {
        this.id = id;
        this.name = name;
        this.pathDisplay = pathDisplay;
        this.size = size;
        this.folder = folder;
    }

    /** @return true for a folder, false for a file */
    public boolean isFolder() {
        return folder;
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
