/*
 * Holds the visibility flags and button views of a navigation bar, and leaves showing them to
 * subclasses. init binds the views once from the inflated bar. Each display setter records a flag
 * and calls updateTitleUi, so the subclass redraws from the flags. Listeners and the title go
 * straight to their views, so init must run before them.
 */
package com.aldenor.orpheodroidui.navigation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;

/**
 * Action bar over the `navigation_bar` layout: back and menu on the left, the other buttons on
 * the right, the title between them. Subclasses lay out the title in updateTitleUi.
 */
public abstract class BrateriaActionBar implements IBrateriaActionBar {

    /**
     * These are the flags read by updateTitleUi, and only home starts visible. Only home and back
     * have setters here, so the others stay false unless a subclass changes them.
     */
    protected boolean isMenuVisible, isBackVisible, isHomeVisible = true, isKeyboardVisible, isSearchVisible,
            isSoundVisible, isBleVisible, isMenuPlusVisible, isScanVisible, isCloseVisible, isScoreVisible, isRestartVisible;

    protected TextView viewTitle;
    protected ImageView homeView;
    protected View searchView, backView, closeView, menuView, scanView, soundView, bleView, menuPlusView,
            scoreView, restartView, keyboardView;

    /** Binds the bar to its inflated `navigation_bar` layout. */
    public void init(View bar) {
        viewTitle = bar.findViewById(R.id.navbar_title);
        homeView = bar.findViewById(R.id.navbar_home);
        searchView = bar.findViewById(R.id.navbar_search);
        backView = bar.findViewById(R.id.navbar_back);
        closeView = bar.findViewById(R.id.navbar_close);
        menuView = bar.findViewById(R.id.navbar_menu);
        scanView = bar.findViewById(R.id.navbar_scan);
        soundView = bar.findViewById(R.id.navbar_sound);
        bleView = bar.findViewById(R.id.navbar_ble);
        menuPlusView = bar.findViewById(R.id.navbar_menu_plus);
        scoreView = bar.findViewById(R.id.navbar_score);
        restartView = bar.findViewById(R.id.navbar_restart);
        keyboardView = bar.findViewById(R.id.navbar_keyboard);
        // Called last so that updateTitleUi can use every view bound above, and so the bar's first
        // look follows the initial flags.
        updateTitleUi();
    }

    /** Shows the visible buttons. */
    public abstract void updateTitleUi();

    @Override
    public void displayHome(boolean display) {
        isHomeVisible = display;
        updateTitleUi();
    }

    @Override
    public void displayBack(boolean display) {
        isBackVisible = display;
        updateTitleUi();
    }

    @Override
    public void setOnClickHomeListener(View.OnClickListener listener) {
        homeView.setOnClickListener(listener);
    }

    @Override
    public void setOnClickBackListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title) {
        viewTitle.setText(title);
    }

    @Override
    public ImageView getHomeImageView() {
        // Hands out the view itself, so callers can change its image or state directly.
        return homeView;
    }
}
