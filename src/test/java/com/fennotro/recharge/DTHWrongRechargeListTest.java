/*
 * Seeds the server's wrong_recharges table with requests, one of them for a second user, then
 * opens the list screen and reads rows by binding view holders directly. It checks that only the
 * logged-in user's requests appear, with the request added last shown first, status words in title
 * case, and the stored timestamp shown day-first on a 12-hour clock.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import server.ServerTestBase;
import server.State;

/** The list of the user's wrong-recharge requests, paged by the server's count. */
public class DTHWrongRechargeListTest extends ServerTestBase {

    /**
     * Every row gets a fresh id from state.newId, the owner's customer id and the same created_at,
     * so the timestamp alone cannot decide their order.
     */
    private void request(State.User u, String wrong, String right, String status) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", state.newId("WR"));
        row.put("customer_id", u.customerId);
        row.put("operator_id", "22");
        row.put("incorrect_number", wrong);
        row.put("correct_number", right);
        row.put("description", "Typed wrong");
        row.put("status", status);
        row.put("admin_remark", "");
        row.put("created_at", "2026-12-10 18:05:00");
        state.table("wrong_recharges").add(row);
    }

    private View row(RecyclerView list, int position) {
        // Creating and binding a holder by hand lets a row be read even if the RecyclerView has
        // not laid it out; the view type comes from the adapter for that position.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void requestsAreListedNewestFirstWithTheirStatus() {
        State.User me = register("9876500001", "pass1234", "1234", 500);
        request(me, "0123456788", "0123456789", "APPROVED");
        request(me, "3012345670", "3012345678", "PROCESSING");
        // This request belongs to a second user and must not appear in the list.
        request(register("9876500002", "pass1234", "1234", 0), "1111111111", "2222222222", "REJECTED");
        loginAs(me);

        DTHWrongRechargeList screen = Robolectric.buildActivity(DTHWrongRechargeList.class).setup().get();
        settle();

        RecyclerView list = screen.findViewById(R.id.rvHistory);
        assertEquals(View.VISIBLE, list.getVisibility());
        // items holds the loaded requests; a size of two means the other user's request was left
        // out.
        assertEquals(2, screen.items.size());
        View first = row(list, 0);
        assertEquals("3012345670", ((TextView) first.findViewById(R.id.tvWrongNumber)).getText().toString());
        assertEquals("Processing", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        // The stored 24-hour time comes out day-first with a 12-hour clock and AM/PM.
        assertEquals("10-12-2026 06:05:00 PM", ((TextView) first.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Approved", ((TextView) row(list, 1).findViewById(R.id.tvStatus)).getText().toString());
    }
}
