/*
 * Shows the user's referral code and the reward for each of seven referral levels, read from the
 * referral endpoint's reply, and shares the code as a short Firebase Dynamic Link. onCreate binds
 * the views, hides the code and confirmation panels and starts the request. onResponse later
 * parses the JSON, fills the views, and decides whether the invite layout shows and which of the
 * two panels appears. onReferNowClick reads the code back from referCodeView, so a share gives the
 * right link only after onResponse has filled that view.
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
import androidx.appcompat.widget.AppCompatButton;
import com.google.firebase.dynamiclinks.DynamicLink;

import com.fennotro.AppConstants;
import com.sr_plus.R;

import agreement.AgreementDialog;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CodeSetC;
import app.core.EmptyMarker;
import app.core.ResponseListener;
import app.core.ViewUtils;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import profile.listeners.ReferNowListener;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn1 extends AppCompatActivity implements ResponseListener, EmptyMarker {

    public TextView messageOneView;
    public TextView messageTwoView;
    public TextView referCodeView;
    public TextView levelOneView;
    public TextView levelTwoView;
    public TextView levelThreeView;
    public TextView levelFourView;
    public TextView levelFiveView;
    public TextView levelSixView;
    public TextView levelSevenView;
    public TextView freezeAmountView;
    public TextView referMessageView;

    public LinearLayout inviteLayout;

    public LinearLayout referCodeLayout;
    public LinearLayout confirmationLayout;
    public AppCompatButton yesButton;

    /**
     * Refer text and image address taken from the reply's conditions object; both stay empty until
     * onResponse stores them.
     */
    public String referMessage = "";
    public String referImageUrl = "";
    public com.squareup.picasso.Target shareTarget;  // kept here: Picasso holds its target only weakly
    /**
     * Referrals already made, parsed in onResponse; 0 until then, and 0 again when the reply's
     * value is not an integer.
     */
    public int referCount = Integer.parseInt("0");

    /**
     * Up navigation behaves like Back: onBackPressed runs first, then the superclass result is
     * returned.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn1);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messageOneView = findViewById(R.id.tvMessage1);
        messageTwoView = findViewById(R.id.tvMessage2);
        referCodeView = findViewById(R.id.tvReferCode);
        levelOneView = findViewById(R.id.tvLevel1);
        levelTwoView = findViewById(R.id.tvLevel2);
        levelThreeView = findViewById(R.id.tvLevel3);
        levelFourView = findViewById(R.id.tvLevel4);
        levelFiveView = findViewById(R.id.tvLevel5);
        levelSixView = findViewById(R.id.tvLevel6);
        levelSevenView = findViewById(R.id.tvLevel7);
        freezeAmountView = findViewById(R.id.tvFreezeAmount);
        referMessageView = findViewById(R.id.tvReferMessage);
        inviteLayout = findViewById(R.id.invite_layout);
        referCodeLayout = findViewById(R.id.referCodeLayout);
        confirmationLayout = findViewById(R.id.confirmationLayout);
        yesButton = findViewById(R.id.btnYes);

        // Both panels start hidden; once the reply has been parsed that far, onResponse makes
        // exactly one of them visible, depending on refer_amount_freeze.
        referCodeLayout.setVisibility(View.GONE);
        confirmationLayout.setVisibility(View.GONE);

        messageOneView.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        // The response arrives later in onResponse; every view filled there keeps its
        // layout default until then.
        new ApiRequest(this, this, ApiUrls.REFER_URL, new HashMap<>(), this, Boolean.TRUE).execute();
        ViewUtils.applyStyle(yesButton);
    }

    @Override
    public final void onResponse(String response, boolean needToEncrypt) {
        // Only a reply delivered with needToEncrypt false is parsed; any other reply leaves the
        // screen unchanged.
        if (!needToEncrypt) {
            try {
                JSONObject main = new JSONObject(response);

                String referCode = main.getString("refer_code");
                // An empty code shows a toast and closes the screen, but finish() does not return,
                // so the remaining fields are still parsed and set on the finishing activity.
                if (referCode.equals("")) {
                    AppHelper.showToast(this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(referCode);
                }

                // From here on a missing key or wrong type throws JSONException, caught at the
                // bottom; views after the failing key keep their layout defaults, and nothing
                // beyond a stack trace reports it.
                JSONObject conditions = main.getJSONObject("conditions");

                String maxRefer = conditions.getString("max_refer");
                String minimumAmount = conditions.getString("minimum_amount");
                String referMessageText = conditions.getString("refer_message");
                String referCondition = conditions.getString("refer_condition");
                String referImage = conditions.getString("refer_image");
                String flatOrPercentageStatus = conditions.getString("is_flat_percent");
                String levelOne = conditions.getString("level_1");
                String levelTwo = conditions.getString("level_2");
                String levelThree = conditions.getString("level_3");
                String levelFour = conditions.getString("level_4");
                String levelFive = conditions.getString("level_5");
                String levelSix = conditions.getString("level_6");
                String levelSeven = conditions.getString("level_7");
                referMessage = referMessageText;
                referImageUrl = referImage;

                // A minimum amount that BigDecimal cannot parse is shown as 0. stripTrailingZeros
                // plus toPlainString keeps the number readable: "100.00" becomes 1E+2 and prints
                // as "100", and "2.50" prints as "2.5".
                BigDecimal minimum;
                try {
                    minimum = new BigDecimal(minimumAmount);
                } catch (Exception e) {
                    minimum = new BigDecimal("0");
                }
                minimum = minimum.stripTrailingZeros();

                messageTwoView.setText(getResources().getString(R.string.refer_msg_3, minimum.toPlainString()));
                freezeAmountView.setText(referCondition);

                // Each of the seven level amounts is parsed the same way, falling back to 0 on any
                // parse failure, so one bad level never hides the others.
                BigDecimal levelOneAmount;
                try {
                    levelOneAmount = new BigDecimal(levelOne);
                } catch (Exception e) {
                    levelOneAmount = new BigDecimal("0");
                }

                BigDecimal levelTwoAmount;
                try {
                    levelTwoAmount = new BigDecimal(levelTwo);
                } catch (Exception e) {
                    levelTwoAmount = new BigDecimal("0");
                }

                BigDecimal levelThreeAmount;
                try {
                    levelThreeAmount = new BigDecimal(levelThree);
                } catch (Exception e) {
                    levelThreeAmount = new BigDecimal("0");
                }

                BigDecimal levelFourAmount;
                try {
                    levelFourAmount = new BigDecimal(levelFour);
                } catch (Exception e) {
                    levelFourAmount = new BigDecimal("0");
                }

                BigDecimal levelFiveAmount;
                try {
                    levelFiveAmount = new BigDecimal(levelFive);
                } catch (Exception e) {
                    levelFiveAmount = new BigDecimal("0");
                }

                BigDecimal levelSixAmount;
                try {
                    levelSixAmount = new BigDecimal(levelSix);
                } catch (Exception e) {
                    levelSixAmount = new BigDecimal("0");
                }

                BigDecimal levelSevenAmount;
                try {
                    levelSevenAmount = new BigDecimal(levelSeven);
                } catch (Exception e) {
                    levelSevenAmount = new BigDecimal("0");
                }

                String levelOneResult;
                String levelTwoResult;
                String levelThreeResult;
                String levelFourResult;
                String levelFiveResult;
                String levelSixResult;
                String levelSevenResult;

                // When is_flat_percent equals CodeSetC.CODE_1's text, the amounts are shown as
                // percentages, e.g. "5.0" becomes "5%". Any other value shows the rupee string, a
                // space, then "5".
                if (flatOrPercentageStatus.equals(CodeSetC.CODE_1.toString())) {
                    levelOneResult = levelOneAmount.stripTrailingZeros().toPlainString() + "%";
                    levelTwoResult = levelTwoAmount.stripTrailingZeros().toPlainString() + "%";
                    levelThreeResult = levelThreeAmount.stripTrailingZeros().toPlainString() + "%";
                    levelFourResult = levelFourAmount.stripTrailingZeros().toPlainString() + "%";
                    levelFiveResult = levelFiveAmount.stripTrailingZeros().toPlainString() + "%";
                    levelSixResult = levelSixAmount.stripTrailingZeros().toPlainString() + "%";
                    levelSevenResult = levelSevenAmount.stripTrailingZeros().toPlainString() + "%";
                } else {
                    levelOneResult = getResources().getString(R.string.rupee) + " " + levelOneAmount.stripTrailingZeros().toPlainString();
                    levelTwoResult = getResources().getString(R.string.rupee) + " " + levelTwoAmount.stripTrailingZeros().toPlainString();
                    levelThreeResult = getResources().getString(R.string.rupee) + " " + levelThreeAmount.stripTrailingZeros().toPlainString();
                    levelFourResult = getResources().getString(R.string.rupee) + " " + levelFourAmount.stripTrailingZeros().toPlainString();
                    levelFiveResult = getResources().getString(R.string.rupee) + " " + levelFiveAmount.stripTrailingZeros().toPlainString();
                    levelSixResult = getResources().getString(R.string.rupee) + " " + levelSixAmount.stripTrailingZeros().toPlainString();
                    levelSevenResult = getResources().getString(R.string.rupee) + " " + levelSevenAmount.stripTrailingZeros().toPlainString();
                }

                levelOneView.setText(levelOneResult);
                levelTwoView.setText(levelTwoResult);
                levelThreeView.setText(levelThreeResult);
                levelFourView.setText(levelFourResult);
                levelFiveView.setText(levelFiveResult);
                levelSixView.setText(levelSixResult);
                levelSevenView.setText(levelSevenResult);

                // These two keys are read from the top-level object, not from conditions.
                String referCountInString = main.getString("refer_count");
                String referFreezeAmountStatus = main.getString("refer_amount_freeze");

                int maxRefers;

                // An unparsable max_refer becomes 0, which makes the check below hide the invite
                // layout for any non-negative count.
                try {
                    maxRefers = Integer.parseInt(maxRefer);
                } catch (Exception e) {
                    maxRefers = Integer.parseInt("0");
                }

                try {
                    referCount = Integer.parseInt(referCountInString);
                } catch (Exception e) {
                    referCount = Integer.parseInt("0");
                }

                // The invite layout is hidden once the limit is reached. With max_refer "10", a
                // count of 10 hides it and a count of 3 shows it.
                if (referCount >= maxRefers) {
                    inviteLayout.setVisibility(View.GONE);
                } else {
                    inviteLayout.setVisibility(View.VISIBLE);
                }

                // The raw max_refer text is shown here, not the parsed number, so a non-numeric
                // limit still appears exactly as sent.
                String referMsg = getResources().getString(R.string.refer_msg_5) + " " + maxRefer + " " + getResources().getString(R.string.refer_msg_6);
                referMessageView.setText(referMsg);

                // Only the exact string "1" shows the code panel and opens the agreement dialog at
                // once. Any other value shows the confirmation panel instead.
                if (referFreezeAmountStatus.equals("1")) {
                    referCodeLayout.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.GONE);
                    new AgreementDialog(this, this, this, 5).show();
                } else {
                    referCodeLayout.setVisibility(View.GONE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, builds a share link carrying the code, and requests
     * a short dynamic link. The dialog goes with this activity to ReferNowListener; nothing in
     * this method dismisses it.
     */
    public void onReferNowClick(View view) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        Uri contentUri = Uri.parse("https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + referCodeView.getText().toString().trim());

        DynamicLink.Builder shareRequest = FirebaseDynamicLinks.getInstance().createDynamicLink();

        shareRequest.setLink(contentUri);

        shareRequest.setDomainUriPrefix(AppConstants.DEEP_LINK_BASE);

        // Receivers on Android are sent to the app with package com.sr_plus, which must have at
        // least version code 3.
        shareRequest.setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.sr_plus").setMinimumVersion(3).build());

        // Building the short link is asynchronous. Registering the listener with this activity
        // ties it to the activity's lifecycle, so it is removed when the activity stops.
        shareRequest.buildShortDynamicLink()
                .addOnCompleteListener(this, new ReferNowListener(this, dialog));
    }

    /**
     * Opens the same agreement dialog that onResponse shows when refer_amount_freeze is "1".
     */
    public void onAgreeClick(View view) {
        new AgreementDialog(this, this, this, 5).show();
    }
}
