package com.aldenor.orpheodroidui.navigation;

import android.view.View;
import android.widget.ImageView;

/**
 * The action bar of a screen, as stops and screens drive it.
 */
public interface IBrateriaActionBar {

    void displayHome(boolean display);

    void displayBack(boolean display);

    void setOnClickHomeListener(View.OnClickListener listener);

    void setOnClickBackListener(View.OnClickListener listener);

    void setTitle(String title);

    ImageView getHomeImageView();
}
