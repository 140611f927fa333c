/*
 * Caches the title and hint views of one inflated child row.
 */
package com.ixrivia.libredrive.activities;

import android.widget.TextView;

final class ChildViewHolder {

    TextView title, hint;
}
