/*
 * Placeholder view that draws a stack of already measured child views without adding them to the
 * view hierarchy. Children are laid out when added and drawn top to bottom in dispatchDraw. Each
 * child is clipped to its measured height and followed by the list divider when one is set. This
 * lets the adapter animate the height of one view over all of them.
 */
package com.ixrivia.libredrive.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class GroupContainerView extends View {
    private List children = new ArrayList();
    private Drawable divider;
    private int      dividerWidth;
    private int      dividerHeight;

    public GroupContainerView(Context context) {
        super(context);
    }

    public final void clearChildren() {
        children.clear();
    }

    public final void setDivider(Drawable divider, int width, int height) {
        // A null divider leaves any earlier divider and its sizes in place.
        if (divider != null) {
            this.divider = divider;
            dividerWidth = width;
            dividerHeight = height;
            divider.setBounds(0, 0, width, height);
        }
    }

    public final void addChild(View view) {
        // Children are never attached to this view, so it lays each one out itself using the width
        // it has now.
        view.layout(0, 0, getWidth(), view.getMeasuredHeight());
        children.add(view);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (divider != null) {
            divider.setBounds(0, 0, dividerWidth, dividerHeight);
        }

        for (Object child : children) {
            View child1 = (View) child;
            canvas.save();
            // Clipping to the measured height keeps a child from drawing into the next slot.
            canvas.clipRect(0, 0, getWidth(), child1.getMeasuredHeight());
            child1.draw(canvas);
            canvas.restore();
            if (divider != null) {
                divider.draw(canvas);
                canvas.translate(0f, dividerHeight);
            }

            // Each translate moves the canvas down by the child's height, plus the divider's when
            // there is one, so the next child draws below. The outer save and restore undo all
            // these shifts.
            canvas.translate(0f, child1.getMeasuredHeight());
        }

        canvas.restore();
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        for (Object child : children) {
            View child1 = (View) child;
            child1.layout(l, t, l + child1.getMeasuredWidth(), t + child1.getMeasuredHeight());
        }

    }

}
