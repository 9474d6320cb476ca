/*
 * Drives the help screens under Robolectric and checks what their lists and detail views show. The
 * FAQ test reads rows straight from the list adapter. The two help tests tap a row or frame, take
 * the intent the activity started from its shadow, and build the next activity from that intent,
 * so each screen in the chain gets the intent the previous one sent. Expected texts come from
 * string resources rather than literals, so they match whatever locale the resources resolve to.
 */
package com.fennotro.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;

/** FAQ and the bill payment help topics, in both help styles. */
public class HelpTopicsTest extends ServerTestBase {

    /**
     * Casts the view found by id to TextView, so it throws if the id is absent or names another
     * kind of widget; every text read in this class goes through it.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void faqListsTheQuestionsWithTheirAnswers() {
        FAQ faq = Robolectric.buildActivity(FAQ.class).setup().get();
        ListView list = faq.findViewById(R.id.lvFAQ);
        assertEquals(6, list.getAdapter().getCount());

        // A null convertView makes the adapter inflate a fresh row, so the row is checked without
        // any layout pass of the list.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(first, R.id.tvPosition));
        assertEquals(faq.getString(R.string.q1), text(first, R.id.txtQ));
        // The answer cell holds three answer strings joined by newlines; trim() drops any
        // surrounding whitespace so only the joined text has to match.
        assertEquals(faq.getString(R.string.a11) + "\n" + faq.getString(R.string.a12) + "\n" + faq.getString(R.string.a13),
                text(first, R.id.txtA).trim());
    }

    @Test
    public void helpOpensBillPaymentTopicsThatExpandOnTap() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // Row 1 of the help list leads to bill payment, and the intent it starts is passed into
        // buildActivity below.
        shadowOf((ListView) help.findViewById(R.id.lvHelp)).performItemClick(1);
        HelpBillPayment bills = Robolectric.buildActivity(HelpBillPayment.class,
                shadowOf(help).getNextStartedActivity()).setup().get();

        ListView topics = bills.findViewById(R.id.lvBillPayment);
        assertEquals(5, topics.getAdapter().getCount());
        View electricity = topics.getAdapter().getView(2, null, topics);
        assertEquals(bills.getString(R.string.electricity), text(electricity, R.id.txt));
        LinearLayout lines = electricity.findViewById(R.id.linearLayout);
        // The topic's detail lines start hidden; a click on the row itself is expected to show
        // them, with nine child lines.
        assertEquals(View.GONE, lines.getVisibility());
        electricity.performClick();
        assertEquals(View.VISIBLE, lines.getVisibility());
        assertEquals(9, lines.getChildCount());
        // Row 4's count badge is expected to stay hidden.
        assertEquals(View.GONE, topics.getAdapter().getView(4, null, topics).findViewById(R.id.tvCount).getVisibility());
    }

    @Test
    public void helpNewOpensTheInsuranceSteps() {
        HelpNew help = Robolectric.buildActivity(HelpNew.class).setup().get();
        help.findViewById(R.id.bill_payment_frame).performClick();
        HelpBillPaymentNew bills = Robolectric.buildActivity(HelpBillPaymentNew.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals(bills.getString(R.string.help_str), text(bills.getWindow().getDecorView(), R.id.tvHelp));

        bills.findViewById(R.id.insurance_frame).performClick();
        HelpDetails details = Robolectric.buildActivity(HelpDetails.class,
                shadowOf(bills).getNextStartedActivity()).setup().get();
        assertEquals(bills.getString(R.string.insurance), details.getSupportActionBar().getTitle().toString());
        assertEquals(details.getString(R.string.h7), text(details.getWindow().getDecorView(), R.id.tvHeader));
        assertEquals(6, ((LinearLayout) details.findViewById(R.id.steps_layout)).getChildCount());
    }
}
