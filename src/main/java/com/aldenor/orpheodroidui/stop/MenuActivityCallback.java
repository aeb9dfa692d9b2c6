package com.aldenor.orpheodroidui.stop;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;

/** A menu screen that shows stop fragments inside itself. */
public interface MenuActivityCallback {

    boolean isCurrentFragment(Fragment fragment);

    IBrateriaActionBar getBrateriaActionBar();
}
