/*
 * Loads the user's referral details from the server when the screen opens and fills the screen
 * from the JSON reply: referral code, cashback amount, minimum amount, flat or percent wording,
 * and whether invites are still allowed. The refer-now button builds a Firebase short dynamic link
 * around the website's refer URL with the current code. A non-cancelable progress dialog is shown
 * while that runs, and the link task's completion goes to ReferralLinkListener along with that
 * dialog. referMessage and referImageUrl keep the reply's share message and image URL, and
 * shareTarget holds a Picasso target as a field.
 */
package com.fennotro.profile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.dynamiclinks.DynamicLink;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CodeSetC;
import app.core.ResponseListener;

import com.fennotro.AppConstants;
import com.sr_plus.R;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import profile.listeners.ReferralLinkListener;

public class ReferAndEarn extends AppCompatActivity implements ResponseListener {

    public TextView messageText, messageText1, messageText2, messageText3, referCodeText, referMessageText;
    /**
     * Both stay empty until the referral reply has been parsed.
     */
    public String referMessage = "", referImageUrl = "";
    public com.squareup.picasso.Target shareTarget;  // kept here: Picasso holds its target only weakly

    public LinearLayout inviteLayout;

    public static final int UNSET_REQUEST = 0;

    /**
     * The dialog cannot be dismissed by the user, and it is handed to ReferralLinkListener along
     * with the link task.
     */
    public void onReferNowClick(View v) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The referrer parameter is the code currently shown, so a click before the reply arrives
        // uses the layout's default text.
        String websiteURL = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCodeText.getText().toString().trim();
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse(websiteURL));
        builder.setDomainUriPrefix(AppConstants.LINK_PREFIX);
        // The Android parameters name the package "com.sr_plus" with a minimum version of 3.
        builder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.sr_plus").setMinimumVersion(3).build());
        builder.buildShortDynamicLink().addOnCompleteListener(this, new ReferralLinkListener(this, dialog));
    }

    @Override
    public final void onResponse(String response, boolean isERROR) {
        if (!isERROR) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String referCode = jsonObject.getString("refer_code");
                // An empty code shows a toast and calls finish, but finish does not return, so the
                // parsing below still runs.
                if (referCode.equals("")) {
                    AppHelper.showToast(ReferAndEarn.this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else
                    referCodeText.setText(referCode);

                JSONObject Conditions = jsonObject.getJSONObject("conditions");
                String max_refer = Conditions.getString("max_refer");
                String minAmount = Conditions.getString("minimum_amount");
                String message = Conditions.getString("refer_message");
                String image = Conditions.getString("refer_image");
                String amount = Conditions.getString("cashback_amount");
                // When "is_flat_percent" is absent the value defaults to CodeSetC.CODE_2, which
                // selects the flat-amount wording rather than the percent one.
                String isFlat = CodeSetC.CODE_2.toString();
                if (Conditions.has("is_flat_percent"))
                    isFlat = Conditions.getString("is_flat_percent");

                referMessage = message; referImageUrl = image;

                // An amount that cannot be parsed becomes zero. stripTrailingZeros with
                // toPlainString turns "50.00" into "50" and "100.00" into "100", not "1E+2".
                BigDecimal referAmount;
                try {
                    referAmount = new BigDecimal(amount);
                } catch (Exception ignored) { referAmount = BigDecimal.ZERO; }
                referAmount = referAmount.stripTrailingZeros();

                BigDecimal minAmnt;
                try {
                    minAmnt = new BigDecimal(minAmount);
                } catch (Exception ignored) { minAmnt = BigDecimal.ZERO; }
                minAmnt = minAmnt.stripTrailingZeros();

                String amnt = getResources().getString(R.string.rupee) + " " + referAmount.toPlainString();
                messageText.setText(getResources().getString(R.string.refer_msg_1, amnt));
                messageText2.setText(getResources().getString(R.string.refer_msg_3, minAmnt.toPlainString()));
                // When isFlat matches CodeSetC.CODE_2 the flat wording is used. Any other value
                // uses the percent wording with "%" added, so "5" is shown as "5%".
                if (isFlat.equals(CodeSetC.CODE_2.toString()))
                    messageText3.setText(getResources().getString(R.string.refer_msg_4, referAmount.toPlainString()));
                else
                    messageText3.setText(getResources().getString(R.string.refer_msg_7, referAmount.toPlainString() + "%"));

                // A missing "refer_count" throws into the outer catch, and the invite layout and
                // refer message are then left as they were.
                String referCount = jsonObject.getString("refer_count");

                int maxRefer;
                try {
                    maxRefer = Integer.parseInt(max_refer);
                } catch (Exception ex) { maxRefer = 0; }

                int resCount;
                try {
                    resCount = Integer.parseInt(referCount);
                } catch (Exception ex) { resCount = 0; }

                // Invites stay visible only while the count is below the maximum. For example,
                // count "3" and max "5" show the layout. Any unparsable value becomes 0, so an
                // unparsable max hides it.
                if (resCount < maxRefer)
                    inviteLayout.setVisibility(View.VISIBLE);
                else
                    inviteLayout.setVisibility(View.GONE);
                // Uses the raw max_refer string as received, not the parsed number.
                referMessageText.setText(getResources().getString(R.string.refer_msg_5) + " " + max_refer + " " + getResources().getString(R.string.refer_msg_6));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);
        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messageText = findViewById(R.id.tvMessage);
        messageText1 = findViewById(R.id.tvMessage1);
        messageText2 = findViewById(R.id.tvMessage2);
        messageText3 = findViewById(R.id.tvMessage3);
        referCodeText = findViewById(R.id.tvReferCode);
        referMessageText = findViewById(R.id.tvReferMessage);

        inviteLayout = findViewById(R.id.invite_layout);

        // refer_msg_2 is formatted with the app name.
        messageText1.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        HashMap<String, String> params = new HashMap<>();
        // The request is sent with no parameters, and its JSON reply fills the whole screen in
        // onResponse.
        new ApiRequest(ReferAndEarn.this, ReferAndEarn.this, ApiUrls.REFER_AND_EARN_URL, params, ReferAndEarn.this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Handles the Up arrow the same way as Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
