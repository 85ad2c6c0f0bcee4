/*
 * Robolectric tests of the consent gate in front of the game. Each test starts the app through
 * launch(), finds the dialog it shows with ShadowAlertDialog, and presses buttons through click().
 * It then checks the PrivacyAccepted flag in PlayerPrefs and which activity was started next.
 * Robolectric clears preferences between tests, so every test except the one that seeds the flag
 * starts as a first launch.
 */
package org.cocos2dx.lua;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests read and seed consent through this file, so they only pass while the activity
     * keeps its flag in the same file under the same key.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);

    /** Starts the app as a launcher does, through the manifest's MAIN/LAUNCHER entry. */
    private LaunchActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the manifest makes another activity the launcher, the tests fail here rather than
        // later, against the wrong screen.
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the consent dialog is
        // already showing when this returns.
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Running the main looper lets the work that follows the click, such as dismissing the
        // dialog or finishing, complete before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private void assertEnteredGame(LaunchActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        // The flags must equal REORDER_TO_FRONT exactly, so adding any other flag to the game
        // intent breaks this check.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsConsentDialog() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议与隐私政策", shadowOf(dialog).getTitle());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("同意", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        WebView page = (WebView) shadowOf(dialog).getView();
        // With the default meta-data, the page comes from an HTML string passed to
        // loadDataWithBaseURL rather than from a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("《用户协议》"));
        // Back must not close the dialog, so the only way past it is one of the two buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreeStoresConsentAndEntersGame() {
        LaunchActivity activity = launch();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("PrivacyAccepted", false));
        assertEnteredGame(activity);
    }

    @Test
    public void exitStoresNothingAndAsksAgain() {
        LaunchActivity activity = launch();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(first, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.contains("PrivacyAccepted"));
        // Null means refusing consent starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        launch();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing was stored, so a fresh launch builds and shows a new dialog instead of reusing
        // the old one.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void launchAfterConsentGoesStraightToGame() {
        // commit() writes synchronously, so the flag is already visible when the activity reads it
        // during launch.
        prefs.edit().putBoolean("PrivacyAccepted", true).commit();
        LaunchActivity activity = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEnteredGame(activity);
    }

    @Test
    public void remotePageLoadsPrivacyUrlAndKeepsLinksInside() throws Exception {
        PackageManager pm = context.getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new ComponentName(context, LaunchActivity.class), PackageManager.GET_META_DATA);
        // The activity info has to be replaced in the shadow package manager before launch,
        // because the meta-data is read while the dialog is being built.
        info.metaData.putBoolean("useLocalHtml", false);
        shadowOf(pm).addOrUpdateActivity(info);

        launch();
        WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("http://127.0.0.1:8093/", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Returning true with the new URL loaded in the same WebView means followed links stay
        // inside the dialog rather than opening a browser.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:8094/"));
        assertEquals("http://127.0.0.1:8094/", shadowOf(page).getLastLoadedUrl());
        client.onReceivedError(page, null, null);
        client.onReceivedError(page, null, null);
        // Two errors produce only one reload, so the page retries once and does not loop on a
        // failing server.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
