/*
 * One help group: a title plus its child entries, kept in order.
 */
package com.ixrivia.libredrive.activities;

import java.util.ArrayList;
import java.util.List;

final class GroupItem {
    String title;
    List<ChildItem> children = new ArrayList<>();
}
