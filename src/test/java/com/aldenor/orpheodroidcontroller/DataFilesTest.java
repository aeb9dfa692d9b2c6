/*
 * Robolectric tests of DataFilesPersistence. The first copies the stub tour files into the app's
 * external tours folder, chooses French and checks that the id menu, which several language files
 * share, gives the French tour. The second checks that a source URI with no file behind it is
 * reported as a failure. Both read the outcome from a handler that stores the last callback's
 * value in a one-slot array.
 */
package com.aldenor.orpheodroidcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.BrateriaApplication;
import com.aldenor.orpheodroidui.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The tour files' rules that the screens' tests do not reach: the menu tour by language, a source not on disk. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataFilesPersistence persistence = new DataFilesPersistence(context);
    /**
     * Holds a Tour after onSuccessLoadTour or a Throwable after onFailure, which is why the tests
     * cast it or check its type.
     */
    private final Object[] answer = new Object[1];
    private final PersistenceHandler handler = new PersistenceHandler() {
        @Override public void onSuccessLoadTour(Tour tour) { answer[0] = tour; }
        @Override public void onFailure(Throwable error) { answer[0] = error; }
    };

    @Test
    public void theMenuTourIdSharedByTheLanguagesAnswersTheChosenOne() throws Exception {
        File tours = new File(context.getExternalFilesDir(null), "tours");
        tours.mkdirs();
        // Copies every stub file into the folder. A file already there with the same name makes
        // Files.copy throw.
        for (File file : new File("stubs/data/tours").listFiles()) Files.copy(file.toPath(), new File(tours, file.getName()).toPath());
        ((BrateriaApplication) context).setLanguage(new Language("fr"));
        // Reading answer straight after this call relies on the handler being called before
        // getTourById returns.
        persistence.getTourById("menu", handler);
        assertEquals("fr", ((Tour) answer[0]).getLang());
    }

    @Test
    public void aSourceNotOnDiskIsAFailure() {
        persistence.getSourceByUri("http://localhost:8080/missing.png", handler);
        assertTrue(answer[0] instanceof Throwable);
    }
}
