package android.support.v4.i;

import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the support library's MenuItemCompat under its ProGuard name (i.m); MenuItemCompat
 * is the same class under its real name.
 */
public class m {
    protected m() {
    }

    /** getActionView(MenuItem) */
    public static View a(MenuItem item) {
        return item.getActionView();
    }
}
