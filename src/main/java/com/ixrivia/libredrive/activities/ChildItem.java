/*
 * Holds the title and message of one help entry, both shown as HTML.
 */
package com.ixrivia.libredrive.activities;

final class ChildItem {
    String title;
    String message;

    public ChildItem(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
