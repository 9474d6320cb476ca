/*
 * Drives three team-report screens under Robolectric against the server that ServerTestBase sets
 * up. Each test registers users, links them into a team through the upline_id extra, logs in,
 * builds the activity and calls settle() before reading views. The tree test uses rowOf to find a
 * name's clickable row and taps it to open the next level. The search tests type into the search
 * view's inner EditText, and the history tests tap a member and follow the activity that tap
 * starts. One test points ApiUrls at a closed port so the details request fails, and one
 * round-trips the chosen suggestion through a Parcel.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.core.AppHelper;
import core.ApiUrls;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** The team as a tree opened level by level, a member's downline found by search, a member's transactions. */
public class DownlineTreeTest extends ServerTestBase {

    /**
     * Registers a member with the password and PIN every test logs in with and 0 as register's
     * last argument. It then sets the display names on the returned State.User and links the
     * member one level under the given upline by putting the upline's customer id under upline_id.
     */
    private State.User member(State.User upline, String mobile, String first, String last) {
        State.User m = register(mobile, "pass1234", "1234", 0);
        m.firstName = first;
        m.lastName = last;
        m.extra.put("upline_id", upline.customerId);
        return m;
    }

    /** The clickable view around the text view that shows the text. */
    private static View rowOf(View root, String text) {
        // Searches depth first and matches only a TextView whose whole text equals the given text.
        // From that TextView it climbs parents until one has a click listener, which is the row a
        // tap should reach.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View v = root;
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        // Otherwise each child is searched in order and the first match wins. Null means nothing
        // in this subtree shows the text.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void myDownlineOpensEachLevelOnTap() {
        State.User me = register("9876500501", "pass1234", "1234", 0);
        State.User asha = member(me, "9876500502", "Asha", "Rao");
        member(me, "9876500503", "Ravi", "Rao");
        member(asha, "9876500504", "Gita", "Shah");
        loginAs(me);
        AppHelper.currentUser.setFname("Test");
        AppHelper.currentUser.setLname("User");

        // setup() runs the activity through create, start and resume, and settle() is called
        // before the tree's text is read.
        MyDownline screen = Robolectric.buildActivity(MyDownline.class).setup().get();
        settle();
        List<String> shown = Screens.visibleText(screen.treeContainer);
        // At first the root shows the name just set on AppHelper.currentUser, with the two direct
        // members and the Level 1 heading. The grandchild must stay hidden until its upline's row
        // is tapped.
        assertTrue(shown.toString(), shown.containsAll(List.of("Test User", "Asha Rao", "Ravi Rao", "Level 1")));
        assertTrue(!shown.contains("Gita Shah"));

        // Tapping the first member's row opens its level: that member's own member appears under a
        // Level 2 heading.
        rowOf(screen.treeContainer, "Asha Rao").performClick();
        settle();
        shown = Screens.visibleText(screen.treeContainer);
        assertTrue(shown.toString(), shown.containsAll(List.of("Gita Shah", "Level 2")));
    }

    @Test
    public void memberDownlineSearchPicksAMemberAndListsTheirTeam() {
        State.User me = register("9876500511", "pass1234", "1234", 0);
        State.User asha = member(me, "9876500512", "Asha", "Rao");
        member(asha, "9876500513", "Gita", "Shah");
        member(asha, "9876500514", "Mohan", "Das");
        loginAs(me);

        MemberDownline screen = Robolectric.buildActivity(MemberDownline.class).setup().get();
        // The query box is reached by position, as the second child of the search view's first
        // child. A change to the search view's layout breaks this cast.
        EditText query = (EditText) ((ViewGroup) ((ViewGroup) screen.searchView).getChildAt(0)).getChildAt(1);
        query.setText("As");
        settle();
        // The two-letter query makes no server call at all. The four-letter query below does bring
        // up the suggestion row.
        assertTrue(server.calls.isEmpty());
        query.setText("Asha");
        settle();
        // Suggestion rows read "first last (displayId)". Tapping one fills listView with that
        // member's direct team.
        rowOf(screen.searchView, "Asha Rao (" + asha.displayId() + ")").performClick();
        settle();

        ListView list = screen.listView;
        // The chosen member has two direct members, so there are two rows, and the test expects
        // the one registered first at position 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gita Shah", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvMemberName)).getText().toString());
    }

    @Test
    public void memberTransactionHistoryShowsTheChosenMembersRecharges() {
        State.User me = register("9876500521", "pass1234", "1234", 0);
        State.User asha = member(me, "9876500522", "Asha", "Rao");
        // 500 covers both debits, since 149 + 239 = 388.
        asha.balance = 500;
        state.debit(asha, "RECHARGE", "Airtel", "9812345678", 149);
        state.debit(asha, "RECHARGE", "Jio", "9898989898", 239);
        loginAs(me);

        MemberTransactionHistory members = Robolectric.buildActivity(MemberTransactionHistory.class).setup().get();
        settle();
        ListView list = members.findViewById(R.id.lvMembers);
        // Row 0 is the only member. Tapping it starts the details activity, which follow()
        // returns.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MemberTransactionHistoryDetails details = follow(members);

        // The title is the member's "first last (displayId)" label, and row 0 holds the number of
        // the later of the two recharges.
        assertEquals("Asha Rao (" + asha.displayId() + ")", details.getSupportActionBar().getTitle().toString());
        ListView rows = details.reportList;
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("9898989898", ((TextView) first.findViewById(R.id.tvNumber)).getText().toString());
    }

    @Test
    public void memberTransactionHistoryThatFailsToLoadStopsLoading() {
        State.User me = register("9876500531", "pass1234", "1234", 0);
        member(me, "9876500532", "Asha", "Rao");
        loginAs(me);

        MemberTransactionHistory members = Robolectric.buildActivity(MemberTransactionHistory.class).setup().get();
        settle();
        // The connection drops before the member is tapped.
        ApiUrls.init("http://127.0.0.1:1/");
        ListView list = members.findViewById(R.id.lvMembers);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MemberTransactionHistoryDetails details = follow(members);

        // After the failure the shimmer placeholder must be gone and the empty view shown.
        assertEquals(View.GONE, details.shimmerLayout.getVisibility());
        assertEquals(View.VISIBLE, details.emptyView.getVisibility());
    }

    @Test
    public void memberDownlineSuggestionSurvivesTheSearchViewsSavedState() {
        State.User me = register("9876500541", "pass1234", "1234", 0);
        State.User asha = member(me, "9876500542", "Asha", "Rao");
        loginAs(me);

        MemberDownline screen = Robolectric.buildActivity(MemberDownline.class).setup().get();
        EditText query = (EditText) ((ViewGroup) ((ViewGroup) screen.searchView).getChildAt(0)).getChildAt(1);
        query.setText("Asha");
        settle();
        rowOf(screen.searchView, "Asha Rao (" + asha.displayId() + ")").performClick();
        settle();
        // The search view keeps its suggestions in its saved state as a parcelled list.
        Parcel state = Parcel.obtain();
        // readList needs MemberDownline's class loader to rebuild the MemberFilter. The round trip
        // must keep the customer id and the suggestion text.
        state.writeList(List.of(screen.memberFilter));
        state.setDataPosition(0);
        List<Object> restored = new ArrayList<>();
        state.readList(restored, MemberDownline.class.getClassLoader());
        MemberDownline.MemberFilter member = (MemberDownline.MemberFilter) restored.get(0);
        assertEquals(asha.customerId, member.getId());
        assertEquals("Asha Rao (" + asha.displayId() + ")", member.getBody());
    }
}
