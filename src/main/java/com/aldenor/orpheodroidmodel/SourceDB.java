package com.aldenor.orpheodroidmodel;

/**
 * A downloaded source: its uri and the file that holds it on disk.
 */
public class SourceDB {
    private final String uri;
    private final String filePath;

    public SourceDB(String uri, String filePath) {
        this.uri = uri;
        this.filePath = filePath;
    }

    public String getUri() { return uri; }

    public String getFilePath() { return filePath; }
}
