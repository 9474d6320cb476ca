/*
 * Sets up a downline member in the server state with the profile fields the edit form shows, then
 * opens EditMember with a Member in the "Details" extra. The form fills from that data. It refuses
 * an empty first name and saves a changed name to the member's state. Reopening with the same
 * intent shows the saved name.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fennotro.data.Member;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** A distributor edits a downline member opened from the member list (Settings, "Edit member"). */
public class EditMemberTest extends ServerTestBase {

    @Test
    public void editedMemberIsSaved() {
        State.User me = register("9876599000", "pass1234", "1234", 0);
        State.User m = register("9876599001", "pass1234", "1234", 0);
        m.firstName = "ANIL";
        m.extra.put("first_name", "ANIL"); // as registration keeps every field it was given
        m.extra.put("upline_id", me.customerId);
        // Each pair is a field name and value put in the member's extra map, so the form has a
        // full profile to load and send back.
        for (String[] kv : new String[][]{{"date_of_birth", "1990-05-01"}, {"address", "4 Lake View"}, {"pincode", "411038"},
                {"village", "Kothrud"}, {"taluka", "Haveli"}, {"district", "Pune"}, {"state", "Maharashtra"},
                {"business_name", "Anil Stores"}, {"package_id", "1"}, {"package_name", "Gold"}}) {
            m.extra.put(kv[0], kv[1]);
        }
        loginAs(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMember.class)
                .putExtra("Details", new Member(m.customerId, m.firstName, m.lastName, "0.00", m.customerId));
        EditMember edit = Robolectric.buildActivity(EditMember.class, intent).setup().get();
        settle();
        EditText first = edit.findViewById(R.id.txtFirstName);
        assertEquals("ANIL", first.getText().toString());

        first.setText("");
        edit.findViewById(R.id.btnUpdate).performClick();
        // With the first name blank, update stops at the field error and the screen stays open.
        assertEquals(edit.getString(R.string.please_enter_first_name), first.getError());
        first.setText("ANIL KUMAR");
        edit.findViewById(R.id.btnUpdate).performClick();
        settle();
        assertEquals(edit.getString(R.string.member_updated_successfully), ShadowToast.getTextOfLatestToast());
        // The new name reaches the member held in the server state.
        assertEquals("ANIL KUMAR", m.firstName);
        assertTrue(edit.isFinishing());
        // The intent's Member still carries "ANIL", so seeing "ANIL KUMAR" here shows the form
        // loads the name from the server, not from the extra.
        EditMember reopened = Robolectric.buildActivity(EditMember.class, intent).setup().get();
        settle();
        assertEquals("ANIL KUMAR", ((EditText) reopened.findViewById(R.id.txtFirstName)).getText().toString());
    }
}
