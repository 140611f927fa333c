/*
 * Holds the per-group animation fields that the animated list adapter and view read and set. It
 * also offers two static calls that send a WidgetState's id, position, speed, speed limit, type,
 * counts and URL-encoded street through a LoaderTaskUtils request. A confirmation raises the sent
 * confirmation count by one, and a negation raises the negation count. A null state sends nothing.
 */
package com.ixrivia.libredrive.utils;

import android.content.Context;

import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.libredrive.services.WidgetState;

/**
 * Animation state of one group. While animating is true, the group is shown as one animated
 * placeholder, and expanding picks the direction.
 */
public class GroupState {
    /**
     * Index of the first child the placeholder draws; children before it have zero height while
     * animating.
     */
    int childOffset;
    boolean animating = false;
    boolean expanding = false;
    /**
     * Height the collapse animation starts from; -1 means not yet measured.
     */
    int collapsedHeight = -1;

    public static void reportConfirmation(WidgetState widgetState, Context context) {

        if (widgetState != null) {

            // The co value sent is the stored confirmation count plus one; the WidgetState itself
            // is not changed.
            new LoaderTaskUtils.Builder(context, new ConfirmationListener(),
                    "https://speedcams.example/api/acc_camera.php")
                    .addParam("id", String.valueOf(widgetState.getId()))
                    .addParam("la", String.valueOf(widgetState.getLatitude()))
                    .addParam("lo", String.valueOf(widgetState.getLongitude()))
                    .addParam("ve", String.valueOf(widgetState.getSpeed()))
                    .addParam("sp", String.valueOf(widgetState.getSpeedLimit()))
                    .addParam("ty", String.valueOf(widgetState.getType()))
                    .addParam("co", String.valueOf(widgetState.getConfirmations() + 1))
                    .addParam("ne", String.valueOf(widgetState.getNegations()))
                    .addParam("st", Utils.urlEncode(widgetState.getStreet()))
                    .launch();
        }
    }

    public static void reportNegation(WidgetState widgetState, Context context) {

        if (widgetState != null) {

            // Sends the same parameters as a confirmation, but ne carries the negation count plus
            // one and co is sent unchanged.
            new LoaderTaskUtils.Builder(context, new NegationListener(),
                    "https://speedcams.example/api/neg_camera.php")
                    .addParam("id", String.valueOf(widgetState.getId()))
                    .addParam("la", String.valueOf(widgetState.getLatitude()))
                    .addParam("lo", String.valueOf(widgetState.getLongitude()))
                    .addParam("ve", String.valueOf(widgetState.getSpeed()))
                    .addParam("sp", String.valueOf(widgetState.getSpeedLimit()))
                    .addParam("ty", String.valueOf(widgetState.getType()))
                    .addParam("co", String.valueOf(widgetState.getConfirmations()))
                    .addParam("ne", String.valueOf(widgetState.getNegations() + 1))
                    .addParam("st", Utils.urlEncode(widgetState.getStreet()))
                    .launch();
        }
    }
}
