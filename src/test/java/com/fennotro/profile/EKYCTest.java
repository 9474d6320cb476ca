/*
 * Checks the eKYC screen. The Aadhaar number comes from the server profile, an OTP is requested
 * and entered, and the server's ekyc_status becomes "2"; after that, a reopened screen hides the
 * verify button and shows the verified label. A second test shows that a four-digit OTP is refused
 * before any verify-OTP call. The public IP lookup is answered locally through a request queue the
 * test installs, and that queue is removed after each test.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.sr_plus.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.core.CrashlyticsBridge;
import server.ServerTestBase;
import server.State;

/** eKYC: the profile's Aadhaar and PAN verified with an OTP; a verified eKYC is shown as such. */
public class EKYCTest extends ServerTestBase {

    /**
     * The queue built by ipLookupAnswers. It stays null in tests that do not call it, which
     * ownQueueGone allows for.
     */
    private RequestQueue queue;

    /** The app's request queue, with the public IP lookup (an outside service) answered here. */
    private void ipLookupAnswers(String ip) {
        BasicNetwork real = new BasicNetwork(new HurlStack());
        // Only URLs starting with the IP lookup address get the canned body, which is the given IP
        // followed by a newline. Every other request goes to a real BasicNetwork over HurlStack.
        Network network = request -> request.getUrl().startsWith("https://checkip.amazonaws.com")
                ? new NetworkResponse((ip + "\n").getBytes(StandardCharsets.UTF_8)) : real.performRequest(request);
        // NoCache keeps responses from being served again from a cache. start launches the queue's
        // dispatcher threads; without it no request would run.
        queue = new RequestQueue(new NoCache(), network);
        queue.start();
        // Setting it as the bridge's payload makes it the app's request queue for this test.
        CrashlyticsBridge.getInstance(RuntimeEnvironment.getApplication()).payload = queue;
    }

    @After
    public void ownQueueGone() {
        // Stopping ends the dispatcher threads. Clearing the static instance means the next test
        // builds a fresh bridge that does not hold this queue.
        if (queue != null) queue.stop();
        CrashlyticsBridge.instance = null;
    }

    private State.User withKycDetails() {
        State.User u = register("9876500701", "password1", "1234", 0);
        // Aadhaar and PAN are put on the server record before login, so the screen finds them in
        // the profile it loads.
        u.extra.put("aadhaar_number", "123412341234");
        u.extra.put("pan_number", "ABCDE1234F");
        loginAs(u);
        return u;
    }

    @Test
    public void aadhaarIsVerifiedWithTheOtpAndShownVerified() {
        State.User u = withKycDetails();
        ipLookupAnswers("203.0.113.7");

        EKYC screen = Robolectric.buildActivity(EKYC.class).setup().get();
        settle();
        assertEquals("123412341234", screen.aadhaarInput.getText().toString());
        assertEquals(View.GONE, screen.otpLayout.getVisibility());

        screen.verifyButton.performClick();
        settle();
        assertEquals("OTP sent to the mobile linked with your Aadhaar", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.otpLayout.getVisibility());

        // The OTP is read from server state under the reference id the screen received when
        // sending, so the code entered is the one the server issued.
        screen.otpView.setText(state.otps.get(screen.otpReferenceId));
        screen.verifyOtpButton.performClick();
        settle();
        assertEquals("eKYC verified successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The server now holds status "2", and the reopened screen below reads it to hide verify
        // and show the verified label.
        assertEquals("2", u.extra.get("ekyc_status"));

        EKYC again = Robolectric.buildActivity(EKYC.class).setup().get();
        settle();
        assertEquals(View.GONE, again.verifyButton.getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tveKYCVerified).getVisibility());
    }

    @Test
    public void shortOtpIsRefusedBeforeSending() {
        withKycDetails();
        EKYC screen = Robolectric.buildActivity(EKYC.class).setup().get();
        settle();
        // A four-digit OTP is refused with the valid-OTP toast, and the verify-OTP call never
        // reaches the server.
        screen.otpView.setText("1234");
        screen.verifyOtpButton.performClick();
        settle();
        assertEquals(screen.getString(R.string.please_enter_valid_otp), ShadowToast.getTextOfLatestToast());
        assertTrue(!server.calls.contains("UTILITY_VERIFY_EKYC_VERIFYOTP"));
    }
}
