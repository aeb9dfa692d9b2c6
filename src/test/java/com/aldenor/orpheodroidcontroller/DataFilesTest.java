package com.aldenor.orpheodroidcontroller;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The sample data of stubs/data read from disk, downloads, and sources by uri. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataFilesPersistence persistence = new DataFilesPersistence(context);
    private final TourMLManager tourML = TourMLManager.getInstance();
    private final Object[] answer = new Object[1];
    private final PersistenceHandler handler = new PersistenceHandler() {
        @Override public void onSuccessLoadSource(SourceDB source) { answer[0] = source; }
        @Override public void onSuccessLoadTour(Tour tour) { answer[0] = tour; }
        @Override public void onFailure(Throwable error) { answer[0] = error; }
    };

    private Tour tour(String id) {
        persistence.getTourById(id, handler);
        return (Tour) answer[0];
    }

    @Test
    public void stopPropertiesColoursAndAssetsComeFromTheTourFile() throws Exception {
        File tours = new File(context.getExternalFilesDir(null), "tours");
        tours.mkdirs();
        for (File file : new File("stubs/data/tours").listFiles()) Files.copy(file.toPath(), new File(tours, file.getName()).toPath());

        Tour tour = tour("hemicycle_en");
        Stop stop = tourML.getStopById(tour, "juxtapose");
        assertEquals("hemicycle_en", stop.getTourId());
        assertEquals("vertical", tourML.getProperty(stop, "juxtapose_orientation"));
        assertNull(tourML.getProperty(stop, "absent"));
        assertEquals(Integer.valueOf(30), tourML.getIntProperty(stop, "juxtapose_initial_progress"));
        assertEquals(Integer.valueOf(0xFF003399), tourML.getColorProperty(stop, "poi_next_bg_color"));
        assertEquals("http://localhost:8080/before.png", tourML.getSource(tour, stop, "juxtapose_image_before").getUri());
        assertEquals("After the works", tourML.getImages(tour, tourML.getStopById(tour, "flip")).get(1).description);

        // the menu tour id is shared by the languages: the chosen one's answers
        ((BrateriaApplication) context).setLanguage(new Language("fr"));
        assertEquals("fr", tour("menu").getLang());
    }

    @Test
    public void aDownloadedFileSourceIsFoundByUriAndAZipIsUnpackedForTheZoomStop() throws Exception {
        String uri = new File("stubs/data/content/zoom.zip").getAbsoluteFile().toURI().toString();
        Asset asset = new Asset();
        asset.getSourceList().add(new Source(uri));
        DownloadAsset[] done = new DownloadAsset[1];
        DownloadManager.getInstance().downloadAsset(context, asset, persistence, new DownloadAssetHandler() {
            @Override public void onDownloadedAsset(DownloadAsset downloadAsset) { done[0] = downloadAsset; }
        });
        for (int i = 0; done[0] == null && i < 250; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(done[0]);
        assertSame(asset, done[0].getAsset());

        persistence.getSourceByUri(uri, handler);
        String path = ((SourceDB) answer[0]).getFilePath();
        assertTrue(new File(path).isFile());
        // StopZoomFragment's own rule for the folder of the unpacked zip
        assertTrue(new File(path.replace("assets", "zips").replace(".zip", ""), "config.json").isFile());
    }

    @Test
    public void aSourceNotOnDiskIsAFailure() {
        persistence.getSourceByUri("http://localhost:8080/missing.png", handler);
        assertTrue(answer[0] instanceof Throwable);
    }
}
