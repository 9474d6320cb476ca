/*
 * Fetches the user's referral data, shows the referral code, and shares it as a short Firebase
 * Dynamic Link. onCreate binds the views, styles the invite layout and starts the request.
 * onResponse puts the code in referCodeView and keeps refer_message and refer_image in fields.
 * onReferNowClick reads the code back from referCodeView, so a share made before the reply arrives
 * uses the layout's text.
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

import com.fennotro.AppConstants;
import com.sr_plus.R;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import profile.listeners.ReferNowSecondListener;

import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn2 extends AppCompatActivity implements ResponseListener {

    public LinearLayout inviteLayout;

    /**
     * Both stay empty until a parsed reply stores them.
     */
    public String referMessage = "";
    public String referImageUrl = "";
    public com.squareup.picasso.Target shareTarget;  // kept here: Picasso holds its target only weakly

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public TextView messageOneView;
    public TextView referCodeView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn2);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inviteLayout = findViewById(R.id.invite_layout);

        messageOneView = findViewById(R.id.tvMessage1);
        referCodeView = findViewById(R.id.tvReferCode);

        messageOneView.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        ViewUtils.applyStyle(inviteLayout);

        new ApiRequest(this, this, ApiUrls.REFER_URL, new HashMap<>(), this, Boolean.TRUE).execute();
    }

    @Override
    public final void onResponse(String response, boolean needToEncrypt) {
        // Only replies delivered with needToEncrypt false are handled. Malformed JSON or a missing
        // key is only logged, and assignments made before the failure stay in place.
        if (!needToEncrypt) {
            try {
                JSONObject main = new JSONObject(response);

                String referCode = main.getString("refer_code");
                // An empty code shows a toast and finishes the screen, but finish() does not
                // return, so the conditions are still read and stored.
                if (referCode.equals("")) {
                    AppHelper.showToast(this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCodeView.setText(referCode);
                }

                JSONObject conditions = main.getJSONObject("conditions");

                String referMessageText = conditions.getString("refer_message");
                String referImage = conditions.getString("refer_image");
                referMessage = referMessageText;
                referImageUrl = referImage;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog and builds an https link of the form
     * website_url/refer?referrer=code, opening package com.sr_plus at minimum version code 3. The
     * dialog goes with this activity to ReferNowSecondListener, which is removed when the activity
     * stops; nothing here dismisses it.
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

        shareRequest.setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.sr_plus").setMinimumVersion(3).build());

        shareRequest.buildShortDynamicLink()
                .addOnCompleteListener(this, new ReferNowSecondListener(this, dialog));
    }
}
