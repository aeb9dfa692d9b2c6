/*
 * Copies each source of a list of assets into assets/ under the external files dir on one shared
 * background thread, skipping files already on disk, and reports back through a
 * DownloadAssetHandler on the main thread. The three public entry points only build the list of
 * DownloadAsset pairs, resolving refs through TourMLManager.getAsset, then hand it to download,
 * which queues one task on the single-thread executor. Tasks from separate calls therefore run one
 * after another in call order. Each file is written to a .part file and renamed only once
 * complete, so an interrupted fetch leaves no final file that a later call would skip.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches the sources of assets (http: or file: URLs) into assets/ of the external files dir,
 * unless already there, one at a time on a background thread; a zip is also unpacked into
 * zips/&lt;name&gt;/. Every callback is posted to the main looper. A source that fails is logged
 * and its asset not reported.
 */
public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();

    /**
     * A single daemon thread: queued downloads never overlap, and pending work does not keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DownloadManager");
        thread.setDaemon(true);
        return thread;
    });

    public static DownloadManager getInstance() {
        return instance;
    }

    /** Reports the asset (with a null AssetRef) once downloaded, then onDownloadedAllAssets; nothing for a null asset. */
    public void downloadAsset(Context context, Asset asset, IDataPersistence dataPersistence, DownloadAssetHandler handler) {
        if (asset != null) download(context, Collections.singletonList(new DownloadAsset(asset, null)), handler);
    }

    /** Reports each asset the stop refers to, then onDownloadedAllAssets. */
    public void downloadStopAssets(Context context, Tour tour, Stop stop, IDataPersistence dataPersistence, DownloadAssetHandler handler) {
        download(context, find(tour.getAssetList(), stop.getAssetRefList()), handler);
    }

    /** Reports each asset the application's configs refer to, then onDownloadedAllAssets. */
    public void downloadApplicationAssets(Context context, Application application, DownloadAssetHandler handler) {
        List<AssetRef> refs = new ArrayList<>();
        for (Config config : application.getApplicationMetadata().getConfigList()) refs.addAll(config.getAssetRefList());
        download(context, find(application.getAssetList(), refs), handler);
    }

    private static List<DownloadAsset> find(List<Asset> assets, List<AssetRef> refs) {
        List<DownloadAsset> list = new ArrayList<>();
        for (AssetRef ref : refs) {
            // Refs whose id matches no asset are dropped; a ref listed twice yields two entries,
            // and the second finds its files already on disk.
            Asset asset = TourMLManager.getAsset(assets, ref.getId());
            if (asset != null) list.add(new DownloadAsset(asset, ref));
        }
        return list;
    }

    private void download(Context context, List<DownloadAsset> list, DownloadAssetHandler handler) {
        // Resolved on the calling thread before queuing; this is the directory
        // DataFilesPersistence.sourceFile is given when sources are read back.
        File dir = context.getExternalFilesDir(null);
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            for (DownloadAsset downloadAsset : list) {
                try {
                    // The first source that throws ends this asset: its later sources are not
                    // tried and it is not reported, but the loop goes on with the next asset.
                    for (Source source : downloadAsset.getAsset().getSourceList()) fetch(dir, source.getUri());
                    main.post(() -> handler.onDownloadedAsset(downloadAsset));
                } catch (IOException e) {
                    Log.e("DownloadManager", "cannot download asset " + downloadAsset.getAsset().getId(), e);
                }
            }
            // Posted after the loop even when the list is empty or every asset failed, so a caller
            // waiting on it moves on once the queued work ends.
            main.post(handler::onDownloadedAllAssets);
        });
    }

    private static void fetch(File dir, String uri) throws IOException {
        File file = DataFilesPersistence.sourceFile(dir, uri);
        // An existing final file counts as done; a zip found this way is not unpacked again.
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(uri).openStream()) {
            // REPLACE_EXISTING overwrites a .part left behind by an earlier failed attempt.
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (file.getName().endsWith(".zip")) {
            // For example a uri ending in /media/maps.zip is saved as assets/maps.zip and unpacked
            // into zips/maps/ before the rename, so a failing unzip leaves no final file and the
            // next call retries it.
            unzip(part, new File(dir, "zips/" + file.getName().replaceAll("\\.zip$", "")));
        }
        if (!part.renameTo(file)) throw new IOException("cannot write " + file);
    }

    private static void unzip(File zipFile, File target) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entry names are taken as paths relative to target, so nested entries land in
                // matching subfolders.
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    // Copies only the current entry, since ZipInputStream reads up to that entry's
                    // end.
                    Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
