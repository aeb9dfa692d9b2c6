/*
 * Puts image files saved on disk into ImageViews, looking them up by source uri through
 * IDataPersistence. The first method does the lookup and decodes the stored file path. The second
 * asks the DownloadManager to fetch an asset, and its downloaded callback calls the first method
 * with the uri of the asset's first source.
 */
package com.aldenor.orpheodroidui.presenters;

import android.content.Context;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidutils.ImageFactory;

/**
 * Shows downloaded image sources in ImageViews.
 */
public class AssetPresenter {

    /** Shows the downloaded source of the uri; leaves the view as it is when there is none. */
    public static void loadBitmapInto(IDataPersistence dataPersistence, String uri, ImageView imageView) {
        dataPersistence.getSourceByUri(uri, new PersistenceHandler() {
            @Override
            public void onSuccessLoadSource(SourceDB source) {
                // Runs only when the persistence reports a source, and decodes the file with the
                // view's own context.
                imageView.setImageBitmap(ImageFactory.createBitmapFromFilePath(imageView.getContext(), source.getFilePath()));
            }
        });
    }

    /** Downloads the asset, then shows its first source. */
    public static void loadBitmapInto(Context context, IDataPersistence dataPersistence, Asset asset, ImageView imageView) {
        DownloadManager.getInstance().downloadAsset(context, asset, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAsset(DownloadAsset downloadAsset) {
                // Only the first source is shown; an asset with an empty source list makes get(0)
                // throw IndexOutOfBoundsException.
                loadBitmapInto(dataPersistence, asset.getSourceList().get(0).getUri(), imageView);
            }
        });
    }
}
