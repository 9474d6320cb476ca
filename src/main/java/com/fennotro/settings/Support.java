/*
 * Shows support contacts fetched from the server and turns them into actions: a phone number
 * places a call, the messaging number opens a chat link, and the address opens a map search.
 * onCreate wires the views and listeners, then sends one ApiRequest with this activity as the
 * ResponseListener. onResponse parses the JSON into the text views and link fields, and
 * requestType tells it which reply to expect. Calls go through dialSupportNumber, which either
 * dials at once or asks for CALL_PHONE using a request code that onRequestPermissionsResult maps
 * back to the same view.
 */
package com.fennotro.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class Support extends AppCompatActivity implements ResponseListener {

    /**
     * These are filled by onResponse, and the click handlers read each number back from its view's
     * text.
     */
    public TextView customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, supportEmail, salesEmail, address;
    public LinearLayout customerSupportLayout, salesSupportLayout;
    /**
     * Each link stays "" until a response supplies it, and its click handler does nothing while it
     * is empty.
     */
    public String youtubeLink = "", facebookLink = "", telegramLink = "", instagramLink = "", twitterLink = "";

    /**
     * Set before a request is sent so onResponse can pick the branch; typeSupport and typeSocial
     * are the two values it checks.
     */
    public Integer requestType = 0;
    public final Integer typeSupport = 1;
    public final Integer typeSocial = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerSupport1 = findViewById(R.id.tvCustomerSupport1);
        customerSupport2 = findViewById(R.id.tvCustomerSupport2);
        salesSupport1 = findViewById(R.id.tvSalesSupport1);
        salesSupport2 = findViewById(R.id.tvSalesSupport2);
        whatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
        supportEmail = findViewById(R.id.tvSupportEmail);
        salesEmail = findViewById(R.id.tvSalesEmail);
        address = findViewById(R.id.tvAddress);

        customerSupportLayout = findViewById(R.id.linear1);
        salesSupportLayout = findViewById(R.id.linear2);

        // An "email" extra of any value hides both phone sections, and the rest of the screen
        // stays as it is.
        if (getIntent().hasExtra("email")) {
            customerSupportLayout.setVisibility(View.GONE);
            salesSupportLayout.setVisibility(View.GONE);
        }

        // setPaintFlags replaces all existing paint flags with underline alone rather than adding
        // to them.
        customerSupport1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        customerSupport2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupport1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        salesSupport2.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        whatsAppSupport.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        customerSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips taps while no number is shown, for example before the response arrives.
                // The code passed along decides which view dialSupportNumber reads.
                if (!customerSupport1.getText().toString().trim().equals("")) {
                    dialSupportNumber(Support.this, 6479);
                }
            }
        });

        customerSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!customerSupport2.getText().toString().trim().equals("")) {
                    dialSupportNumber(Support.this, 6578);
                }
            }
        });

        salesSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!salesSupport1.getText().toString().trim().equals("")) {
                    dialSupportNumber(Support.this, 3678);
                }
            }
        });

        salesSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!salesSupport2.getText().toString().trim().equals("")) {
                    dialSupportNumber(Support.this, 3154);
                }
            }
        });

        whatsAppSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!whatsAppSupport.getText().toString().trim().equals("")) {
                    // Builds the chat link by putting 91 before the trimmed number, so "12345"
                    // gives phone=9112345. The chooser lets the user pick the app that opens it.
                    String whatsAppURL = "https://api.whatsapp.com/send?phone=91" + whatsAppSupport.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppURL));
                    startActivity(Intent.createChooser(intent,""));
                }
            }
        });

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!address.getText().toString().trim().equals("")) {
                    // The address goes in as the geo query with 0,0 coordinates, so the query text
                    // decides the location. setPackage limits the intent to that maps package.
                    String geo = "geo:0,0?q=" + address.getText().toString().trim();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(Intent.createChooser(intent,""));
                }
            }
        });

        // Set before sending so the reply, which arrives later in onResponse, is parsed as support
        // details; the params map goes out empty.
        requestType = typeSupport;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.supportDetails, params, this, true).execute();
        ViewUtils.applyClickEffects(
                customerSupport1, customerSupport2, salesSupport1, salesSupport2, whatsAppSupport, address
        );
    }

    /**
     * The View parameter matches the signature a layout onClick attribute needs. The catch stops a
     * malformed link, or one no app can open, from crashing the screen.
     */
    public void onYoutubeChannelClick(View view) {
        if (!youtubeLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onFacebookClick(View view) {
        if (!facebookLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onTelegramClick(View view) {
        if (!telegramLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telegramLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onInstagramClick(View view) {
        if (!instagramLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onTwitterClick(View view) {
        if (!twitterLink.equals("")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterLink)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Static, but it acts only on the activity passed in. Without CALL_PHONE it requests the
     * permission using i as the request code and dials nothing for now. With the permission it
     * dials at once: the four codes pick customerSupport1, customerSupport2, salesSupport1 or
     * salesSupport2, and any other value does nothing.
     */
    public static void dialSupportNumber(Support support, int i) {
        if (ContextCompat.checkSelfPermission(support, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            support.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(support, new String[]{Manifest.permission.CALL_PHONE}, i);
        } else {
            if (i == 6479) {
                support.callNumber(support.customerSupport1.getText().toString().trim());
            } else if (i == 6578) {
                support.callNumber(support.customerSupport2.getText().toString().trim());
            }

            // This chain is separate from the one above, but since the codes all differ, at most
            // one call is placed per invocation.
            if (i == 3678) {
                support.callNumber(support.salesSupport1.getText().toString().trim());
            } else if (i == 3154) {
                support.callNumber(support.salesSupport2.getText().toString().trim());
            }
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which is why CALL_PHONE
     * has to be granted first. The number gets a +91 prefix, so "12345" becomes tel:+9112345.
     */
    public final void callNumber(String phoneNo){
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:+91" + phoneNo));
        startActivity(intent);
    }

    /**
     * Only the four dial codes are handled. Each branch dials only when the first result is a
     * grant, and the number is read from its view at that moment. An empty result array, which
     * Android delivers when the request is cancelled, counts as denied and shows a toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callNumber(customerSupport1.getText().toString().trim());
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 6578) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callNumber(customerSupport2.getText().toString().trim());
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 3678) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callNumber(salesSupport1.getText().toString().trim());
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == 3154) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callNumber(salesSupport2.getText().toString().trim());
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            // Boxed Integers are compared with compareTo, because == would compare references
            // rather than values. Nothing happens when isError is true.
            if (requestType.compareTo(typeSupport) == 0) {
                try {
                    JSONObject object = new JSONObject(response);

                    // getString throws if a key is missing, and all six reads happen before any
                    // setText. So one missing key leaves every view unchanged and jumps to the
                    // catch.
                    String customer_support = "" + object.getString("customer_support");
                    String sales_support = "" + object.getString("sales_support");
                    String whatsapp_support = object.getString("whatsapp_support");
                    String support_email = object.getString("support_email");
                    String sales_email = object.getString("sales_email");
                    String address = object.getString("address");

                    if (customer_support.contains(",")) {
                        // The -1 limit keeps trailing empty elements, so a value such as "111,"
                        // leaves the second field blank.
                        String[] arry = customer_support.split(",", -1);
                        // The value contains a comma and the limit is -1, so the split yields at
                        // least two elements and index 1 is always in range. Anything after a
                        // second comma is dropped, so "1,2,3" shows 1 and 2.
                        customerSupport1.setText(arry[0].trim());
                        customerSupport2.setText(arry[1].trim());
                    } else {
                        // Without a comma the whole value goes to the first view untrimmed, and
                        // the second view is left as it was.
                        customerSupport1.setText(customer_support);
                    }

                    if (sales_support.contains(",")) {
                        String[] arry = sales_support.split(",", -1);
                        salesSupport1.setText(arry[0].trim());
                        salesSupport2.setText(arry[1].trim());
                    } else {
                        salesSupport1.setText(sales_support);
                    }

                    whatsAppSupport.setText(whatsapp_support);
                    supportEmail.setText(support_email);
                    salesEmail.setText(sales_email);
                    // this.address is needed because the local address string shadows the field.
                    this.address.setText(address);

                    // youtube_link is optional in this reply; when it is absent, youtubeLink keeps
                    // its earlier value.
                    if (object.has("youtube_link")) {
                        youtubeLink = object.getString("youtube_link");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(typeSocial) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Links are read in order, so a missing key stops the sequence there: earlier
                    // links take their new values and later ones keep their old ones.
                    youtubeLink = object.getString("youtube_link");
                    facebookLink = object.getString("facebook_link");
                    telegramLink = object.getString("telegram_link");
                    instagramLink = object.getString("insta_link");
                    twitterLink = object.getString("twitter_link");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
