/*
 * Exercises two AppHelper features under Robolectric. The first is string encryption, whose output
 * the test server's Crypto and AppHelper's own decryptString must both turn back into the same
 * text. The second is the recharge popup, which takes its title and message from the JSON status
 * and message; its OK button finishes the host activity only when the status is SUCCESS. The two
 * popup tests differ in whether the media player is given media info, so the popup is run both
 * with a playable sound and with no resolved sound.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.Crypto;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    @Test
    public void encryptedParamsReadBackOnAppAndServer() {
        // The sample mixes digits, a space and the multi-byte rupee sign, so the round trip also
        // covers non-ASCII text; the encrypted form must differ from the input.
        String sent = AppHelper.encryptString("9876543210 ₹");
        assertNotEquals("9876543210 ₹", sent);
        assertEquals("9876543210 ₹", Crypto.decrypt(sent));
        assertEquals("9876543210 ₹", AppHelper.decryptString(sent));
    }

    @Test
    public void rechargePopupShowsStatusAndOnlySuccessClosesTheScreen() {
        // Robolectric plays no audio: every sound counts as a 100 ms clip, so the popup's tone plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Each case builds its own activity, so each isFinishing check sees only the effect of its
        // own popup's OK button.
        Activity failed = Robolectric.buildActivity(Activity.class).setup().get();
        failed.setTheme(R.style.AppTheme);
        AppHelper.showRechargePopup("{\"status\":\"FAILED\",\"message\":\"Operator down\"}", failed, failed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("RECHARGE FAILED", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Operator down", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // With a FAILED status, OK closes only the popup and leaves the screen running.
        assertTrue(!failed.isFinishing());

        Activity ok = Robolectric.buildActivity(Activity.class).setup().get();
        ok.setTheme(R.style.AppTheme);
        AppHelper.showRechargePopup("{\"status\":\"SUCCESS\",\"message\":\"Done\"}", ok, ok);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("RECHARGE SUCCESS", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(ok.isFinishing());
    }

    @Test
    public void rechargePopupClosesWithOkWhenItsSoundCannotBeResolved() {
        // No media info is given, so Robolectric resolves no ringtone for the popup's sound.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setTheme(R.style.AppTheme);
        AppHelper.showRechargePopup("{\"status\":\"SUCCESS\",\"message\":\"Done\"}", screen, screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        // Even without a ringtone, the single tap must both dismiss the popup and finish the
        // screen.
        assertTrue(!dialog.isShowing());
        assertTrue(screen.isFinishing());
    }
}
