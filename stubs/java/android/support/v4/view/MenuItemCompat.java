package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

/** Stand-in for the support library's MenuItemCompat: hands on to MenuItem. */
public class MenuItemCompat {
    protected MenuItemCompat() {
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
