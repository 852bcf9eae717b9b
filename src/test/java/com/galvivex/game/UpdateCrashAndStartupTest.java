/*
 * Tests the version check in the me tab's menu, the crash handler and the flags written at first
 * start. version() builds the "apk/version" data, with a download address that points back at the
 * test server. checkVersion() opens the menu entry and waits for either a dialog or a given toast.
 * The update test must grant the storage permission before the download starts, and then reads the
 * installer intent and the saved file. The crash test hands an exception to the default handler
 * and follows the ErrorActivity it starts through to a restart at the splash.
 */
package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galvivex.game.improve.main.ErrorActivity;
import com.galvivex.game.improve.main.MainActivity;
import com.galvivex.game.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class UpdateCrashAndStartupTest extends AppTest {

    private static String version(int code, int forceCode) {
        // Reads api.url, so the test server must already be running when this is built.
        return "{\"version_code\":" + code + ",\"version_name\":\"2.1.7\",\"force_version_code\":" + forceCode
                + ",\"download\":\"" + System.getProperty("api.url") + "download/app.apk\",\"size\":\"1.0M\"}";
    }

    /** Taps "版本更新" in the me tab's menu and waits for the answer to be shown. */
    private static AlertDialog checkVersion(MainActivity main, String toast) throws Exception {
        click(main, R.id.nav_item_me);
        View me = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        // Row 5 of user_menu is the version-update entry.
        MyPagesTest.row(me, R.id.user_menu, 5).performClick();
        // With a null toast it waits for any dialog; otherwise it waits until the latest toast
        // equals the given text.
        waitFor(() -> toast == null ? ShadowAlertDialog.getLatestAlertDialog() != null : toast.equals(toast()));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The assertions show the installed code to be 21: code 22 offers an update, 21 reports
        // current, and a force code of 21 makes the update required.
        server.ok("apk/version", version(22, 0)).answer("download/app.apk", 200, "APK-BYTES", null);
        MainActivity main = launchMain();
        AlertDialog dialog = checkVersion(main, null);
        assertEquals("当前版本2.1.6，最新版本2.1.7，是否更新(1.0M)？", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // the download waits for the storage permission, asked for first
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Nothing downloads before the permission is granted, so no progress dialog is shown yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The permission request is itself a started activity; it is taken off the queue so that
        // the next one read is the installer intent.
        shadowOf(main).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("com.galvivex.game.2.1.7.apk", apk.getName());
        // 9 bytes is the length of "APK-BYTES", so the whole download body was saved.
        assertEquals(9, apk.length());
    }

    @Test
    public void aForcedVersionHasNoLaterButtonAndAnEqualOneIsCurrent() throws Exception {
        server.ok("apk/version", version(22, 21));
        AlertDialog dialog = checkVersion(launchMain(), null);
        assertEquals("已安装版本过低，请更新到最新版本2.1.7使用(1.0M)！", shadowOf(dialog).getMessage().toString());
        // A forced update hides the later button, so the user cannot dismiss it.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        server.ok("apk/version", version(21, 0));
        checkVersion(launchMain(), "当前已是最新版本");
    }

    @Test
    public void aCrashShowsErrorActivityThenEndsTheProcessAndRestartStartsTheApp() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(AppCrashHandler.getInstance(), handler);
        // The handler ends the process after starting the error page, so the call is wrapped in
        // assertExits.
        assertExits(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));

        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, shown).setup().get();
        // The exception's message is carried to the error page.
        assertEquals("boom", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        click(error, R.id.restart_btn);
        next(error, SplashActivity.class);
    }

    @Test
    public void startupSendsTheFirstStartTraceAndKeepsThePushToken() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AppUtils.isDebug());
        // the first start's trace turns this flag, so later starts send app_startup
        assertFalse(app.getSharedPreferences("is", Context.MODE_PRIVATE).getBoolean("isfer", true));
        String token = app.getSharedPreferences("umeng_push", Context.MODE_PRIVATE).getString("device_token", null);
        assertNotNull(token);
        assertEquals(token, GameApplication.getDeviceToken());
    }
}
