/*
 * Covers the update path, where appupdate.json names an APK on the test server and the installed
 * app is given signature APP. A dialog is expected only when the downloaded APK carries that same
 * signature, and its button must hand the file to the installer.
 */
package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.ViewGroup;

import com.linklib.utils.Utils;
import com.utils.AppMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

public class UpdateTest extends ServerTest {
    /**
     * Built from short hex strings; only whether APP and OTHER match matters.
     */
    private static final Signature APP = new Signature("a1b2c3"), OTHER = new Signature("d4e5f6");

    /** Starts the app with an update whose APK is signed apkSig, or answers 404 when apkSig is null. */
    private void start(Signature apkSig) {
        Context ctx = AppMain.getAppCtx();
        // The tests expect the update description at this exact path, with ver 2 and the APK at
        // host/app.apk.
        files.put("/static/ug2ydw78/20282/appupdate.json", "{\"ver\":2,\"url\":\"" + host + "/app.apk\"}");
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        // Gives the installed package signature APP, the one the downloaded APK must match for a
        // dialog.
        pm.getInternalMutablePackageInfo(ctx.getPackageName()).signatures = new Signature[]{APP};
        if (apkSig != null) {
            files.put("/app.apk", "archive bytes");
            // Robolectric reads no archive signatures: the device's answer for the file is set here.
            PackageInfo apk = new PackageInfo();
            apk.packageName = ctx.getPackageName();
            apk.signatures = new Signature[]{apkSig};
            pm.setPackageArchiveInfo(Utils.getRootPath(ctx) + File.separator + "/app.apk", apk);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void dialogButtonHandsDownloadedApkToInstaller() throws Exception {
        start(APP);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dlg = ShadowDialog.getLatestDialog();
        ViewGroup content = dlg.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is expected as app.apk directly under Utils.getRootPath.
        assertEquals(Uri.fromFile(new File(Utils.getRootPath(AppMain.getAppCtx()), "app.apk")), intent.getData());
        assertFalse(dlg.isShowing());
    }

    private void assertNoDialogAfterDownload() throws Exception {
        // The request is recorded even when it answers 404, so this wait also ends when the APK is
        // missing.
        waitFor(() -> requested.contains("/app.apk"));
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void apkSignedOtherwiseShowsNoDialog() throws Exception {
        start(OTHER);
        assertNoDialogAfterDownload();
    }

    @Test
    public void missingApkShowsNoDialog() throws Exception {
        start(null);
        assertNoDialogAfterDownload();
    }
}
