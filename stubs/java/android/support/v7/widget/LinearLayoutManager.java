/*
 * Unlike the library's class, this is not a RecyclerView.LayoutManager and has no reverseLayout or
 * stackFromEnd.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager: holds the orientation of the
 * RecyclerView it is set on (vertical by default).
 */
public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;
    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (orientation != this.orientation) {
            this.orientation = orientation;
            if (recyclerView != null) {
                recyclerView.applyOrientation();
            }
        }
    }

    int getOrientation() {
        return orientation;
    }
}
