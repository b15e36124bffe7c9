package android.support.v4.view;

import android.support.v4.i.m;
import android.view.MenuItem;
import android.view.View;

/** Stand-in for the support library's MenuItemCompat (real name); the work is done by i.m. */
public class MenuItemCompat extends m {
    protected MenuItemCompat() {
    }

    public static View getActionView(MenuItem item) {
        return a(item);
    }
}
