package com.aldenor.orpheodroidmodel.tourml;

/**
 * Where an asset's file is fetched from (http: or file: URL).
 */
public class Source {
    private final String uri;

    public Source(String uri) {
        this.uri = uri;
    }

    public String getUri() { return uri; }
}
