package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.data.User;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.AppHelper;
import server.ServerTestBase;
import server.State;

/** UPI app choice: the company's UPI apps listed; an installed one opens the payment in it, another its store page. */
public class SelectUpiAppTest extends ServerTestBase {

    @Test
    public void installedAppPaysAndAMissingOneOpensTheStore() {
        PackageInfo gpay = new PackageInfo();
        gpay.packageName = "com.google.android.apps.nbu.paisa.user";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gpay);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = gpay.packageName;
        chooser.activityInfo.name = gpay.packageName + ".Pay";
        // AddMoney pays through a chooser whose EXTRA_INTENT is read below; this resolve info
        // gives that chooser intent a match in the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        State.User me = register("9876500141", "pass1234", "1234", 0);
        loginAs(me);
        // The UPI screens read the static AppHelper.currentUser rather than the server login, so
        // it is set here with an id of "RT" plus the customer id.
        AppHelper.currentUser = new User();
        AppHelper.currentUser.setId("RT" + me.customerId);

        SelectUPIApp screen = Robolectric.buildActivity(SelectUPIApp.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lvUPIApps);
        // PhonePe is row 0 and Google Pay row 1. Only Google Pay is installed above.
        assertEquals(2, list.getAdapter().getCount());
        View phonePe = list.getAdapter().getView(0, null, list), googlePay = list.getAdapter().getView(1, null, list);
        assertEquals("Google Pay", ((TextView) googlePay.findViewById(R.id.tvAppName)).getText().toString());

        phonePe.performClick();
        // PhonePe is not installed, so its row opens the Play Store page instead of a payment.
        assertEquals("https://play.google.com/store/apps/details?id=com.phonepe.app", shadowOf(screen).getNextStartedActivity().getDataString());

        googlePay.performClick();
        AddMoney addMoney = follow(screen);
        assertEquals("Google Pay", ((TextView) addMoney.findViewById(R.id.tvAppName)).getText().toString());
        // The minimum is 100, so the 700 entered next passes.
        assertEquals("Minimum amount is ₹ 100", ((TextView) addMoney.findViewById(R.id.text1)).getText().toString());
        ((EditText) addMoney.findViewById(R.id.txtUPIAmount)).setText("700");
        addMoney.findViewById(R.id.btnPayAmount).performClick();
        settle();
        Intent pay = shadowOf(addMoney).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(gpay.packageName, pay.getPackage());
        // The amount goes in with two decimals: 700 becomes "700.00".
        assertEquals("700.00", pay.getData().getQueryParameter("am"));
    }
}
