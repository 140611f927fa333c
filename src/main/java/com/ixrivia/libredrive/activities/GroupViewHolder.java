/*
 * Caches the title view of one inflated group row.
 */
package com.ixrivia.libredrive.activities;

import android.widget.TextView;

final class GroupViewHolder {
    TextView title;
}
