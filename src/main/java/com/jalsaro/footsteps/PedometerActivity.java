/*
 * Hosts the pedometer's main screen and routes the choices made in the drawer menu. onCreate puts
 * the base pedometer screen in the fragment container. The history and graph choices clear the
 * fragment back stack before showing their screen; the other choices show a screen through
 * showFragment or hand off to email, share or store apps through intents. The shared StepTracker
 * singleton supplies the workout mode and a count of workouts split off in the background. That
 * count is checked in onResume and again on each split broadcast received between onResume and
 * onPause, and showAutosavedWorkouts resets it, saves, and shows one dialog.
 */
package com.jalsaro.footsteps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;

import com.jalsaro.UrlWebFragment;
import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.history.HistoryCategoriesFragment;
import com.jalsaro.footsteps.history.HistorySessionsFragment;
import com.jalsaro.footsteps.history.HistoryType;
import com.jalsaro.footsteps.session.StepTracker;

public class PedometerActivity extends FreeEditionActivity {
    static {
        // Runs once when the class loads, before any instance exists, so vector drawables
        // referenced from resources work through AppCompat for every screen this activity shows.
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private Handler handler;

    /**
     * Tells the user about workouts that were autosaved by a split and stores the tracker state.
     */
    private void showAutosavedWorkouts() {
        final StepTracker tracker = StepTracker.getInstance(getApplicationContext());
        String message;
        // The wording depends on the count: 1 gives the singular sentence, while 3 gives "Your
        // latest 3 workouts have been saved...". The text is built before the count test below, so
        // it reflects the count as it was before the reset.
        if (tracker.workoutSplitCount == 1) {
            message = "Your last workout has been saved and a new one has been started.";
        } else {
            message = String.format("Your latest %d workouts have been saved and a new one has been started.",
                    tracker.workoutSplitCount);
        }
        // Nothing is shown when the count is 0. If onResume and the broadcast both call this for
        // the same splits, the second call sees 0, so only one dialog appears.
        if (tracker.workoutSplitCount > 0) {
            // Reset before saving and showing, so a later onResume or broadcast does not report
            // these splits again.
            tracker.workoutSplitCount = 0;

            tracker.finishCurrentSample();
            tracker.saveSession();

            final android.support.v7.app.AlertDialog.Builder dialog = createAlertDialogBuilder();
            // The Close handler is empty; an AlertDialog button dismisses the dialog by itself.
            dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });

            dialog.setTitle("Workout Autosaved");
            dialog.setMessage(message);
            dialog.create().show();
        }
    }

    @Override
    public boolean isDrawerEnabled() {
        return super.isDrawerEnabled();
    }

    @Override
    protected Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base fragment is added only when the back stack is empty. The drawer handlers test the
        // same count before popping back to the base screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.showFragment(new PedometerFragment(), false, "BasePedometerFragment");
        }

        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int id = item.getItemId();
        // Popping inclusively from the first back stack entry removes every entry and returns to
        // the base screen from onCreate; with an empty stack nothing is popped.
        if (id == R.id.nav_pedometer) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.commit();
            }
        } else if (id == R.id.nav_history) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // With workouts on, History opens the category list; otherwise it goes straight to the
            // session list of type ACTIVITY.
            if (StepTracker.getInstance(getApplicationContext()).useWorkouts) {
                // A fragment already registered under this tag is reused instead of creating a new
                // one. graphMode is set to false below because the same class also serves the
                // graphs screen under another tag.
                HistoryCategoriesFragment categories = (HistoryCategoriesFragment) fragmentManager
                        .findFragmentByTag("HistoryTypeFrag");
                if (categories == null) {
                    categories = new HistoryCategoriesFragment();
                }

                // The pop is issued before ft.commit(), and the two run in the order requested, so
                // afterwards the back stack holds only the new history entry.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                categories.graphMode = false;
                ft.replace(R.id.fragment_container, categories, "HistoryTypeFrag");
                ft.addToBackStack("HistoryTypeFrag");
            } else {
                HistorySessionsFragment sessions = (HistorySessionsFragment) fragmentManager
                        .findFragmentByTag("HistoryTotalFrag");
                if (sessions == null) {
                    sessions = new HistorySessionsFragment();
                }
                sessions.setHistoryType(HistoryType.ACTIVITY);
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                ft.replace(R.id.fragment_container, sessions, "HistoryTotalFrag");
                ft.addToBackStack("HistoryTotalFrag");
            }
            ft.commit();
        } else if (id == R.id.nav_graphs) {
            // Graphs reuses HistoryCategoriesFragment with graphMode true under its own tag,
            // following the same pop-then-replace steps as History.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            HistoryCategoriesFragment categories = (HistoryCategoriesFragment) fragmentManager
                    .findFragmentByTag("GraphTypeFrag");
            if (categories == null) {
                categories = new HistoryCategoriesFragment();
            }

            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            categories.graphMode = true;
            ft.replace(R.id.fragment_container, categories, "GraphTypeFrag");
            ft.addToBackStack("GraphTypeFrag");
            ft.commit();
        } else if (id == R.id.nav_settings) {
            // Settings and the three web pages go through showFragment with true, unlike the base
            // screen in onCreate, and they do not clear the back stack first.
            this.showFragment(new SettingsFragment(), true, "SettingsFrag");
        } else if (id == R.id.nav_manual) {
            // Each web page fragment receives its menu id, address and title through fields that
            // are set before it is shown.
            UrlWebFragment fragment = new UrlWebFragment();
            fragment.navItemId = R.id.nav_manual;
            fragment.url = "https://docs.example/footsteps_manual.php?minView=y&android=y";
            fragment.title = "Footsteps manual";
            showFragment(fragment, true, "Manual");
        } else if (id == R.id.nav_faq) {
            UrlWebFragment fragment = new UrlWebFragment();
            fragment.navItemId = R.id.nav_faq;
            fragment.url = "https://docs.example/footsteps_faq.php?minView=y&android=y";
            fragment.title = "Footsteps FAQ";
            showFragment(fragment, true, "Faq");
        } else if (id == R.id.nav_calculator) {
            UrlWebFragment fragment = new UrlWebFragment();
            fragment.navItemId = R.id.nav_calculator;
            fragment.url = "https://docs.example/stepLength.php?minView=y&android=y";
            fragment.title = "Step length calculator";
            showFragment(fragment, true, "Calc");
        } else if (id == R.id.nav_feedback) {
            // A SENDTO intent with a bare mailto: URI matches only email apps, and the chooser
            // lets the user pick one each time.
            final Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Footsteps feedback - android");
            startActivity(Intent.createChooser(email, "Send feedback:"));
        } else if (id == R.id.nav_tell_friends) {
            // The share carries both a plain text and an HTML version of the same message, so a
            // receiving app can use whichever form it supports.
            final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder
                    .from(this);
            builder.setType("text/plain");
            builder.setSubject("Footsteps - pedometer");
            builder.setText("Check out Footsteps, a great pedometer app.\nAvailable at Google Play:\n"
                    + "http://play.google.com/store/apps/details?id=com.jalsaro.footsteps"
                    + "\nand\n" + "Apple App Store:\n"
                    + "https://itunes.apple.com/us/app/footsteps-pedometer/id329766980?mt=8&uo=4&at=11lnHA\n");
            builder.mIntent.putExtra(Intent.EXTRA_HTML_TEXT,
                    "<html><body>Check out Footsteps, a great pedometer app.<br>Available at <a href='http://play.google.com/store/apps/details?id=com.jalsaro.footsteps'>Google Play</a> and <a href='https://itunes.apple.com/us/app/footsteps-pedometer/id329766980?mt=8&uo=4&at=11lnHA'>Apple App Store</a></body></html>");
            if (!builder.mIntent.hasExtra(Intent.EXTRA_TEXT)) {
                builder.setText(Html.fromHtml("<html><body>Check out Footsteps, a great pedometer app.<br>Available at <a href='http://play.google.com/store/apps/details?id=com.jalsaro.footsteps'>Google Play</a> and <a href='https://itunes.apple.com/us/app/footsteps-pedometer/id329766980?mt=8&uo=4&at=11lnHA'>Apple App Store</a></body></html>"));
            }
            this.startActivityForResult(Intent.createChooser(builder.getIntent(), "Tell friends via"), 0);
        } else if (id == R.id.nav_review) {
            // The store page is addressed by this app's own package name through the market:
            // scheme.
            final String url = "market://details?id=" + getPackageName();
            final Intent review = new Intent(Intent.ACTION_VIEW);
            review.setData(Uri.parse(url));
            startActivity(review);
        }

        // Every branch falls through to here, so the base class also sees each selection, and its
        // return value is the result.
        return super.onNavigationItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The receiver is registered in onResume and removed here, so split broadcasts reach it
        // only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(workoutReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The count is checked before the receiver is registered. This catches splits that
        // happened while the activity was paused and no receiver was listening.
        if (StepTracker.getInstance(getApplicationContext()).workoutSplitCount > 0) {
            this.showAutosavedWorkouts();
        }
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(workoutReceiver,
                new IntentFilter("com.jalsaro.footsteps.Combometer.WorkoutSplitted"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registered with LocalBroadcastManager, which delivers broadcasts only within this app's
     * process.
     */
    private BroadcastReceiver workoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();

            // The action is compared with the same string used by the filter in onResume, so it
            // matches each intent that is delivered here.
            if (action.equals("com.jalsaro.footsteps.Combometer.WorkoutSplitted")) {
                showAutosavedWorkouts();
            }
        }
    };
}
