package com.aldenor.orpheodroidmodel.tourml;

/**
 * A reference from a stop or config to an asset, with the use made of it (e.g. "audio_media").
 */
public class AssetRef {
    private final String id;
    private final String usage;

    public AssetRef(String id, String usage) {
        this.id = id;
        this.usage = usage;
    }

    public String getId() { return id; }
    public String getUsage() { return usage; }
}
