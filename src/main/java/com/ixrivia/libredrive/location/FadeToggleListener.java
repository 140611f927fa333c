/*
 * Fades the menu background colour out when the floating action menu reports it opened (toggle
 * true). It fades the colour back in when the menu closes.
 */
package com.ixrivia.libredrive.location;

import com.github.clans.fab.FloatingActionMenu;
import com.ixrivia.andbasx.animation.FadeAnimationColored;

final class FadeToggleListener implements FloatingActionMenu.OnMenuToggleListener {

    /**
     * The background animation given by the caller.
     */
    private FadeAnimationColored fadeAnimationColored;

    FadeToggleListener(LocationFragment locationFragment, FadeAnimationColored menuBgColored) {
        fadeAnimationColored = menuBgColored;
    }


    @Override
    public void onMenuToggle(boolean toggle) {
        if (toggle) {
            fadeAnimationColored.fadeOut();
        } else {
            fadeAnimationColored.fadeIn();
        }
    }
}
