/*
 * Gives each screen a vertical root: the navigation bar inflated at the top and a frame filling
 * the rest, with setContentView(int) routed into that frame. onCreate builds this root, creates
 * the action bar from the class named in a string resource and binds it to the bar. It then loads
 * the Application from disk, passes it to the ThemeManager and calls the subclass's initActivity.
 * Subclasses therefore find actionBar ready and set their own layout in initActivity.
 */
package com.aldenor.orpheodroidui.navigation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.R;

/**
 * Base of every screen: the action bar named by `class_actionbar` on top, the screen's layout
 * below it. Loads the Application, hands it to the ThemeManager, then calls initActivity.
 */
public abstract class NavigationViewActivity extends FragmentActivity {

    protected BrateriaActionBar actionBar;
    private FrameLayout content;
    private Application application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Passing root with attachToRoot false gives the bar root's layout params without adding
        // it; addView on the next line adds it.
        View bar = getLayoutInflater().inflate(R.layout.navigation_bar, root, false);
        root.addView(bar);
        content = new FrameLayout(this);
        // Height 0 with weight 1 makes the frame take all the height left under the bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Calls super because this class's own override only fills the content frame.
        super.setContentView(root);

        try {
            // newInstance needs a public no-argument constructor; any reflective failure, such as
            // a wrong class name, ends onCreate with a RuntimeException.
            actionBar = (BrateriaActionBar) Class.forName(getString(R.string.class_actionbar)).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        actionBar.init(bar);
        // By default, back closes the screen; a subclass can set another listener in initActivity.
        actionBar.setOnClickBackListener(v -> finish());

        DataFilesPersistence persistence = new DataFilesPersistence(this);
        persistence.getApplicationById(persistence.getApplicationId(), new PersistenceHandler() {
            @Override
            public void onSuccessLoadApplication(Application app) {
                application = app;
            }
        });
        // The field is read right after the load call. ThemeManager and initActivity get what the
        // handler set before that call returned, or null if it had not run by then.
        ThemeManager.getInstance().setApplication(application);
        initActivity(application, savedInstanceState);
    }

    /** Builds the screen once the bar and the Application are there. */
    protected abstract void initActivity(Application application, Bundle savedInstanceState);

    /** Puts the screen's layout below the action bar. */
    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes each call replace the previous layout instead of stacking layouts.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content);
    }
}
