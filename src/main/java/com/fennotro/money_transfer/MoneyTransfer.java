/*
 * Shows the money-transfer home screen. It shows either a not-activated message or the full
 * dashboard, depending on whether the "DMT" service is enabled in HomeActivity's shared status
 * list. On the dashboard, onCreate binds the entry tiles and starts background requests, onResume
 * asks the DMT_HOME endpoint for data, and onResponse fills the slider carousel once and the
 * formatted wallet balance on each parsed response. populateFields downloads the member photo off
 * the main thread, and onResult toggles the fund transfer tile from the credit and debit flags.
 * The views these callbacks write are bound only on the activated path.
 */
package com.fennotro.money_transfer;

import click.AddMoneyListener;
import app.click.DmtChargesListener;
import app.click.FundTransferListener;
import click.MemberReportSearchListener;
import click.MemberSearchListener;
import click.MoneyTransferListener;
import click.TransactionHistoryListener;
import click.WalletSummaryListener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.i_2;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.SixBooleanListener;
import app.core.ViewUtils;

public class MoneyTransfer extends AppCompatActivity implements ResponseListener, ProfileListener, SixBooleanListener {

    public LinearLayout notActivatedLayout, moneyTransferLayout, transactionHistoryLayout, walletSummaryLayout,
            addMoneyLayout, myEarningLayout, disputeLayout, chargesLayout, fundTransferLayout;
    public ScrollView activatedLayout;
    public CarouselView carouselView;

    public TextView messageText, walletBalanceText, memberNameText;
    public ImageView photoView;

    /**
     * isActivated gates the request in onResume. isFirstLoad keeps the slider from being rebuilt
     * on every resume and turns false only after a response is fully parsed.
     */
    public Boolean isActivated = false, isFirstLoad = false;
    /**
     * Filled in by onResult; both stay false until that callback runs.
     */
    public Boolean creditEnabled = false, debitEnabled = false;

    public MoneyTransfer() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_1);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.banking);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Set before any request is sent, so the first fully parsed response builds the carousel.
        isFirstLoad = true;
        notActivatedLayout = findViewById(R.id.not_activated_layout);
        activatedLayout = findViewById(R.id.activated_layout);

        // This check also fixes isActivated, which decides whether onResume sends requests for the
        // life of this activity.
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
            isActivated = true;

            notActivatedLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);

            walletBalanceText = findViewById(R.id.tvDMTWalletBalance);
            carouselView = findViewById(R.id.carouselView);
            moneyTransferLayout = findViewById(R.id.dmt_money_transfer);
            transactionHistoryLayout = findViewById(R.id.dmt_transaction_history);
            walletSummaryLayout = findViewById(R.id.dmt_wallet_summary);
            addMoneyLayout = findViewById(R.id.add_money_layout);
            myEarningLayout = findViewById(R.id.dmt_my_earning);
            disputeLayout = findViewById(R.id.dmt_dispute);
            memberNameText = findViewById(R.id.tvMemberName);
            photoView = findViewById(R.id.ivPhoto);
            chargesLayout = findViewById(R.id.dmt_charges);
            fundTransferLayout = findViewById(R.id.dmt_fund_transfer);

            // Nothing in this class makes the charges tile visible again, though it still gets a
            // click listener below.
            chargesLayout.setVisibility(View.GONE);

            // Member ids starting with "DT" or "MD" keep the fund transfer tile and run the i_2
            // flow; any other id hides the tile here.
            if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")) {
                new i_2(this, this, this, 6).startFlow();
            } else {
                fundTransferLayout.setVisibility(View.GONE);
            }

            // The profile fetch calls populateFields, which needs memberNameText and photoView.
            // Those are bound only in this activated branch.
            new OperatorListRequest(this, this, this, false, 6).fetch();

            moneyTransferLayout.setOnClickListener(new MoneyTransferListener(this));
            transactionHistoryLayout.setOnClickListener(new TransactionHistoryListener(this));
            walletSummaryLayout.setOnClickListener(new WalletSummaryListener(this));
            addMoneyLayout.setOnClickListener(new AddMoneyListener(this));
            myEarningLayout.setOnClickListener(new MemberReportSearchListener(this));
            disputeLayout.setOnClickListener(new MemberSearchListener(this));
            chargesLayout.setOnClickListener(new DmtChargesListener(this));
            fundTransferLayout.setOnClickListener(new FundTransferListener(this));

            ViewUtils.prepareViews(moneyTransferLayout, transactionHistoryLayout, walletSummaryLayout, addMoneyLayout, myEarningLayout, disputeLayout, chargesLayout, fundTransferLayout);
        } else {
            isActivated = false;

            notActivatedLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);

            messageText = findViewById(R.id.tvMessage);
            // The app name is formatted into the placeholder of the not-activated message
            // resource.
            String message = String.format(getResources().getString(R.string.money_transfer_not_activated), getResources().getString(R.string.app_name));
            messageText.setText(message);
        }
    }

    @Override
    public final void populateFields() {
        memberNameText.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
        // A blank or whitespace-only photo file name skips the download and leaves the image view
        // as laid out.
        if (!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            new PhotoLoadTask().execute(new String[]{AppConstants.PHOTO_URL + AppHelper.currentUser.getPhoto_file()});
        }
    }

    /**
     * Downloads and decodes one image URL on a background thread, then sets it on photoView on the
     * main thread. Any exception is caught and yields a null bitmap, which is passed straight to
     * setImageBitmap.
     */
    public final class PhotoLoadTask extends AsyncTask {
        @Override
        public final Object doInBackground(Object[] objects) {
            // The task is started with a one-element String array, so index 0 is the full URL
            // built from PHOTO_URL and the file name.
            String urlString = ((String[]) objects)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlString);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onResult(Boolean moneyTransferActive, Boolean walletSummaryActive, Boolean transactionHistoryActive, Boolean myEarningActive, Boolean creditEnabled, Boolean debitEnabled) {
        // Both flags are stored for FundTransferListener. The fund transfer entry shows if either
        // one is true.
        this.creditEnabled = creditEnabled;
        this.debitEnabled = debitEnabled;
        // Either flag being true shows the tile, and both false hides it, even for ids that passed
        // the prefix check in onCreate.
        if (this.creditEnabled || this.debitEnabled) {
            fundTransferLayout.setVisibility(View.VISIBLE);
        } else {
            fundTransferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same download-and-decode steps as PhotoLoadTask, but the target view is passed in per
     * instance so each carousel page gets its own image.
     */
    public final class SliderImageTask extends AsyncTask {
        public ImageView imageView;
        public SliderImageTask(ImageView imageView) {
            this.imageView = imageView;
        }
        @Override
        public final Object doInBackground(Object[] objects) {
            String urlString = ((String[]) objects)[0];

            Bitmap bitmap = null;
            try {
                URL url = new URL(urlString);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            this.imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public final void onResponse(String response, boolean status) {
        // The body runs only when status is false; with status true the response is ignored.
        if (!status) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // If the "slider" array is missing, getJSONArray throws into the outer catch. The
                // balance is then not updated and isFirstLoad stays true, so the next resume
                // builds the slider again.
                if (isFirstLoad) {
                    // Slider Images
                    JSONArray jsonArray = jsonObject.getJSONArray("slider");

                    ArrayList<String> sliderImages = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        sliderImages.add(jsonObj.getString("slider_image"));
                    }

                    // An empty array skips setSize, the page listener and show, leaving the
                    // carousel as laid out.
                    if (sliderImages.size() > 0) {
                        carouselView.setSize(sliderImages.size());
                        // The listener runs whenever the carousel binds a page and starts a fresh
                        // download for that position, so a page bound again is fetched again.
                        carouselView.setCarouselViewListener((view, position) -> {
                            ImageView sliderImage = view.findViewById(R.id.slider_image);
                            new SliderImageTask(sliderImage).execute(new String[]{AppConstants.SLIDER_URL + sliderImages.get(position)});
                        });
                        carouselView.show();
                    }
                }

                // Wallet Balance
                String dmt_balance = jsonObject.getString("dmt_balance");

                BigDecimal given_bal;
                try {
                    // Text that is not a valid number falls back to zero instead of abandoning the
                    // update.
                    given_bal = new BigDecimal(dmt_balance);
                } catch (Exception e_bal) {
                    given_bal = new BigDecimal(0);
                }

                // Rounds HALF_UP to two places: "1234.5" shows as ₹ 1234.50, "12.345" as ₹ 12.35,
                // and "abc" as ₹ 0.00 through the fallback above.
                String DMTBalanceString = "\u20B9 " + given_bal.setScale(2, RoundingMode.HALF_UP);
                walletBalanceText.setText(DMTBalanceString);

                // Reached only if every step above succeeded, so a failed parse leaves the slider
                // to be built on a later response.
                isFirstLoad = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so the restored list serves later reads of the shared
        // statuses, not the activation check in onCreate.
        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The not-activated screen sends no request; walletBalanceText, which onResponse writes,
        // is never bound in that branch.
        if (isActivated) {
            new ApiRequest(this, this, ApiUrls.DMT_HOME, new HashMap<>(), this, false).send();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the shared status list so onRestoreInstanceState can put it back when the activity
        // is recreated.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The Up arrow behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
