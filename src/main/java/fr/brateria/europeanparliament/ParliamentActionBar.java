/*
 * Action bar variant that keeps the title centred by giving it equal left and right margins, sized
 * for the busier side. It then shows or hides each icon according to its visibility flag.
 */
package fr.brateria.europeanparliament;

import android.view.View;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidui.navigation.BrateriaActionBar;

/**
 * ActionBar for EU Parliament only
 */
public class ParliamentActionBar extends BrateriaActionBar {

    @Override
    public void updateTitleUi() {
        // Only menu and back sit on the left; the other ten flags count toward the right side.
        int numberLeft = (isMenuVisible ? 1 : 0) + (isBackVisible ? 1 : 0);
	    int numberRight = (isHomeVisible ? 1 : 0) + (isKeyboardVisible ? 1 : 0)
			    + (isSearchVisible ? 1 : 0) + (isSoundVisible ? 1 : 0) + (isBleVisible ? 1 : 0) + (isMenuPlusVisible ? 1 : 0)
			    + (isScanVisible ? 1 : 0) + (isCloseVisible ? 1 : 0) + (isScoreVisible ? 1 : 0) + (isRestartVisible ? 1 : 0);
        int iconWidth = viewTitle.getResources().getDimensionPixelSize(R.dimen.navBarIconSize)
                + 2 * viewTitle.getResources().getDimensionPixelSize(R.dimen.navBarIconMargin);
        // Each icon takes its size plus a margin on both sides. For example, with a 40 px icon and
        // 4 px margins, iconWidth is 48. Back on the left and home plus search on the right then
        // give max(48, 96) = 96 px on both sides.
        int margin = Math.max(numberLeft * iconWidth, numberRight * iconWidth);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTitle.getLayoutParams();
        layoutParams.setMargins(margin, 0, margin, 0);

        // Hidden icons use GONE rather than INVISIBLE, so they take no room.
        homeView.setVisibility(isHomeVisible ? View.VISIBLE : View.GONE);
        searchView.setVisibility(isSearchVisible ? View.VISIBLE : View.GONE);

        backView.setVisibility(isBackVisible ? View.VISIBLE : View.GONE);
        closeView.setVisibility(isCloseVisible ? View.VISIBLE : View.GONE);
        menuView.setVisibility(isMenuVisible ? View.VISIBLE : View.GONE);
        scanView.setVisibility(isScanVisible ? View.VISIBLE : View.GONE);
        soundView.setVisibility(isSoundVisible ? View.VISIBLE : View.GONE);
        bleView.setVisibility(isBleVisible ? View.VISIBLE : View.GONE);
        menuPlusView.setVisibility(isMenuPlusVisible ? View.VISIBLE : View.GONE);

        scoreView.setVisibility(isScoreVisible ? View.VISIBLE : View.GONE);
        restartView.setVisibility(isRestartVisible ? View.VISIBLE : View.GONE);
        keyboardView.setVisibility(isKeyboardVisible ? View.VISIBLE : View.GONE);
    }
}
