package com.aldenor.orpheodroidcontroller.download.bg;

/**
 * Receives DownloadManager's progress, on the main thread.
 */
public abstract class DownloadAssetHandler {
    public void onDownloadedAsset(DownloadAsset downloadAsset) {}
    public void onDownloadedAllAssets() {}
}
