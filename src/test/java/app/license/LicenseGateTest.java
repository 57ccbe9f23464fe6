package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The full version's licence check: the licence server refuses, so the app offers Exit or Retry. */
@RunWith(RobolectricTestRunner.class)
public class LicenseGateTest {
    public static class GatedActivity extends BaseLicenseActivity {
        boolean unlocked;

        @Override
        public void onLicenseValid() {
            unlocked = true;
        }
    }

    @Test
    public void refusedLicenceOffersExitOrRetryAndNeverUnlocks() {
        GatedActivity activity = Robolectric.buildActivity(GatedActivity.class).setup().get();
        LicenseGate.checkLicense(activity, true);
        AlertDialog dialog = refusalDialog();

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog again = refusalDialog();
        assertNotSame(dialog, again);

        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.unlocked);
    }

    private static AlertDialog refusalDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(text(StringResources.license_check_error), ((TextView) dialog.findViewById(android.R.id.message)).getText());
        assertEquals(text(StringResources.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(text(StringResources.retry), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        return dialog;
    }

    private static CharSequence text(int id) {
        return RuntimeEnvironment.getApplication().getText(id);
    }
}
