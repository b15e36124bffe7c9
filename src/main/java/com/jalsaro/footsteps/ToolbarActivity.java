/*
 * Every screen built on this class picks its theme from the stored colour scheme, then puts a
 * toolbar above a single fragment container. The subPage flag, switched by setSubPageMode, decides
 * both the toolbar icon and what a tap on it does: Up goes back; otherwise a popup of the
 * navigation menu opens. The item ticked in that popup is whatever setCheckedNavItem last
 * recorded. Subclasses react to a picked item by overriding onNavigationItemSelected and put their
 * pages in the container with showFragment.
 */
package com.jalsaro.footsteps;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.jalsaro.footsteps.free.R;

/**
 * Base of the app's screens: applies the colour scheme's theme, shows the toolbar above the
 * fragment container, and opens the navigation (the nav_* items) from the toolbar's navigation
 * button. On a sub-page that button goes back instead.
 */
public class ToolbarActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Starts false, so a fresh screen is top-level until a page calls setSubPageMode(true).
     */
    private boolean subPage = false;
    /**
     * Id of the menu item ticked the next time the popup opens; until a page sets it, the
     * pedometer item.
     */
    private int checkedNavItem = R.id.nav_pedometer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Read before super.onCreate because a theme set after the views are built would not style
        // them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The scheme is stored as the enum constant's name; a stored string that names no constant
        // makes valueOf throw, and the activity is not created.
        setTheme(ChartColors.ColorScheme.valueOf(prefs.getString("pref_color_scheme",
                ChartColors.ColorScheme.colorSchemeDefault.name())).themeStyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        Toolbar toolbar = getToolbar();
        // Makes the toolbar the activity's action bar, which is where getActionBar().getTitle()
        // and its display options are read from.
        setActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up is checked first, so on a sub-page the tap never opens the navigation.
                if (subPage) {
                    onBackPressed();
                } else if (isDrawerEnabled()) {
                    // isDrawerEnabled is public and can be overridden; a subclass returning false
                    // makes a top-level tap do nothing.
                    openNavigation(v);
                }
            }
        });
        // Must follow setContentView, because getToolbar only finds the toolbar once the layout is
        // in place; it also sets the initial icon.
        setSubPageMode(false);
    }

    /**
     * A fresh popup is built on every tap, anchored to the tapped button, so it always reflects
     * the current checkedNavItem.
     */
    private void openNavigation(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.inflate(R.menu.navigation);
        MenuItem checked = menu.getMenu().findItem(checkedNavItem);
        // findItem gives null for an id that is not in the navigation menu; then nothing is
        // ticked.
        if (checked != null) {
            checked.setChecked(true);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onNavigationItemSelected(item);
            }
        });
        menu.show();
    }

    public boolean isDrawerEnabled() {
        return !subPage;
    }

    protected Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * The default takes the click and does nothing; subclasses decide what each nav_* item opens.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    public android.support.v7.app.AlertDialog.Builder createAlertDialogBuilder() {
        return new android.support.v7.app.AlertDialog.Builder(this);
    }

    /**
     * replace removes whatever fragment the container holds. The tag names both the fragment and
     * its back-stack entry, so a back press restores the fragment that was there before.
     */
    public void showFragment(android.support.v4.app.Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        // commit is not immediate: the swap runs on a later pass of the main looper, so code that
        // reads the new fragment's views must wait for that pass.
        ft.commit();
    }

    /** True shows the Up arrow of a sub-page, false the navigation button of a top-level page. */
    public void setSubPageMode(boolean enabled) {
        subPage = enabled;
        getToolbar().setNavigationIcon(enabled ? android.R.drawable.ic_menu_revert
                : android.R.drawable.ic_menu_sort_by_size);
    }

    public void setCheckedNavItem(int navId) {
        checkedNavItem = navId;
    }
}
