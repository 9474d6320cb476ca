/*
 * Checks the refer-and-earn screens. ReferAndEarn shows the refer code, the terms and the invite
 * part, and shares a message with a link carrying the code; when settings switch to a percent
 * scheme with a quota of 2 already used, the invite part is hidden. ReferAndEarn1 shows per-level
 * payouts and opens a dialog, and ReferAndEarn2 shares text, a link and an image. Every test logs
 * in as a referrer whose two friends carry SR500201 as refer_code.
 */
package com.fennotro.profile;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.ui.ProfileFragment;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowDialog;

import server.ServerTestBase;
import server.State;

/** Refer and earn: the user's refer code, the scheme's terms and whether more friends can be invited. */
public class ReferAndEarnTest extends ServerTestBase {

    /**
     * Both friends are registered with refer_code SR500201, the code the referrer's screens show.
     * Under the default quota of 10 they leave room for more invites.
     */
    private State.User referrerWithTwoFriends() {
        State.User u = register("9876500201", "password1", "1234", 0);
        register("9876500202", "password1", "1111", 0).extra.put("refer_code", "SR500201");
        register("9876500203", "password1", "2222", 0).extra.put("refer_code", "SR500201");
        return u;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheReferCodeAndTermsAndInvites() {
        loginAs(referrerWithTwoFriends());
        // Picasso's provider is set up by hand here for the same reason given in the last test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.sr_plus.com.squareup.picasso");

        // the profile tab's Refer & Earn
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
        settle();
        ((ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment()).referEarnLayout.performClick();
        // follow returns the screen that the profile tab's refer entry started.
        ReferAndEarn screen = follow(home);

        assertEquals("SR500201", text(screen, R.id.tvReferCode));
        assertEquals("Refer a friend and earn ₹ 50", text(screen, R.id.tvMessage));
        assertEquals("Your friend has to add at least ₹ 500 to the wallet", text(screen, R.id.tvMessage2));
        assertEquals("You get ₹ 50 cashback for each friend", text(screen, R.id.tvMessage3));
        // With default settings the scheme is a flat ₹ 50 for up to 10 friends, so two registered
        // friends leave the invite part visible.
        assertEquals("You can refer up to 10 friends", text(screen, R.id.tvReferMessage));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invite_layout).getVisibility());

        // The share waits for the refer image while the collector runs.
        screen.findViewById(R.id.btnShare).performClick();
        Intent chooser = awaitStarted(screen);
        // The link's referrer parameter is URL-encoded, so referrer=SR500201 appears in the text
        // as referrer%3DSR500201.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("referrer%3DSR500201"));
    }

    @Test
    public void percentSchemeAndFullQuotaHideTheInvite() {
        loginAs(referrerWithTwoFriends());
        // A max_refer of 2 equals the two friends already registered, so the quota is full and the
        // invite part is hidden.
        state.settings.put("refer.max_refer", "2");
        state.settings.put("refer.is_flat_percent", "1");
        state.settings.put("refer.cashback_amount", "5.50");

        ReferAndEarn screen = Robolectric.buildActivity(ReferAndEarn.class).setup().get();
        settle();

        // With is_flat_percent at 1 the cashback reads as a percentage, and 5.50 is printed as
        // 5.5.
        assertEquals("You get 5.5% cashback for each friend", text(screen, R.id.tvMessage3));
        assertEquals(View.GONE, screen.findViewById(R.id.invite_layout).getVisibility());
    }

    @Test
    public void levelScreenShowsEachLevelsPayoutAndTheTerms() {
        loginAs(referrerWithTwoFriends());

        ReferAndEarn1 screen = Robolectric.buildActivity(ReferAndEarn1.class).setup().get();
        settle();

        assertEquals("SR500201", text(screen, R.id.tvReferCode));
        assertEquals("₹ 50", text(screen, R.id.tvLevel1));
        // Under the default settings level 1 pays ₹ 50 and level 7 pays ₹ 0.
        assertEquals("₹ 0", text(screen, R.id.tvLevel7));
        assertEquals("Your friend has to add at least ₹ 500 to the wallet", text(screen, R.id.tvMessage2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.referCodeLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.confirmationLayout).getVisibility());
        // The level screen opens a dialog on start, and it is still showing after settle.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void referNowSharesTheCodeMessageAndImage() {
        loginAs(referrerWithTwoFriends());
        // Picasso (which loads the refer image) takes its context from its provider, made only on request.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.sr_plus.com.squareup.picasso");
        ReferAndEarn2 screen = Robolectric.buildActivity(ReferAndEarn2.class).setup().get();
        settle();
        assertEquals("SR500201", text(screen, R.id.tvReferCode));

        screen.findViewById(R.id.btnShare).performClick();
        settle();
        Intent chooser = awaitStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser holds the share intent in EXTRA_INTENT. Its text starts with the message and
        // code, and its stream extra carries the refer image.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Join me on the app and earn cashback on your first recharge.\n\nREFERRAL CODE: SR500201\n\n"));
        assertTrue(shared, shared.contains("referrer%3DSR500201"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
