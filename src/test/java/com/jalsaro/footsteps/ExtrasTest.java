/*
 * Robolectric tests of the features reached from the navigation menu or from the system, each
 * starting the app through its own AppHost. They cover the web pages and their offline error page,
 * the feedback/share/review intents, the content provider that serves copies of the database and
 * of the settings, and the install-referrer receiver. checkedNavItem reads ToolbarActivity's
 * private field by reflection, to check which navigation item the screen last recorded.
 */
package com.jalsaro.footsteps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalsaro.footsteps.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    /**
     * Looked up on ToolbarActivity, where the field is declared, so it works for any screen that
     * extends it.
     */
    private static int checkedNavItem(Activity activity) throws ReflectiveOperationException {
        java.lang.reflect.Field f = ToolbarActivity.class.getDeclaredField("checkedNavItem");
        f.setAccessible(true);
        return f.getInt(activity);
    }

    // Job 14
    @Test
    public void webPagesShowUrlTitleAndOfflineError() throws Exception {
        AppHost host = new AppHost();
        Activity activity = host.start();
        ViewGroup container = activity.findViewById(R.id.fragment_container);
        // The three arrays are matched by index: item, page name in the URL, and toolbar title.
        int[] items = {R.id.nav_manual, R.id.nav_faq, R.id.nav_calculator};
        String[] pages = {"footsteps_manual", "footsteps_faq", "stepLength"};
        String[] titles = {"Footsteps manual", "Footsteps FAQ", "Step length calculator"};
        WebView web = null;
        for (int i = 0; i < items.length; i++) {
            // A shown page is a sub-page, where the navigation button is Up and opens no menu;
            // going back first makes the menu reachable again.
            if (i > 0) {
                host.back();
            }
            host.navigate(items[i]);
            // The page fragment's view is the WebView itself, the container's first child.
            web = (WebView) container.getChildAt(0);
            assertEquals("https://docs.example/" + pages[i] + ".php?minView=y&android=y", shadowOf(web).getLastLoadedUrl());
            assertEquals(titles[i], String.valueOf(activity.getActionBar().getTitle()));
            // The title must be set and also displayed.
            assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
            assertEquals(items[i], checkedNavItem(activity));
        }

        // One-element array so the anonymous request can see the change the test makes after
        // creating it.
        boolean[] mainFrame = {false};
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://docs.example/stepLength.php"); }
            public boolean isForMainFrame() { return mainFrame[0]; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceError error = new WebResourceError() {
            // A host-lookup failure, as happens with no network.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // an image or script of the page that fails leaves the page in place
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
        // null means no replacement HTML was loaded: a failed sub-resource leaves the page as it
        // is.
        assertNull(shadowOf(web).getLastLoadData());
        mainFrame[0] = true;
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
        // Only a main-frame failure swaps in a local error page, and that page names the current
        // page's title.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<h1>Step length calculator is not available.</h1>"));

        // On this sub-page the navigation button is Up: it opens no navigation and goes back
        // (Robolectric's back finishes the activity where a device pops the page).
        PopupMenu latest = ShadowPopupMenu.getLatestPopupMenu();
        host.tapNavigationButton();
        // Identity, not equality: any newly created popup fails the check.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu() == latest);
        assertTrue(activity.isFinishing());
    }

    // Job 15
    @Test
    public void feedbackShareAndReviewIntents() {
        AppHost host = new AppHost();
        Activity activity = host.start();
        host.navigate(R.id.nav_feedback);
        // Each navigate starts one activity, and getNextStartedActivity takes them off the queue
        // in order, so every read follows its own navigate.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The URI is a bare mailto:; the recipient goes in EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Footsteps feedback - android", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        host.navigate(R.id.nav_tell_friends);
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Footsteps - pedometer", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text is read as a CharSequence; an HTML version with a store link comes with
        // it.
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Check out Footsteps"));
        assertTrue(share.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<a href='http://play.google.com/"));

        host.navigate(R.id.nav_review);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The market URI names the package id of the free build.
        assertEquals("market://details?id=com.jalsaro.footsteps.free", review.getDataString());
    }

    // Job 16
    @Test
    public void dbFileProviderServesDatabaseAndSettingsCopies() throws Exception {
        AppHost host = new AppHost();
        PedometerActivity activity = host.start();
        activity.findViewById(R.id.btn_start_finish).performClick();
        host.idle();
        host.steps(20, 500_000_000L, 2);
        // Pausing after the steps, before the copy; the sum below shows that by then all 20 steps
        // were stored.
        activity.findViewById(R.id.btn_pause_resume).performClick();
        host.idle();

        // createTempFile has already made an empty file, which is why the copy needs
        // REPLACE_EXISTING; Files.copy would otherwise throw FileAlreadyExistsException.
        File copy = File.createTempFile("dbfile", ".sqlite3");
        copy.deleteOnExit();
        try (InputStream in = host.app.getContentResolver().openInputStream(
                Uri.parse("content://com.jalsaro.footsteps.free.dbfileprovider/dbfile"))) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The copy is opened, not the app's own database, so the test cannot change the data under
        // the app.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT SUM(STEP_COUNT) FROM SAMPLE", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(20, c.getInt(0));
        } finally {
            db.close();
        }

        try (InputStream in = host.app.getContentResolver().openInputStream(
                Uri.parse("content://com.jalsaro.footsteps.free.dbfileprovider/settings"))) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // pref_weight is expected though this test never writes it; the XML is passed as the
            // message, so a failure shows what was served.
            assertTrue(xml, xml.contains("<map>") && xml.contains("name=\"pref_weight\""));
        }
    }

    // Job 17
    @Test
    public void installReferrerIsSaved() {
        AppHost host = new AppHost();
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        // The broadcast reaches the receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test", android.preference.PreferenceManager.getDefaultSharedPreferences(host.app)
                .getString("pref_referrer", null));
    }

    @Test
    public void installReferrerWithoutExtraIsStoredAsEmpty() {
        AppHost host = new AppHost();
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        // A missing extra is stored as the literal "empty", not left unset.
        assertEquals("empty", android.preference.PreferenceManager.getDefaultSharedPreferences(host.app)
                .getString("pref_referrer", null));
    }

    /** Only the two URIs are served, always as a read-only copy; counting resumes after a failed copy. */
    @Test
    public void dbFileProviderRules() throws Exception {
        AppHost host = new AppHost();
        try {
            // Before the app has started there is no database file, and the provider throws
            // instead of serving an empty stream.
            host.app.getContentResolver().openInputStream(Uri.parse("content://com.jalsaro.footsteps.free.dbfileprovider/dbfile"));
            fail("no database yet");
        } catch (FileNotFoundException expected) {
        }
        PedometerActivity activity = host.start();
        activity.findViewById(R.id.btn_start_finish).performClick();
        host.idle();
        host.steps(5, 500_000_000L, 2);
        // After that failed open, a workout still starts and counts, 5 steps for 5 delivered.
        assertEquals("5", ((TextView) activity.findViewById(R.id.step_count)).getText().toString());

        // Any path other than dbfile and settings gives null rather than an exception.
        assertNull(host.app.getContentResolver().openInputStream(Uri.parse("content://com.jalsaro.footsteps.free.dbfileprovider/other")));
        // Asks for read-write, but the write below must still fail with an IOException.
        ParcelFileDescriptor pfd = host.app.getContentResolver().openFileDescriptor(
                Uri.parse("content://com.jalsaro.footsteps.free.dbfileprovider/settings"), "rw");
        try (FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
            out.write(1);
            fail("writable");
        } catch (IOException expected) {
        }
    }
}
