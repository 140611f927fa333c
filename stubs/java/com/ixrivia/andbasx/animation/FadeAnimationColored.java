// Stand-in for the maker's AndBasx library (not published): fades a view's background colour between two alphas.
package com.ixrivia.andbasx.animation;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

/**
 * fadeIn animates the background to the first alpha, fadeOut to the second, each from the alpha
 * it has at that moment. Until the first call the view keeps its own background.
 */
public class FadeAnimationColored {

    private final View view;
    private final int color;
    private final float inAlpha;
    private final float outAlpha;
    private final long duration;
    private final long delay;
    private float alpha;
    private ValueAnimator animator;

    public FadeAnimationColored(View view, String color, float inAlpha, float outAlpha, long duration, long delay) {
        this.view = view;
        this.color = Color.parseColor(color);
        this.inAlpha = inAlpha;
        this.outAlpha = outAlpha;
        this.duration = duration;
        this.delay = delay;
        this.alpha = outAlpha;
    }

    public void fadeIn() {
        fadeTo(inAlpha);
    }

    public void fadeOut() {
        fadeTo(outAlpha);
    }

    private void fadeTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(alpha, target);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (Float) animation.getAnimatedValue();
                view.setBackgroundColor(Color.argb(Math.round(alpha * 255), Color.red(color),
                        Color.green(color), Color.blue(color)));
            }
        });
        animator.start();
    }
}
