/*
 * Registers members under a user with join dates, then checks the team count by month and the
 * downline search. Members are tied to the user through upline_id; users registered without it
 * must not show on either screen.
 */
package com.fennotro.reports;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;
import server.State;

/** Team reports: the members under the user, as the server recorded them. */
public class TeamReportsTest extends ServerTestBase {

    /**
     * Registers a member with a zero balance under the upline, with the given join date.
     */
    private State.User member(State.User upline, String mobile, String joined) {
        State.User m = register(mobile, "pass1234", "1234", 0);
        m.extra.put("upline_id", upline.customerId);
        m.extra.put("joined_at", joined);
        return m;
    }

    @Test
    public void totalTeamMembersCountsMembersByMonth() {
        State.User me = register("9876500001", "pass1234", "1234", 500);
        member(me, "9876500002", "2026-10-04");
        member(me, "9876500003", "2026-11-20");
        member(me, "9876500004", "2026-11-21");
        // Not a member, so it counts in neither the month rows nor the total.
        register("9876500005", "pass1234", "1234", 0);
        loginAs(me);

        TotalTeamMembers screen = Robolectric.buildActivity(TotalTeamMembers.class).setup().get();
        settle();

        TableLayout table = screen.findViewById(R.id.tableLayout);
        // Two month rows: October with one member and November with two.
        assertEquals(2, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(0);
        // November is row 0, so the later month comes first.
        assertEquals("Nov 2026", ((TextView) first.findViewById(R.id.tvMonth)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.tvCount)).getText().toString());
        // 1 + 2 = 3 members in total.
        assertEquals("3", ((TextView) screen.findViewById(R.id.tvTotal)).getText().toString());
    }

    @Test
    public void downlineSearchFindsMembersAndOpensTheirDetails() {
        State.User me = register("9876500101", "pass1234", "1234", 500);
        State.User asha = member(me, "9876500102", "2026-10-04");
        asha.firstName = "Asha";
        asha.lastName = "Rao";
        State.User ravi = member(me, "9876500103", "2026-11-20");
        ravi.firstName = "Ravi";
        ravi.lastName = "Rao";
        // Shares Asha's first name but has no upline, so the search must skip this user.
        State.User other = register("9876500104", "pass1234", "1234", 0);
        other.firstName = "Asha";
        loginAs(me);

        DownlineReport screen = Robolectric.buildActivity(DownlineReport.class).setup().get();
        ((SearchView) screen.findViewById(R.id.txtSearch)).setQuery("Rao", false);
        settle();

        ListView list = screen.findViewById(R.id.lvMembers);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Asha's number is row 0.
        assertEquals("9876500102", ((TextView) first.findViewById(R.id.tvMobileNumber)).getText().toString());

        // The row's view details text opens MemberDetails for that member.
        first.findViewById(R.id.tvViewDetails).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        MemberDetails details = Robolectric.buildActivity(MemberDetails.class, opened).setup().get();
        settle();
        assertEquals("9876500102", ((TextView) details.findViewById(R.id.tvMobileNumber)).getText().toString());
        // No KYC was recorded for this member, so the status reads KYC Pending.
        assertEquals("KYC Pending", ((TextView) details.findViewById(R.id.tvKYCStatus)).getText().toString());
    }
}
