package com.aldenor.orpheodroidui.stop;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;

/**
 * Base of every stop's fragment. Its arguments "tour_id" and "stop_id" name the stop, which is
 * loaded again from disk when the fragment is recreated.
 */
public abstract class StopFragment extends Fragment {

    /** What the screen hosting a stop offers to its fragment. */
    public interface StopActivityListener {
        IBrateriaActionBar getBrateriaActionBar();
    }

    public Stop mStop;
    public Tour mTour;
    protected IDataPersistence dataPersistence;
    public StopActivityListener stopActivityListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StopActivityListener) stopActivityListener = (StopActivityListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataPersistence = new DataFilesPersistence(requireContext());
        if (mStop == null) {
            dataPersistence.getTourById(requireArguments().getString("tour_id"), new PersistenceHandler() {
                @Override
                public void onSuccessLoadTour(Tour tour) {
                    mTour = tour;
                }
            });
            mStop = TourMLManager.getInstance().getStopById(mTour, requireArguments().getString("stop_id"));
        }
    }

    /** The menu hosting this fragment, null in a stop screen. */
    public MenuActivityCallback getMenuActivityCallback() {
        return getActivity() instanceof MenuActivityCallback ? (MenuActivityCallback) getActivity() : null;
    }

    public void finishActivity() {
        if (getActivity() != null) getActivity().finish();
    }

    /** The stop screen titles its bar with the stop itself. */
    public void updateActionBar() {
    }

    /** Called when the stop screen pauses. */
    public void onPauseStop() {
    }

    /** Called when the stop's media has played to its end: the stop screen shows the next screen. */
    public void onMediaCompletion() {
        if (getActivity() instanceof StopActivity) ((StopActivity) getActivity()).showNext();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void refresh() {
    }

    public void clear() {
    }

    /** One of ActivityInfo.SCREEN_ORIENTATION_*. */
    public abstract int preferredScreenOrientation();
}
