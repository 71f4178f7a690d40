// Small stand-in for StickyDecoration (com.gavin.com.library), which the Maven registry does not serve:
// a tap on a drawn group header.
package com.gavin.com.library.listener;

public interface OnGroupClickListener {
    /** position: the first row of the tapped group; id: the id of the tapped view in the header (View.NO_ID for none). */
    void onClick(int position, int id);
}
