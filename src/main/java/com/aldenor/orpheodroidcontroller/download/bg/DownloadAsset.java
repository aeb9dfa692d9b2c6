package com.aldenor.orpheodroidcontroller.download.bg;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;

/**
 * A downloaded asset and the reference it was downloaded for (null when asked for directly).
 */
public class DownloadAsset {
    private final Asset asset;
    private final AssetRef assetRef;

    public DownloadAsset(Asset asset, AssetRef assetRef) {
        this.asset = asset;
        this.assetRef = assetRef;
    }

    public Asset getAsset() { return asset; }
    public AssetRef getAssetRef() { return assetRef; }
}
