/*
 * Robolectric tests of the app-version check that MainActivity runs at start and that the account
 * tab runs on request. In the first test the app's version is older than the server's, so the
 * start check must offer an upgrade, and confirming it must download a package and start an
 * installer on it. In the second test the package's version is raised above the server's before
 * the activity is built, so the start check must show nothing beyond its progress dialog, and the
 * manual check must end in a toast. Both tests wait on dialog and toast state, because the checks
 * run in the background.
 */
package com.zendeza.app.customer.utils.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTaskTest {

    /** The app (1.0) is older than the server's 1.1: the start check asks, confirm downloads and opens the installer. */
    @Test
    public void olderVersionIsOfferedAndInstalled() throws Exception {
        TestSupport.login("13800004201");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The upgrade prompt appears only after the background check returns, so the test waits on
        // the title of the latest alert dialog.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && "新版本,是否升级?".equals(String.valueOf(shadowOf(alert).getTitle()));
            }
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本号：1.1", shadowOf(alert).getMessage().toString());
        // The positive button starts the download; the installer intent checked next comes only
        // after it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is opened with ACTION_VIEW and the standard APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path points to the downloaded local file, whose whole contents are
        // compared as UTF-8 text.
        File apk = new File(install.getData().getPath());
        assertEquals("stand-in update package /download/zyt-customer-1.1.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    /** A version newer than the server's: the start check stays silent, the account tab's check toasts. */
    @Test
    public void currentVersionIsSilentOrToastsWhenAsked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The version name is set through the package manager shadow before MainActivity is built,
        // so the start-up check sees 1.2.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2";
        TestSupport.login("13800004202");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup the latest dialog is the check's progress dialog, and the test waits
        // for it to close.
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // No alert dialog opened after the progress dialog, and no toast was shown, so the start
        // check stayed silent.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());

        main.findViewById(R.id.btn3).performClick();
        // Running the pending transactions creates the account fragment, tagged "3", and its view
        // before the button is looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.check_update).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Whatever alert dialog came last is no longer showing, so no upgrade prompt is left open.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
