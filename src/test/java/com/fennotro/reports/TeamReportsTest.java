package com.fennotro.reports;

import static org.junit.Assert.assertEquals;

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
        register("9876500005", "pass1234", "1234", 0);
        loginAs(me);

        TotalTeamMembers screen = Robolectric.buildActivity(TotalTeamMembers.class).setup().get();
        settle();

        TableLayout table = screen.findViewById(R.id.tableLayout);
        assertEquals(2, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(0);
        assertEquals("Nov 2026", ((TextView) first.findViewById(R.id.tvMonth)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("3", ((TextView) screen.findViewById(R.id.tvTotal)).getText().toString());
    }
}
