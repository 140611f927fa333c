/*
 * Lets the user drag the floating widget. A down event records the window's current position and
 * the raw touch point. Each move event shifts the window by the finger's offset from that point,
 * keeps it inside the screen and pushes the new layout to the service's window manager. Both event
 * kinds record the touch time on the service.
 */
package com.ixrivia.libredrive.services;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The OnTouchListener enables drag and drop of the floating widget.
 */
final class WidgetTouchListener implements View.OnTouchListener {
    private final WindowManager.LayoutParams layoutParams;
    private WidgetService          service;
    private int   startX;
    private int   startY;
    private float touchX;
    private float touchY;

    WidgetTouchListener(WidgetService service, WindowManager.LayoutParams params) {
        this.service = service;
        layoutParams = params;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = layoutParams.x;
                startY = layoutParams.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                service.recordTouchTime();
                break;
            case MotionEvent.ACTION_MOVE:
                layoutParams.x = startX + (int) (event.getRawX() - touchX);
                layoutParams.y = startY + (int) (event.getRawY() - touchY);

                // A position at or below zero becomes 10, leaving a 10-pixel gap at the left or
                // top edge.
                if (layoutParams.x <= 0)
                    layoutParams.x = 10;
                if (layoutParams.y <= 0)
                    layoutParams.y = 10;

                // If the widget's right or bottom edge would pass the screen size, it is pulled
                // back to 10 pixels inside. For example, a screen width of 1080 and a widget width
                // of 200 give x = 870.
                if ((layoutParams.x + service.rootLayout.getWidth()) > service.getScreenWidth())
                    layoutParams.x = service.getScreenWidth() - service.rootLayout.getWidth() - 10;
                if ((layoutParams.y + service.rootLayout.getHeight()) > service.getScreenHeight())
                    layoutParams.y = service.getScreenHeight() - service.rootLayout.getHeight() - 10;

                service.windowManager.updateViewLayout(service.rootLayout, layoutParams);
                service.recordTouchTime();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // receives it.
        return false;
    }
}
