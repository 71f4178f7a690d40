// Small stand-in for StickyDecoration (com.gavin.com.library), which the Maven registry does not serve:
// gives the decoration each row's group name and the view drawn as that group's header.
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener {
    /** The group of the row at this adapter position; null: no group (no header). */
    String getGroupName(int position);

    /** The header view of the group whose first row is at this position. */
    View getGroupView(int position);
}
