package com.ixrivia.libredrive.location;

import com.github.clans.fab.p;
import com.ixrivia.andbasx.animation.FadeAnimationColored;

/**
 * Maps the toggle flag to the menu background fade.
 */
final class FadeToggleListener implements p {

    private FadeAnimationColored fadeAnimationColored;

    FadeToggleListener(LocationFragment locationFragment, FadeAnimationColored menuBgColored) {
        fadeAnimationColored = menuBgColored;
    }


    @Override
    public void a(boolean toggle) {
        // true fades the background out; false fades it back in.
        if (toggle) {
            fadeAnimationColored.fadeOut();
        } else {
            fadeAnimationColored.fadeIn();
        }
    }
}
