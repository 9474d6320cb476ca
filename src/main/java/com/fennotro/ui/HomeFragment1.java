/*
 * Drives a dashboard screen. Each resume fetches the wallet balance, and on the first pass after
 * the view is created the balance reply starts a customer details request, whose reply then starts
 * a dashboard totals request. Together these fill the profile text, a news ticker, an optional
 * popup image, a service icon grid, a slider and recharge totals. Service on/off flags from the
 * profile reply are rebuilt into HomeActivity.serviceStatuses, which the grid builder and the
 * banking and settlement tap handlers read later. The add money, settlement and banking taps open
 * dialogs or other screens, and the context field, set on attach and cleared on detach, guards
 * callbacks that arrive after the fragment has left.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import app.core.ActivationStatusRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crash.CrashReporter;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.RequestType;
import app.core.IdLabel;
import app.core.LoginOutcomeCallback;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.SettlementType;
import app.core.ViewUtils;

import payment.PaymentMenuListener;

import app.store.HtmlImageGetter;

/**
 * Home dashboard screen. Every API reply arrives through onResponse, and requestState says
 * which request that reply belongs to. Only one request is tracked at a time, so starting a new
 * request before the last reply arrives makes that reply get read as the new kind.
 */
public class HomeFragment1 extends Fragment implements ResponseListener, ProfileListener, LoginOutcomeCallback, PaymentMenuListener {

    /**
     * Tap targets looked up in onCreateView for add money, AePS settlement and the QR screen.
     */
    public LinearLayout addMoneyLayout, aepsSettlementLayout, qrLayout;
    /**
     * walletBalance is filled by the balance reply, the name, mobile and email fields by the
     * profile reply, and the four totals by the dashboard reply.
     */
    public TextView walletBalance, memberName, mobileNumber, email, newsText, successTotal, earning, failedTotal, pendingTotal;
    public ImageView photo;
    public GridLayout servicesGrid;
    /**
     * Kind of the last request sent, matched against the state constants in onResponse. Its
     * starting value of 0 matches none of them, so a reply read with it changes nothing.
     */
    public Integer requestState = 0;
    /**
     * Each constant tags one kind of request. They are Integer objects, so onResponse compares
     * them with compareTo. Using == would compare boxed references, not values.
     */
    public final Integer stateProfile = 1, stateBalance = 2, statePan = 3, stateInsurance = 4, stateRechargeReport = 5, stateSettlement = 6,
            stateAepsRegister = 7, stateUpiSettings = 8;
    /**
     * True from view creation until the profile reply has been handled. While it is true, each
     * balance reply goes on to request the profile; once it is false, a resume only refreshes the
     * balance.
     */
    public Boolean loading = false;
    /**
     * Placeholder shown while the profile request is in flight; the services grid is hidden
     * meanwhile and the two swap back when the profile reply arrives.
     */
    public ShimmerFrameLayout shimmerView;
    /**
     * Banking card, hidden when the view is built and shown by loadServices when a matching
     * service flag is on.
     */
    public CardView cvBanking;
    /**
     * News items from the last profile reply, handed whole to NewsList when the ticker is tapped;
     * empty until that reply arrives.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * Slider that is filled only when the profile reply lists at least one slider image.
     */
    public CarouselView carouselView;
    /**
     * Set on attach and cleared on detach. Async callbacks check it for null so they neither touch
     * views nor call requireContext, which throws once the fragment is detached.
     */
    public Context context;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The host must be HomeActivity; any other host makes the cast to it throw
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity)getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it here is what makes the null checks in onResponse, onLoginOutcome,
        // showPaymentMenu and the image tasks skip replies that land after detach.
        context = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned root to the container
        // itself.
        View root = inflater.inflate(R.layout.fragment_home1, container, false);
        // Marks a fresh view so the first balance reply after onResume goes on to fetch the
        // profile.
        loading = true;

        photo = root.findViewById(R.id.ivPhoto);
        walletBalance = root.findViewById(R.id.tvWalletBalance);
        memberName = root.findViewById(R.id.tvMemberName);
        mobileNumber = root.findViewById(R.id.tvMobileNumber);
        email = root.findViewById(R.id.tvEmail);
        addMoneyLayout = root.findViewById(R.id.add_money_layout);
        aepsSettlementLayout = root.findViewById(R.id.aeps_settlement_layout);
        servicesGrid = root.findViewById(R.id.gvServices);
        shimmerView = root.findViewById(R.id.shimmer_view);
        successTotal = root.findViewById(R.id.tvSuccess);
        earning = root.findViewById(R.id.tvEarning);
        pendingTotal = root.findViewById(R.id.tvPending);
        failedTotal = root.findViewById(R.id.tvFailed);
        RoundRectView newsView = root.findViewById(R.id.newsView);
        newsText = root.findViewById(R.id.tvNews);
        LinearLayout bannerLayout = root.findViewById(R.id.bannerLayout);
        cvBanking = root.findViewById(R.id.cvBanking);
        carouselView = root.findViewById(R.id.carouselView);
        qrLayout = root.findViewById(R.id.qr_layout);

        // Starts hidden; loadServices shows it once the stored flags have Money Transfer or AEPS
        // switched on.
        cvBanking.setVisibility(View.GONE);

        // The last argument goes to ApiRequest unchanged. The payment options reply comes back
        // through showPaymentMenu.
        addMoneyLayout.setOnClickListener(v -> new ApiRequest(requireContext(), requireActivity(), ApiUrls.addMoneyUrl, new HashMap<>(), HomeFragment1.this, true).send());

        // requestState is set before sending so the reply is read by the settlement branch of
        // onResponse, which opens either the settlement menu or the registration prompt.
        aepsSettlementLayout.setOnClickListener(v -> {
            // Reads the AePS entry that the profile reply built from its aeps_status field.
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                requestState = stateSettlement;
                HashMap<String, String> data = new HashMap<>();
                // The mobile number is passed through AppHelper.encryptString before it goes into
                // the request.
                data.put("mobile_number", AppHelper.encryptString(AppHelper.currentUser.getMobile()));

                new ApiRequest(requireContext(), requireActivity(), ApiUrls.aepsCheckUrl, data, HomeFragment1.this, true).send();
            } else {
                AppHelper.showToast(requireContext(), getResources().getString(R.string.service_not_active));
            }
        });

        // The ticker tap hands over the whole list of news panels, not just the joined text shown
        // in the ticker.
        newsText.setOnClickListener(view -> {
            Intent newsIntent = new Intent(requireContext(), NewsList.class);
            newsIntent.putExtra("NewsList", newsPanels);
            startActivity(newsIntent);
        });

        // A TextView ellipsized as a marquee only scrolls while it is selected, so this sets the
        // ticker moving when the layout uses marquee.
        newsText.setSelected(true);

        cvBanking.setOnClickListener(v -> {
            // If either service is on, this opens the banking screen directly. Otherwise ActivationStatusRequest
            // runs, and its result arrives through onLoginOutcome.
            if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                startActivity(new Intent(requireContext(), MoneyTransferAEPSNew.class));
            } else {
                HashMap<String, String> data = new HashMap<>();
                new ActivationStatusRequest(requireContext(), requireActivity(), data, HomeFragment1.this).execute();
            }
        });

        qrLayout.setOnClickListener(v -> {
            Intent qr = new Intent(requireContext(), QRActivity.class);
            startActivity(qr);
        });

        ViewUtils.applyClickEffect(addMoneyLayout, aepsSettlementLayout, newsText, cvBanking, qrLayout);

        return root;
    }

    /**
     * Downloads the image at the first URL argument on a background thread and sets it on the
     * ImageView given to the constructor.
     */
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            String urlString = strings[0];
            Bitmap bitmap = null;
            try {
                // decodeStream returns null when the bytes are not a decodable image, and a bad
                // URL or network error lands in the catch; in both cases null goes on to
                // onPostExecute and is set on the view as is.
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urlString)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap logo) {
            super.onPostExecute(logo);

            // Skips the view update when the fragment detached while the download ran.
            if (context != null) {
                imageView.setImageBitmap(logo);
            }
        }
    }

    /**
     * Same download as ImageLoadTask, but the result always goes to the profile photo field, so no
     * view is passed in.
     */
    public final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... strings) {
            String urlString = strings[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urlString)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap logo) {
            super.onPostExecute(logo);

            if (context != null) {
                photo.setImageBitmap(logo);
            }
        }
    }

    /**
     * Downloads the popup image and shows it in a dialog that the back key and outside taps cannot
     * cancel; the close icon's clicks go to a PopupDismissListener built with the dialog.
     */
    public final class AlertImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public void onPostExecute(Bitmap logo) {
            super.onPostExecute(logo);

            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                // Inflated with no parent because the dialog supplies the container; layout
                // parameters on the XML root are therefore not applied.
                View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);

                ImageView closeButton = dialogView.findViewById(R.id.ivClose);
                ImageView image = dialogView.findViewById(R.id.imageView);

                image.setImageBitmap(logo);

                builder.setView(dialogView);
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog panel.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                closeButton.setOnClickListener(new PopupDismissListener(dialog));

                // Clearing HomeActivity.updateChecked stops the profile branch of onResponse from
                // starting this task again while the flag stays false. It is only cleared when the
                // dialog was actually shown.
                HomeActivity.updateChecked = false;
            }
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            String urlString = strings[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(urlString)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * ProfileListener callback. It starts the photo download when the current user has a non-blank
     * photo file name; a blank or whitespace-only name leaves the photo unchanged.
     */
    @Override
    public void populateFields() {
        if (context != null) {
            if (!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
                // The full address is AppConstants.IMAGE_URL followed by the stored file name.
                new PhotoLoadTask().execute(AppConstants.IMAGE_URL + AppHelper.currentUser.getPhoto_file());
            }
        }
    }

    /**
     * Builds the service grid from the flags in HomeActivity.serviceStatuses. Each enabled bill
     * service adds one icon and label in a fixed order, the list is padded to whole rows of four,
     * and each entry is inflated into a cell of servicesGrid. Cells are appended without removing
     * any already in the grid.
     */
    public final void loadServices() {
        ArrayList<IdLabel> list = new ArrayList<>();

        // An exception from any lookup stops further services from being added but keeps those
        // already in the list; the grid below is still built from them.
        try {
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                list.add(new IdLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }

            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                list.add(new IdLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }

            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                list.add(new IdLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }

            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                list.add(new IdLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                list.add(new IdLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }

            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                list.add(new IdLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            }

            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                list.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                list.add(new IdLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            // Either flag being on shows the banking card; this method only ever shows it and
            // never hides it.
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
                cvBanking.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The model holds the same list object, so the padding added next also lands in the list
        // built above.
        ServiceGridModel model = new ServiceGridModel(requireContext(), list);

        // Pad the grid with invisible cells so every row holds four items
        int remaining = model.services.size() % 4;
        // For example 6 services give 6 % 4 = 2, so 4 - 2 = 2 blanks are added for 8 cells in two
        // full rows; with 8 services the remainder is 0 and nothing is added.
        if (remaining != 0) {
            remaining = 4 - remaining;
            for (int i = 0; i < remaining; i++) {
                // Blank entries use id 0 and an empty label, which the loop below uses to hide
                // them.
                model.services.add(new IdLabel(0, ""));
            }
        }

        // With no enabled service the list stays empty after padding, since 0 % 4 is 0, so no
        // cells and no layout listener are added.
        if (model.services.size() > 0) {
            for (int i = 0; i < model.services.size(); i++) {
                // Each cell is inflated with no parent and takes its parameters from the
                // GridLayout when it is added.
                LayoutInflater li = LayoutInflater.from(model.context);
                View rowView = li.inflate(R.layout.service_view, null);

                ImageView icon = rowView.findViewById(R.id.imageView);
                TextView service = rowView.findViewById(R.id.tvService);

                IdLabel obj = model.services.get(i);

                icon.setImageResource(obj.id);
                service.setText(obj.name);

                // Invisible rather than gone, so a blank still takes up its cell and the last row
                // keeps the same spacing as the others.
                if (obj.id == 0) {
                    rowView.setVisibility(View.INVISIBLE);
                }

                // Every cell, blank ones included, gets a ServiceTypeClickListener built from the
                // model and that cell's item.
                rowView.setOnClickListener(new ServiceTypeClickListener(model, obj));
                ViewUtils.applyClickEffect(rowView);
                HomeFragment1.this.servicesGrid.addView(rowView);
            }

            // GridLayoutSizer is registered as a global layout listener with the model, so it runs
            // after the grid has been laid out and its size is known.
            ViewTreeObserver vtd = HomeFragment1.this.servicesGrid.getViewTreeObserver();
            vtd.addOnGlobalLayoutListener(new GridLayoutSizer(model));
        }
    }

    /**
     * Bundles the context and the service list handed to the cell click listeners and the layout
     * listener; homeFragment keeps a reference to the enclosing fragment.
     */
    public final class ServiceGridModel {
        public final HomeFragment1 homeFragment = HomeFragment1.this;
        public Context context;
        public ArrayList<IdLabel> services;

        public ServiceGridModel(final Context context, final ArrayList<IdLabel> services) {
            this.context = context;
            this.services = services;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume refreshes the balance; requestState is set first so the reply goes to the
        // balance branch.
        HashMap<String, String> data = new HashMap<>();
        requestState = stateBalance;

        new ApiRequest(requireContext(), requireActivity(), ApiUrls.balanceUrl, data, HomeFragment1.this, false).send();
    }

    /**
     * Single entry point for ApiRequest replies. A reply flagged as a network problem, or one
     * arriving after detach, is dropped without touching requestState or any view.
     */
    @Override
    public void onResponse(String response, boolean isNetworkProblem) {
        if (!isNetworkProblem) {
            if (context != null) {
                // Profile reply: rebuilds the user, the service flags, the news ticker, the popup
                // image, the grid and the slider, then starts the dashboard totals request.
                if (requestState.compareTo(stateProfile) == 0) {
                    // Swaps the placeholder back for the grid before parsing, so the grid shows
                    // even if parsing fails.
                    shimmerView.setVisibility(View.GONE);
                    servicesGrid.setVisibility(View.VISIBLE);

                    try {
                        // The list is replaced rather than appended to, so flags from an earlier
                        // reply do not pile up; if parsing fails partway, it holds only what was
                        // added before the failure.
                        HomeActivity.serviceStatuses = new ArrayList<>();

                        JSONObject object = new JSONObject(response);
                        // getJSONObject and getString throw JSONException on a missing key, which
                        // jumps to the catch and skips every later step of this block; the
                        // dashboard request after the catch still runs.
                        JSONObject customer_details = object.getJSONObject("customer_details");

                        User user = new User();
                        user.setFname(customer_details.getString("first_name"));
                        user.setLname(customer_details.getString("last_name"));
                        user.setId(customer_details.getString("customer_display_id"));
                        user.setMobile(customer_details.getString("mobile"));
                        user.setType(customer_details.getString("customer_type"));

                        // Unlike the fields above, email may be missing without ending the parse.
                        if (customer_details.has("email")) {
                            user.setEmail(customer_details.getString("email"));
                        }

                        // Stored globally; the settlement and registration handlers read the
                        // mobile and name from here later.
                        AppHelper.currentUser = user;

                        // Tags crash reports with the display id and the full name of the user
                        // just parsed.
                        CrashReporter.getInstance().setUserId(AppHelper.currentUser.getId());
                        CrashReporter.getInstance().setUserName(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
                        AppHelper.subscribeToTopic(AppHelper.getUserPrefix(AppHelper.currentUser));

                        memberName.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
                        mobileNumber.setText(AppHelper.currentUser.getMobile());
                        email.setText(AppHelper.currentUser.getEmail());

                        // A flag counts as on only when its string equals "1"; "0", "true" or any
                        // other value means off.
                        if (customer_details.has("money_transfer_status")) {
                            boolean dmtStatus = customer_details.getString("money_transfer_status").equals("1");
                            ServiceStatus objService = new ServiceStatus("DMT", dmtStatus);
                            HomeActivity.serviceStatuses.add(objService);
                        }

                        if (customer_details.has("aeps_status")) {
                            boolean aepsStatus = customer_details.getString("aeps_status").equals("1");
                            ServiceStatus objService = new ServiceStatus("AePS", aepsStatus);
                            HomeActivity.serviceStatuses.add(objService);
                        }

                        JSONArray notifications = object.getJSONArray("notifications");

                        String newsHtml = "";
                        String updateImage = "";

                        newsPanels = new ArrayList<>();

                        // Items of alert_type "1" become news panels; any other type overwrites
                        // updateImage, so with several such items the last one wins.
                        for (int i = 0; i < notifications.length(); i++) {
                            JSONObject notification = notifications.getJSONObject(i);
                            if (notification.getString("alert_type").equals("1")) {
                                NewsPanel newsPanel = new NewsPanel();
                                newsPanel.setNews(notification.getString("html_code"));
                                newsPanels.add(newsPanel);
                            } else {
                                updateImage = notification.getString("html_code");
                            }
                        }

                        AppHelper.newsPanels = newsPanels;

                        // Joins the news with five tab characters between items and none at the
                        // ends: items a and b give a, five tabs, b.
                        for (int i = 0; i < AppHelper.newsPanels.size(); i++) {
                            if (!newsHtml.equals("")) {
                                newsHtml += "\t\t\t\t\t";
                            }
                            newsHtml += AppHelper.newsPanels.get(i).getNews();
                        }

                        // The ImageGetter resolves img tags in the news HTML into drawables for
                        // newsText.
                        HtmlImageGetter imageGetter = new HtmlImageGetter(requireContext(), newsText);
                        // The flag-taking form of Html.fromHtml exists only from API 24 (N); older
                        // devices use the two-argument form.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newsText.setText(Html.fromHtml(newsHtml, Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
                        } else {
                            newsText.setText(Html.fromHtml(newsHtml, imageGetter, null));
                        }

                        // The popup is only considered while HomeActivity.updateChecked is true.
                        // If image_pref holds show_image, the image shows only when that value is
                        // true; if the key was never written it shows by default. In both cases an
                        // image name is required.
                        if (HomeActivity.updateChecked) {
                            SharedPreferences sharedPreferences = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                            if (sharedPreferences.contains("show_image")) {
                                Boolean isShow = sharedPreferences.getBoolean("show_image", false);
                                if (isShow && !updateImage.equals("")) {
                                    String imageUrl = AppConstants.IMAGE_URL + updateImage;
                                    new AlertImageTask().execute(imageUrl);
                                }
                            } else {
                                if (!updateImage.equals("")) {
                                    String imageUrl = AppConstants.IMAGE_URL + updateImage;
                                    new AlertImageTask().execute(imageUrl);
                                }
                            }
                        }

                        // These flags are added after the DMT and AePS entries; loadServices looks
                        // them up by the service names sent here.
                        JSONArray services = object.getJSONArray("services");

                        for (int i = 0; i < services.length(); i++) {
                            JSONObject item = services.getJSONObject(i);

                            String serviceName = item.getString("service");
                            boolean serviceStatus = item.getString("status").equals("1");
                            ServiceStatus objService = new ServiceStatus(serviceName, serviceStatus);
                            HomeActivity.serviceStatuses.add(objService);
                        }

                        // Runs before the Refer & Earn entry is added, so the grid is built
                        // without it.
                        loadServices();

                        // A missing refer_earn object throws here, after the grid is already
                        // built, and skips the slider setup.
                        boolean referEarnServiceStatus = object.getJSONObject("refer_earn").getString("status").equals("1");
                        ServiceStatus objService = new ServiceStatus("Refer & Earn", referEarnServiceStatus);
                        HomeActivity.serviceStatuses.add(objService);

                        JSONArray sliderImages = object.getJSONArray("sliders");
                        ArrayList<String> list = new ArrayList<>();

                        for (int i = 0; i < sliderImages.length(); i++) {
                            JSONObject image = sliderImages.getJSONObject(i);
                            String imageURL = image.getString("slider_image");
                            list.add(imageURL);
                        }

                        // With no slider images the carousel is left as it was.
                        if (list.size() > 0) {
                            carouselView.setSize(list.size());
                            carouselView.setCarouselViewListener(new FragmentSliderBinder(this, list));
                            carouselView.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Set after the try so the dashboard request goes out even when parsing
                    // failed; its reply is read by the recharge report branch.
                    requestState = stateRechargeReport;

                    HashMap<String, String> map = new HashMap<>();
                    new ApiRequest(requireContext(), requireActivity(), ApiUrls.dashboardUrl, map, HomeFragment1.this, false).send();

                    // Sent straight after the dashboard request with this fragment as listener,
                    // without changing requestState.
                    new OperatorListRequest(requireContext(), requireActivity(), this, false, 6).fetch();

                    // Cleared even after a parse failure, so later resumes only refresh the
                    // balance.
                    loading = false;
                } else if (requestState.compareTo(stateBalance) == 0) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String balance = object.getString("balance");
                        BigDecimal bal;
                        try {
                            // A balance that is not a number shows as 0.00 instead of failing; for
                            // example "12.345" becomes 12.35 with HALF_UP and "abc" becomes 0.00.
                            bal = new BigDecimal(balance);
                        } catch (Exception e) {
                            bal = BigDecimal.ZERO;
                        }

                        balance = bal.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        walletBalance.setText(balance);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // On the first pass this chains the profile request, giving the order balance,
                    // then profile, then dashboard. A JSON error in the balance parse above still
                    // lets this run.
                    if (loading) {
                        HashMap<String, String> map = new HashMap<>();
                        // Set before the send so the profile reply reaches the profile branch.
                        requestState = stateProfile;

                        shimmerView.setVisibility(View.VISIBLE);
                        servicesGrid.setVisibility(View.GONE);

                        new ApiRequest(requireContext(), requireActivity(), ApiUrls.customerDetailsUrl, map, HomeFragment1.this, false).send();
                    }
                } else if (requestState.compareTo(statePan) == 0) {
                    // Opens the URL in the "pan" field with whatever app handles ACTION_VIEW for
                    // it; a missing field or no matching app is caught below.
                    try {
                        JSONObject object = new JSONObject(response);
                        String pan = object.getString("pan");

                        Uri uri = Uri.parse(pan);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestState.compareTo(stateInsurance) == 0) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String insurance = object.getString("insurance");

                        Uri uri = Uri.parse(insurance);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestState.compareTo(stateRechargeReport) == 0) {
                    try {
                        // Each of the three blocks shows "rupee amount (count)". Non-numeric
                        // values fall back to zero, and a missing block throws, leaving earlier
                        // totals set and skipping the rest.
                        JSONObject json = new JSONObject(response);

                        JSONObject success = json.getJSONObject("success_recharge");
                        String successCount = success.getString("count");
                        String successAmount = success.getString("total");

                        BigDecimal successCnt, successAmnt;
                        try {
                            successCnt = new BigDecimal(successCount);
                        } catch (Exception e) {
                            successCnt = BigDecimal.ZERO;
                        }

                        try {
                            successAmnt = new BigDecimal(successAmount);
                        } catch (Exception e) {
                            successAmnt = BigDecimal.ZERO;
                        }

                        // Amounts are rounded to two places and then trailing zeros are stripped:
                        // total "150.50" with count "3" shows as 150.5 (3), and "200.00" shows as
                        // 200, since toPlainString avoids the 2E+2 form.
                        successTotal.setText(getResources().getString(R.string.rupee) + " " + successAmnt.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + successCnt.stripTrailingZeros().toPlainString() + ")");

                        JSONObject failed = json.getJSONObject("failed_recharge");
                        String failedCount = failed.getString("count");
                        String failedAmount = failed.getString("total");

                        BigDecimal failedCnt, failedAmnt;
                        try {
                            failedCnt = new BigDecimal(failedCount);
                        } catch (Exception e) {
                            failedCnt = BigDecimal.ZERO;
                        }

                        try {
                            failedAmnt = new BigDecimal(failedAmount);
                        } catch (Exception e) {
                            failedAmnt = BigDecimal.ZERO;
                        }

                        failedTotal.setText(getResources().getString(R.string.rupee) + " " + failedAmnt.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + failedCnt.stripTrailingZeros().toPlainString() + ")");

                        JSONObject pending = json.getJSONObject("pending_recharge");
                        String pendingCount = pending.getString("count");
                        String pendingAmount = pending.getString("total");

                        BigDecimal pendingCnt, pendingAmnt;
                        try {
                            pendingCnt = new BigDecimal(pendingCount);
                        } catch (Exception e) {
                            pendingCnt = BigDecimal.ZERO;
                        }

                        try {
                            pendingAmnt = new BigDecimal(pendingAmount);
                        } catch (Exception e) {
                            pendingAmnt = BigDecimal.ZERO;
                        }

                        pendingTotal.setText(getResources().getString(R.string.rupee) + " " + pendingAmnt.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " (" + pendingCnt.stripTrailingZeros().toPlainString() + ")");

                        // Commission shows the rounded amount alone, with no count.
                        JSONObject comm = json.getJSONObject("commission");
                        String commission = comm.getString("total");

                        BigDecimal commAmnt;
                        try {
                            commAmnt = new BigDecimal(commission);
                        } catch (Exception e) {
                            commAmnt = BigDecimal.ZERO;
                        }

                        earning.setText(getResources().getString(R.string.rupee) + " " + commAmnt.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestState.compareTo(stateSettlement) == 0) {
                    try {
                        // The reply is compared as a raw string: exactly "1" opens the settlement
                        // menu, and anything else, JSON included, opens the registration prompt.
                        if (response.equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                            View parent = LayoutInflater.from(requireContext()).inflate(R.layout.settlement_menu, null);
                            RoundRectView recharge_layout = parent.findViewById(R.id.recharge_layout);
                            RoundRectView dmt_layout = parent.findViewById(R.id.dmt_layout);
                            RoundRectView bank_layout = parent.findViewById(R.id.bank_layout);

                            // The DMT option is hidden, though its click handler is still attached
                            // below.
                            dmt_layout.setVisibility(View.GONE);

                            builder.setView(parent);

                            AlertDialog dialog = builder.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();

                            // Each menu option dismisses the dialog before starting its screen;
                            // the recharge and DMT options open SettlementTransfer with their own
                            // SettlementType extra.
                            recharge_layout.setOnClickListener(v -> {
                                dialog.dismiss();

                                Intent intent = new Intent(requireContext(), SettlementTransfer.class);
                                intent.putExtra("SettlementType", SettlementType.Recharge);
                                startActivity(intent);
                            });

                            dmt_layout.setOnClickListener(v -> {
                                dialog.dismiss();

                                Intent intent = new Intent(requireContext(), SettlementTransfer.class);
                                intent.putExtra("SettlementType", SettlementType.DMT);
                                startActivity(intent);
                            });

                            bank_layout.setOnClickListener(v -> {
                                dialog.dismiss();

                                startActivity(new Intent(requireContext(), AEPSBeneficiaries.class));
                            });

                            ViewUtils.applyClickEffect(recharge_layout, dmt_layout, bank_layout);

                        } else {
                            // This prompt keeps the default dialog background and can be cancelled
                            // with the back key, unlike the menu above.
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                            View parent = LayoutInflater.from(requireContext()).inflate(R.layout.aeps_settlement_status, null);

                            Button register = parent.findViewById(R.id.btnRegister);

                            builder.setView(parent);

                            AlertDialog dialog = builder.create();
                            dialog.show();

                            // Register sets requestState to the register kind before sending, so
                            // the reply lands in the register branch; the name is first and last
                            // name joined by a space and encrypted like the mobile.
                            register.setOnClickListener(v -> {
                                dialog.dismiss();

                                requestState = stateAepsRegister;
                                HashMap<String, String> data = new HashMap<>();
                                data.put("mobile_number", AppHelper.encryptString(AppHelper.currentUser.getMobile()));
                                data.put("name", AppHelper.encryptString(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname()));

                                new ApiRequest(requireContext(), requireActivity(), ApiUrls.aepsRegisterUrl, data, HomeFragment1.this, true).send();
                            });

                            ViewUtils.applyClickEffect(register);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestState.compareTo(stateAepsRegister) == 0) {
                    try {
                        // The server message is always toasted; only status "1" also opens the
                        // beneficiary screen.
                        JSONObject object = new JSONObject(response);

                        String status = object.getString("status");
                        String message = object.getString("message");

                        AppHelper.showToast(requireContext(), message);

                        if (status.equals("1")) {
                            startActivity(new Intent(requireContext(), AEPSBeneficiaries.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestState.compareTo(stateUpiSettings) == 0) {
                    // Hands the raw reply text to showPaymentOptions, which parses it itself.
                    showPaymentOptions(response);
                }
            }
        }
    }

    /**
     * Result of ActivationStatusRequest. With any flag true it opens MoneyTransferRequest with the
     * first true flag in DMT, AEPS, MATM order, so aeps and matm both true give RequestType.AEPS;
     * with all false it opens the instructions screen.
     */
    @Override
    public void onLoginOutcome(boolean dmtStatus, boolean aepsStatus, boolean matmStatus) {
        if (context != null) {
            Intent intent;
            if (dmtStatus || aepsStatus || matmStatus) {
                // The starting 0 is always replaced, since this branch is entered only when at
                // least one flag is true.
                Integer requestType = 0;
                if (dmtStatus) {
                    requestType = RequestType.DMT;
                } else if (aepsStatus) {
                    requestType = RequestType.AEPS;
                } else if (matmStatus) {
                    requestType = RequestType.MATM;
                }
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                // Passes on the money-transfer reply marker (ResponseStatus.MONEY_TRANSFER_RESPONSE)
                // whenever any flag is true.
                intent.putExtra("Response", ResponseStatus.MONEY_TRANSFER_RESPONSE.toString());
                intent.putExtra("RequestType", requestType);
            } else {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Only the UPI and UPI app flags and the four messages reach the dialog; the other flags are
     * passed as false, and the last two arguments are not used.
     */
    @Override
    public void showPaymentMenu(Boolean upi_status, Boolean upi_app_status, Boolean bank_status, Boolean icici_status, Boolean payment_gateway_status, Boolean payment_request_status, String upi_msg, String upi_app_msg, String payment_gateway_msg, String icici_msg, Boolean payment_request_status_request1, String payment_gateway_msg_request1) {
        if (context != null) {
            showAddMoneyDialog(upi_status, upi_app_status, false, false, false, false, upi_msg, upi_app_msg, payment_gateway_msg, icici_msg);
        }
    }

    /**
     * Builds the add money dialog. The UPI and UPI app rows follow their flags, the gateway, ICICI
     * and collect rows are always hidden, and the bank row keeps the visibility set in the layout.
     */
    public final void showAddMoneyDialog(Boolean upi_status, Boolean upi_app_status, Boolean bank_status, Boolean icici_status, Boolean payment_gateway_status, Boolean payment_request_status, String upi_msg, String upi_app_msg, String payment_gateway_msg, String icici_msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View parent = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);

        RoundRectView upi_layout = parent.findViewById(R.id.upi_layout);
        RoundRectView bank_layout = parent.findViewById(R.id.bank_layout);
        RoundRectView upi_apps_layout = parent.findViewById(R.id.upi_apps_layout);
        RoundRectView payment_gateway_layout = parent.findViewById(R.id.payment_gateway_layout);
        RoundRectView icici_layout = parent.findViewById(R.id.icici_layout);
        RoundRectView collect_pay_request_layout = parent.findViewById(R.id.collect_pay_request_layout);

        TextView tvUPIMsg = parent.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = parent.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = parent.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = parent.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = parent.findViewById(R.id.tvICICIMsg);

        tvUPIMsg.setText(upi_msg);
        tvUPIAppMsg.setText(upi_app_msg);
        tvPaymentGatewayMsg.setText(payment_gateway_msg);
        tvICICIMsg.setText(icici_msg);

        if (upi_status) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        if (upi_app_status) {
            upi_apps_layout.setVisibility(View.VISIBLE);
        } else {
            upi_apps_layout.setVisibility(View.GONE);
        }

        payment_gateway_layout.setVisibility(View.GONE);
        icici_layout.setVisibility(View.GONE);
        collect_pay_request_layout.setVisibility(View.GONE);

        builder.setView(parent);

        AlertDialog dialog = builder.create();
        // A transparent window background lets the rounded rows show without the default dialog
        // panel.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Each row dismisses the dialog first and then starts its screen, so the dialog does not
        // stay behind the new activity.
        upi_layout.setOnClickListener(v -> {
            dialog.dismiss();

            Intent intent = new Intent(requireContext(), AddMoney.class);
            startActivity(intent);
        });

        bank_layout.setOnClickListener(v -> {
            dialog.dismiss();

            Intent intent = new Intent(requireContext(), FundRequest.class);
            startActivity(intent);
        });

        upi_apps_layout.setOnClickListener(v -> {
            dialog.dismiss();

            Intent intent = new Intent(requireContext(), SelectUPIApp.class);
            startActivity(intent);
        });

        payment_gateway_layout.setOnClickListener(v -> {
            dialog.dismiss();

            Intent intent = new Intent(requireContext(), AddMoneyPG.class);
            startActivity(intent);
        });

        icici_layout.setOnClickListener(v -> {
            dialog.dismiss();

            Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
            startActivity(intent);
        });

        collect_pay_request_layout.setOnClickListener(v -> {
            dialog.dismiss();

            Intent intent = new Intent(requireContext(), CollectPayRequest.class);
            startActivity(intent);
        });

        ViewUtils.applyClickEffect(upi_layout, bank_layout, upi_apps_layout, payment_gateway_layout, icici_layout, collect_pay_request_layout);

    }


    /**
     * Parses a payment settings reply and shows the second add money dialog. Every key read below
     * must be present, or JSONException skips the whole dialog and nothing is shown.
     */
    public final void showPaymentOptions(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

            JSONObject object = new JSONObject(response);

            Boolean upi_status = object.getString("upi").equals("1");
            Boolean upi_app_status = object.getString("upi_apps").equals("1");
            String upi_msg = object.getString("upi_msg");
            String upi_app_msg = object.getString("upi_app_msg");

            // Status strings count as on only when they equal "1".
            Boolean merchant_status = object.getString("pgw_status").equals("1");
            Boolean net_banking_status = object.getString("pgw_netbanking").equals("1");
            Boolean upi_status1 = object.getString("pgw_upi").equals("1");
            Boolean debit_card_status = object.getString("pgw_debit_card").equals("1");
            Boolean credit_card_status = object.getString("pgw_credit_card").equals("1");
            Boolean wallet_status = object.getString("pgw_wallet").equals("1");
            String merchant_msg = object.getString("pgw_msg");
            String credit_card_msg = object.getString("pg_cc_message");
            String debit_card_msg = object.getString("pg_dc_message");
            String net_banking_msg = object.getString("pg_nb_message");
            String upi_msg1 = object.getString("pg_upi_message");
            String wallet_msg = object.getString("pg_wallet_message");

            View parent = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upi_layout = parent.findViewById(R.id.upi_layout);
            RoundRectView bank_layout = parent.findViewById(R.id.bank_layout);
            RoundRectView upi_apps_layout = parent.findViewById(R.id.upi_apps_layout);
            RoundRectView icici_layout = parent.findViewById(R.id.icici_layout);
            RoundRectView collect_pay_request_layout = parent.findViewById(R.id.collect_pay_request_layout);

            RoundRectView pg_upi_layout = parent.findViewById(R.id.pg_upi_layout);
            RoundRectView pg_cc_layout = parent.findViewById(R.id.pg_cc_layout);
            RoundRectView pg_dc_layout = parent.findViewById(R.id.pg_dc_layout);
            RoundRectView pg_nb_layout = parent.findViewById(R.id.pg_nb_layout);
            RoundRectView pg_wallet_layout = parent.findViewById(R.id.pg_wallet_layout);

            RoundRectView vpa_layout = parent.findViewById(R.id.vpa_layout);

            TextView tvUPIMsg = parent.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = parent.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = parent.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = parent.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = parent.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = parent.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = parent.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = parent.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = parent.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = parent.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upi_msg);
            tvUPIAppMsg.setText(upi_app_msg);
            tvPGUPIMsg.setText(upi_msg1);
            tvPGCCMsg.setText(credit_card_msg);
            tvPGDCMsg.setText(debit_card_msg);
            tvPGNBMsg.setText(net_banking_msg);
            tvPGWalletMsg.setText(wallet_msg);

            if (upi_status) {
                upi_layout.setVisibility(View.VISIBLE);
            } else {
                upi_layout.setVisibility(View.GONE);
            }

            if (upi_app_status) {
                upi_apps_layout.setVisibility(View.VISIBLE);
            } else {
                upi_apps_layout.setVisibility(View.GONE);
            }

            // ICICI and collect rows are always hidden in this dialog, whatever the reply says.
            icici_layout.setVisibility(View.GONE);
            collect_pay_request_layout.setVisibility(View.GONE);

            // With pgw_status off, all five gateway rows are hidden whatever their own flags say;
            // pgw_status "0" with pgw_upi "1" still hides the gateway UPI row.
            if (merchant_status) {
                if (upi_status1) {
                    pg_upi_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_upi_layout.setVisibility(View.GONE);
                }
                if (credit_card_status) {
                    pg_cc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_cc_layout.setVisibility(View.GONE);
                }
                if (debit_card_status) {
                    pg_dc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_dc_layout.setVisibility(View.GONE);
                }
                if (net_banking_status) {
                    pg_nb_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_nb_layout.setVisibility(View.GONE);
                }
                if (wallet_status) {
                    pg_wallet_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_wallet_layout.setVisibility(View.GONE);
                }
            } else {
                pg_upi_layout.setVisibility(View.GONE);
                pg_cc_layout.setVisibility(View.GONE);
                pg_dc_layout.setVisibility(View.GONE);
                pg_nb_layout.setVisibility(View.GONE);
                pg_wallet_layout.setVisibility(View.GONE);
            }

            // The VPA row is always hidden, though its click handler is still attached below.
            vpa_layout.setVisibility(View.GONE);

            builder.setView(parent);

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            upi_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoney.class);
                startActivity(intent);
            });

            bank_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), FundRequest.class);
                startActivity(intent);
            });

            upi_apps_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                startActivity(intent);
            });

            icici_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
                startActivity(intent);
            });

            collect_pay_request_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), CollectPayRequest.class);
                startActivity(intent);
            });

            // All five gateway rows open AddMoneyCashfree; only the boolean extra key differs,
            // naming the chosen method.
            pg_upi_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("upi",true);
                startActivity(intent);
            });

            pg_cc_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("credit_card",true);
                startActivity(intent);
            });

            pg_dc_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("debit_card",true);
                startActivity(intent);
            });

            pg_nb_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("netbanking",true);
                startActivity(intent);
            });

            pg_wallet_layout.setOnClickListener(v -> {
                dialog.dismiss();

                Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                intent.putExtra("wallet",true);
                startActivity(intent);
            });

            vpa_layout.setOnClickListener(v -> {
                dialog.dismiss();

                // Opens the VPA screen with a "vpa" extra attached.
                Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                intent.putExtra("vpa","");
                startActivity(intent);
            });

            ViewUtils.applyClickEffect(upi_layout, bank_layout, upi_apps_layout, icici_layout, collect_pay_request_layout, pg_upi_layout, pg_cc_layout, pg_dc_layout, pg_nb_layout, pg_wallet_layout, vpa_layout);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
