// Stand-in for the Google Play services app's ads: the size of an ad (no ads are shown).
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Carries no width or height; the real one is 320×100 dp.
     */
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }
}
