/*
 * Home-screen fragment that loads and shows the wallet balance, the member's profile, a news
 * ticker, a one-off alert image, a slider and the recharge and bill-payment tiles. Each onResume
 * sends a wallet-balance request. Its response, on the first load after the view is created, sends
 * the dashboard request. Both responses come back to the single onResponse, which tells them apart
 * by the shared currentState field. The dashboard response rebuilds the static service-status list
 * that populateServiceGrids and the banking tile read. The context field is set on attach and
 * cleared on detach, so callbacks that arrive after detach change nothing.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.fennotro.other_services.MyCommission;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoneyMenu;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;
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

import app.core.AppHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.DatePickerListener;
import app.core.IdLabel;
import app.core.LoginOutcomeCallback;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.RequestType;
import app.core.ViewUtils;
import app.store.HtmlImageGetter;

import payment.PaymentMenuListener;
import crash.CrashReporter;
import androidx.core.content.ContextCompat;
import labels.LabelUtils;

public class HomeFragmentNew extends Fragment implements ResponseListener, ProfileListener, LoginOutcomeCallback, PaymentMenuListener, DatePickerListener {

    /**
     * Filled by ProfilePhotoTask once populateFields supplies a nonblank photo file name.
     */
    public ImageView photoView;
    public CarouselView carouselView;
    /**
     * Set in onAttach and cleared in onDetach. Every network and async callback checks it for null
     * before touching views, so a late response after detach is dropped.
     */
    public Context context = null;
    public TextView mobileNumberView, emailView, newsView;
    /**
     * Set true in each onCreateView and false after a dashboard response. The dashboard request is
     * therefore sent only after the first balance response of each view; later resumes refresh
     * only the balance.
     */
    public Boolean firstLoad = false;
    public RoundRectView addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, transactionReportLayout, myCommissionLayout;
    /**
     * Replaced on every dashboard response and passed whole to NewsList when the ticker is tapped.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    public TextView memberNameView;

    public static final int DEFAULT_INDEX = 0;

    public RelativeLayout bankingLayout;

    // Tells which request the next response belongs to
    public Integer currentState = DEFAULT_INDEX;
    /**
     * The two state values are compared with compareTo against currentState. They only need to
     * differ from each other and from DEFAULT_INDEX.
     */
    public final Integer stateDashboard = 1;
    public TextView walletBalanceView, lastMonthSaleView, thisMonthSaleView, todaysSaleView;
    public final Integer stateBalance = 2;
    public GridLayout rechargeGrid, billPaymentGrid;
    public RoundRectView rechargeView, billPaymentView;
    public ShimmerFrameLayout shimmerLayout, shimmerLayout2;

    /**
     * Downloads the member photo from the single URL passed to execute and puts it into photoView.
     * Callers must pass a String[] as the argument array, because doInBackground casts the raw
     * Object[] to String[]. Any failure in opening or decoding leaves the bitmap null, which
     * clears the image rather than keeping an old one.
     */
    public final class ProfilePhotoTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] strings) {
            String link = ((String[]) strings)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(link);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap bitmap = (Bitmap) o;
            // onPostExecute runs on the main thread, possibly after the fragment has detached. The
            // context check skips the view update in that case.
            if (context != null) {
                photoView.setImageBitmap(bitmap);
            }
        }
    }
    /**
     * Downloads the alert image and shows it in a non-cancelable dialog with a close button.
     * imageUrl holds the redirect link rather than the image address; the image address arrives as
     * the first execute argument. The dialog appears only if the fragment is still attached when
     * the download finishes.
     */
    public final class AlertImageTask extends AsyncTask {

        public final HomeFragmentNew homeFragment = HomeFragmentNew.this;
        public String imageUrl;

        public AlertImageTask(String url) {
            imageUrl = url;
        }

        @Override
        public Object doInBackground(Object[] strings) {
            String link = ((String[]) strings)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(link);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap bitmap = (Bitmap) o;

            // A failed download still opens the dialog, just with an empty image, because bitmap
            // may be null here.
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView close = view.findViewById(R.id.ivClose);
                ImageView image = view.findViewById(R.id.imageView);
                image.setImageBitmap(bitmap);
                builder.setView(view);
                builder.setCancelable(false);

                AlertDialog dialog = builder.create();
                // The transparent window background lets the rounded alert_image layout show
                // without the default dialog frame behind it.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // A redirect listener is attached only when a real link exists. An empty string or
                // the literal text "null" leaves the image inert, and only the close button
                // dismisses the dialog.
                if (!imageUrl.equals("") && !imageUrl.equals("null")) {
                    image.setOnClickListener(new UriOpenClickListener(this, dialog));
                }
                close.setOnClickListener(new CancelDialogListener(dialog));

                // Clears the static flag that onResponse checks before showing the alert. While it
                // stays false, later dashboard responses don't show the alert again.
                HomeActivity.updateChecked = false;
            }
        }
    }

    /**
     * Loads one image URL into the ImageView given at construction. It uses the same String[]
     * contract and null-on-failure behaviour as ProfilePhotoTask.
     */
    public final class ImageLoadTask extends AsyncTask {

        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] strings) {
            String link = ((String[]) strings)[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(link);
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap bitmap = (Bitmap) o;

            if (context != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    /**
     * Rebuilds both service grids from HomeActivity.serviceStatuses, so it must run after that
     * list has been refilled from the dashboard response. A tile is added for each enabled
     * service. The list is padded with blank cells to a multiple of four. Each cell is inflated
     * and wired to open its service screen. Once the grid is laid out, every cell is resized to an
     * equal share of it. A section with no entries at all is hidden. Any exception is caught and
     * printed, leaving whatever part was already built.
     */
    public void populateServiceGrids() {
        try {
            ArrayList<IdLabel> idLabelList;
            View item;
            TextView textView;
            RoundRectView roundRectView;
            ImageView imageView;

            // Recharge Service Grid
            idLabelList = new ArrayList<>();

            // Each check looks the service up by name in the shared status list, and the tile is
            // added only when that check returns true.
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                idLabelList.add(new IdLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }

            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                idLabelList.add(new IdLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }

            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                idLabelList.add(new IdLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }

            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                idLabelList.add(new IdLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }


            // Check if the total number of items is not a multiple of the column count
            int columnCount = 4;
            // Pads to full rows so every row has four cells. For example, 3 tiles give 3 % 4 = 3,
            // so 1 blank is added to make 4. 5 tiles give 5 % 4 = 1, so 3 blanks are added to make
            // 8. With 0 tiles, 0 % 4 = 0, so nothing is added and the section is hidden below.
            if (idLabelList.size() % columnCount != 0) {
                // Calculate the number of empty items needed
                int emptyItemsNeeded = columnCount - (idLabelList.size() % columnCount);

                // Add empty items to the list
                for (int i = 0; i < emptyItemsNeeded; i++) {
                    // A blank cell uses resource id 0 and an empty label. The loop below hides it
                    // by its id, and its click handler falls through to the final return.
                    IdLabel emptyItem = new IdLabel(0, "");
                    idLabelList.add(emptyItem);
                }
            }

            // Clears the tiles from any earlier dashboard response, since this method runs again
            // on each one.
            rechargeGrid.removeAllViews();
            if (idLabelList.size() > 0) {

                for (int i = 0; i < idLabelList.size(); i++) {
                    item = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);

                    imageView = item.findViewById(R.id.imageView);
                    textView = item.findViewById(R.id.textView);
                    roundRectView = item.findViewById(R.id.roundRectView);

                    IdLabel idLabel = idLabelList.get(i);
                    imageView.setImageResource(idLabel.id);
                    textView.setText(idLabel.name);
                    // Padding cells stay INVISIBLE rather than GONE, so they still take up their
                    // grid slot and keep the real tiles aligned.
                    if (idLabel.id == 0) {
                        roundRectView.setVisibility(View.INVISIBLE);
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // The target screen is chosen by comparing the tile's label with the
                            // resource strings. Service-specific extras are added through
                            // LabelUtils along with the fixed service number. Labels that match no
                            // branch, such as the blank padding, return without starting anything.
                            if (idLabel.name.equals(getResources().getString(R.string.prepaid))) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else if (idLabel.name.equals(getResources().getString(R.string.postpaid))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(2, intent, "ServiceID", "ServiceName", R.string.postpaid);
                            } else if (idLabel.name.equals(getResources().getString(R.string.dth))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(4, intent, "ServiceID", "ServiceName", R.string.dth);
                            } else if (idLabel.name.equals(getResources().getString(R.string.landline))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);
                            } else if (idLabel.name.equals(getResources().getString(R.string.new_dth_connection))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(26, intent, "ServiceID", "ServiceName", R.string.new_dth_connection);
                            } else {
                                return;
                            }

                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyClickEffect(item);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    // A weight of 1 on an undefined column lets GridLayout place the cells in
                    // order and share the row width evenly before the explicit sizing below.
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    rechargeGrid.addView(item, layoutParams);
                }

                // Add a OnGlobalLayoutListener to ensure that the GridLayout has been measured
                rechargeGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int gridWidth = rechargeGrid.getWidth();
                        final int gridHeight = rechargeGrid.getHeight();

                        final int columnCount = rechargeGrid.getColumnCount();
                        final int rowCount = rechargeGrid.getRowCount();

                        // Integer division splits the measured grid evenly. For example, a
                        // 400-pixel-wide grid with 4 columns gives 100 per cell, set to 90 plus
                        // 5-pixel margins on each side.
                        final int itemWidth = gridWidth / columnCount;
                        final int itemHeight = gridHeight / rowCount;

                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                // Cells are indexed row-major, and this relies on the padding
                                // above having filled every row so each index has a child.
                                final int childIndex = row * columnCount + col;
                                final GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) rechargeGrid.getChildAt(childIndex).getLayoutParams();
                                layoutParams.width = itemWidth - 10;
                                layoutParams.height = itemHeight - 10;
                                layoutParams.setMargins(5, 5, 5, 5);
                                rechargeGrid.getChildAt(childIndex).setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
            } else {
                // Hides the whole recharge card when no recharge service is enabled, rather than
                // showing an empty grid.
                rechargeView.setVisibility(View.GONE);
            }

            // Bill Payment Service Grid
            idLabelList = new ArrayList<>();
            // The bill-payment grid repeats the recharge steps with its own services and the same
            // four-column padding.
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                idLabelList.add(new IdLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }
            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                idLabelList.add(new IdLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            }
            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                idLabelList.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                idLabelList.add(new IdLabel(R.drawable.m2_router, getResources().getString(R.string.broadband)));
            }

            // Check if the total number of items is not a multiple of the column count
            if (idLabelList.size() % columnCount != 0) {
                // Calculate the number of empty items needed
                int emptyItemsNeeded = columnCount - (idLabelList.size() % columnCount);

                // Add empty items to the list
                for (int i = 0; i < emptyItemsNeeded; i++) {
                    IdLabel emptyItem = new IdLabel(0, "");
                    idLabelList.add(emptyItem);
                }
            }

            billPaymentGrid.removeAllViews();
            if (idLabelList.size() > 0) {

                for (int i = 0; i < idLabelList.size(); i++) {
                    item = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);


                    imageView = item.findViewById(R.id.imageView);
                    textView = item.findViewById(R.id.textView);
                    roundRectView = item.findViewById(R.id.roundRectView);


                    IdLabel idLabel = idLabelList.get(i);
                    imageView.setImageResource(idLabel.id);
                    textView.setText(idLabel.name);
                    if (idLabel.id == 0) {
                        roundRectView.setVisibility(View.INVISIBLE);
                    }
                    // The tint is applied only to a tile labelled with the "more" string.
                    if (idLabel.name.equals(getResources().getString(R.string.more))) {
                        imageView.setColorFilter(ContextCompat.getColor(requireContext(), R.color.color_1));
                    }

                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // As in the recharge grid, the label picks the screen and service
                            // extras, and blank cells return without action.
                            if (idLabel.name.equals(getResources().getString(R.string.electricity))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(6, intent, "ServiceID", "ServiceName", R.string.electricity);
                            } else if (idLabel.name.equals(getResources().getString(R.string.gas))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                            } else if (idLabel.name.equals(getResources().getString(R.string.insurance))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(8, intent, "ServiceID", "ServiceName", R.string.insurance);
                            } else if (idLabel.name.equals(getResources().getString(R.string.broadband))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                            } else if (idLabel.name.equals(getResources().getString(R.string.google_play_store))) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                            } else {
                                return;
                            }

                            startActivity(intent);
                        }
                    });
                    ViewUtils.applyClickEffect(item);

                    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                    layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    billPaymentGrid.addView(item, layoutParams);
                }

                // Add a OnGlobalLayoutListener to ensure that the GridLayout has been measured
                billPaymentGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int gridWidth = billPaymentGrid.getWidth();
                        final int gridHeight = billPaymentGrid.getHeight();

                        final int columnCount = billPaymentGrid.getColumnCount();
                        final int rowCount = billPaymentGrid.getRowCount();

                        final int itemWidth = gridWidth / columnCount;
                        final int itemHeight = gridHeight / rowCount;

                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                final int childIndex = row * columnCount + col;
                                final GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) billPaymentGrid.getChildAt(childIndex).getLayoutParams();
                                layoutParams.width = itemWidth - 10;
                                layoutParams.height = itemHeight - 10;
                                layoutParams.setMargins(5, 5, 5, 5);
                                billPaymentGrid.getChildAt(childIndex).setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
            } else {
                // Hides the bill-payment card when none of its services is enabled.
                billPaymentView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(@NonNull Context con) {
        super.onAttach(con);
        // Keeps the attached context so callbacks can tell whether the fragment is still attached.
        context = con;
    }

    /**
     * Casts the host to HomeActivity to lock its drawer, so this fragment may only be hosted by
     * HomeActivity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    /**
     * Inflates the home layout, binds every view field and wires the static tiles to their
     * screens. It also marks this view's first load, so the next balance response triggers the
     * dashboard request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);

        firstLoad = true;
        walletBalanceView = view.findViewById(R.id.tvWalletBalance);
        photoView = view.findViewById(R.id.ivPhoto);
        memberNameView = view.findViewById(R.id.tvMemberName);
        mobileNumberView = view.findViewById(R.id.tvMobileNumber);
        emailView = view.findViewById(R.id.tvEmail);
        newsView = view.findViewById(R.id.tvNews);
        carouselView = view.findViewById(R.id.carouselView);
        addMoneyLayout = view.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = view.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = view.findViewById(R.id.wallet_summary_layout);
        qrLayout = view.findViewById(R.id.qr_layout);
        rechargeGrid = view.findViewById(R.id.glRecharge);
        billPaymentGrid = view.findViewById(R.id.glBillPayment);
        shimmerLayout = view.findViewById(R.id.shimmer_layout);
        shimmerLayout2 = view.findViewById(R.id.shimmer_layout_1);
        bankingLayout = view.findViewById(R.id.bankingLayout);
        rechargeView = view.findViewById(R.id.rechargeView);
        billPaymentView = view.findViewById(R.id.billPaymentView);
        transactionReportLayout = view.findViewById(R.id.transaction_report_layout);
        todaysSaleView = view.findViewById(R.id.tvTodaysSale);
        myCommissionLayout = view.findViewById(R.id.my_commission_layout);
        lastMonthSaleView = view.findViewById(R.id.tvLastMonthSale);
        thisMonthSaleView = view.findViewById(R.id.tvThisMonthSale);

        // Both tiles start hidden. qrLayout is shown later only through showPaymentMenu.
        qrLayout.setVisibility(View.GONE);
        myCommissionLayout.setVisibility(View.GONE);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), AddMoneyMenu.class);
                startActivity(intent);
            }
        });

        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        walletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), WalletSummary.class);
                startActivity(intent);
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), QRActivity.class);
                startActivity(intent);
            }
        });

        bankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When neither DMT nor AePS is enabled, the ActivationStatusRequest call is made instead of opening
                // MoneyTransferAEPSNew; its result arrives in onLoginOutcome.
                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
                    startActivity(intent);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    new ActivationStatusRequest(requireContext(), requireActivity(), params, HomeFragmentNew.this).execute();
                }
            }
        });

        newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                // An ArrayList passes through the Serializable overload of putExtra, so the
                // NewsPanel items travel serialized with the list.
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });
        // A TextView set to marquee ellipsizing scrolls only while selected; this keeps the ticker
        // selected.
        newsView.setSelected(true);
        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
                startActivity(intent);
            }
        });
        myCommissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), MyCommission.class);
                startActivity(intent);
            }
        });
        ViewUtils.applyClickEffect(addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, qrLayout, newsView, bankingLayout, transactionReportLayout);
        // The email view stays hidden even though onResponse still writes the email into it.
        emailView.setVisibility(View.GONE);
        return view;
    }

    /**
     * Handles both requests sent with this fragment as listener. currentState was set just before
     * each send, and this tells the balance response from the dashboard response. Connection
     * errors and responses after detach are ignored entirely.
     */
    @Override
    public void onResponse(String response, boolean isConnectionError) {
        if (!isConnectionError && context != null) {
            // The balance branch parses the balance, shows it to two decimals and, on first load
            // only, starts the dashboard request.
            if (currentState.compareTo(stateBalance) == 0) {
                try {
                    BigDecimal bigDecimalValue;
                    String balance = new JSONObject(response).getString("balance");
                    // The balance is parsed as BigDecimal to avoid binary rounding. For example,
                    // "12.345" rounds HALF_UP to "12.35", while an unparsable value such as "abc"
                    // falls back to zero and shows "0.00".
                    try {
                        bigDecimalValue = new BigDecimal(balance);
                    } catch (Exception e) {
                        bigDecimalValue = BigDecimal.ZERO;
                    }
                    BigDecimal roundedValue = bigDecimalValue.setScale(2, RoundingMode.HALF_UP);
                    String rondBalance = roundedValue.toPlainString();
                    walletBalanceView.setText(rondBalance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This check sits outside the JSON try block, so the dashboard request still goes
                // out when the balance field is missing.
                if (firstLoad) {
                    HashMap<String, String> params = new HashMap<>();
                    // The state is switched before sending, so the dashboard reply is routed to
                    // the second branch.
                    currentState = stateDashboard;

                    // The grids are hidden and the shimmer placeholders shown until the dashboard
                    // response arrives.
                    rechargeGrid.setVisibility(View.GONE);
                    billPaymentGrid.setVisibility(View.GONE);
                    shimmerLayout.setVisibility(View.VISIBLE);
                    shimmerLayout2.setVisibility(View.VISIBLE);
                    new ApiRequest(requireContext(), requireActivity(), ApiUrls.DASHBOARD, params, this, false).send();
                }
            } else if (currentState.compareTo(stateDashboard) == 0) {
                // The grids are shown and the shimmer hidden before parsing, so the loading
                // placeholders go away even if parsing later fails.
                rechargeGrid.setVisibility(View.VISIBLE);
                billPaymentGrid.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout2.setVisibility(View.GONE);

                try {
                    // The shared status list is replaced, not appended to. Statuses from the
                    // previous dashboard response are dropped before the new ones are added.
                    HomeActivity.serviceStatuses = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject customerDetails = jsonObject.getJSONObject("customer_details");
                    User user = new User();
                    user.setFname(customerDetails.getString("first_name"));
                    user.setLname(customerDetails.getString("last_name"));
                    user.setId(customerDetails.getString("customer_display_id"));
                    user.setMobile(customerDetails.getString("mobile"));
                    user.setType(customerDetails.getString("customer_type"));
                    // Email is the only customer field that may be absent. Every other getString
                    // here throws and skips the rest of the parsing.
                    if (customerDetails.has("email")) {
                        user.setEmail(customerDetails.getString("email"));
                    }

                    // The parsed user becomes the app-wide current user. It is also tagged in
                    // crash reports and subscribed to its topic before the header views are
                    // filled.
                    AppHelper.currentUser = user;
                    CrashReporter.getInstance().setUserId(AppHelper.currentUser.getId());
                    CrashReporter.getInstance().setUserName(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
                    AppHelper.subscribeToTopic(AppHelper.getUserPrefix(AppHelper.currentUser));
                    memberNameView.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
                    mobileNumberView.setText(AppHelper.currentUser.getMobile());
                    emailView.setText(AppHelper.currentUser.getEmail());
                    // A status counts as enabled only when its value is exactly the string "1";
                    // anything else is false.
                    if (customerDetails.has("money_transfer_status")) {
                        Boolean status = customerDetails.getString("money_transfer_status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus("DMT", status);
                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }

                    if (customerDetails.has("aeps_status")) {
                        Boolean status = customerDetails.getString("aeps_status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus("AePS", status);
                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }

                    JSONArray newsList = jsonObject.getJSONArray("notifications");
                    newsPanels = new ArrayList<>();
                    String alertImageUrl = "";
                    String redirectUrl = "";
                    // A notification with alert_type "1" becomes a ticker entry; any other type is
                    // taken as the alert image. When several non-ticker entries exist, the last
                    // one's image and redirect link win.
                    for (int i = 0; i < newsList.length(); i++) {
                        JSONObject object = newsList.getJSONObject(i);
                        if (object.getString("alert_type").equals("1")) {
                            NewsPanel newsPanel = new NewsPanel();
                            newsPanel.setNews(object.getString("html_code"));
                            newsPanels.add(newsPanel);
                        } else {
                            alertImageUrl = object.getString("html_code");
                            if (object.has("redirect_link")) {
                                redirectUrl = object.getString("redirect_link");
                            }
                        }
                    }
                    AppHelper.newsPanels = newsPanels;

                    // All ticker entries are joined into one HTML string, with five tab characters
                    // between entries and none before the first.
                    String newsData = "";
                    for (int i = 0; i < AppHelper.newsPanels.size(); i++) {
                        if (!newsData.equals("")) {
                            newsData = newsData + "\t\t\t\t\t";
                        }
                        newsData = newsData + AppHelper.newsPanels.get(i).getNews();
                    }

                    Html.ImageGetter imageGetter = new HtmlImageGetter(requireContext(), newsView);
                    // From API 24 onward the flagged fromHtml overload is used in compact mode;
                    // older versions use the two-argument form. HtmlImageGetter resolves any
                    // embedded images for newsView.
                    newsView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(newsData, Html.FROM_HTML_MODE_COMPACT, imageGetter, null) : Html.fromHtml(newsData, imageGetter, null));

                    // The alert is offered only while HomeActivity.updateChecked is true. If the
                    // "show_image" preference exists, its value decides. If it has never been
                    // written, the alert shows whenever an image path came back. The path is
                    // relative and gets IMAGE_BASE_URL prepended.
                    if (HomeActivity.updateChecked) {
                        SharedPreferences sp = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                        if (sp.contains("show_image")) {
                            boolean showImage = sp.getBoolean("show_image", false);
                            if (showImage && !alertImageUrl.equals("")) {
                                alertImageUrl = AppConstants.IMAGE_BASE_URL + alertImageUrl;
                                new AlertImageTask(redirectUrl).execute(new String[]{alertImageUrl});
                            }
                        } else {
                            if (!alertImageUrl.equals("")) {
                                alertImageUrl = AppConstants.IMAGE_BASE_URL + alertImageUrl;
                                new AlertImageTask(redirectUrl).execute(new String[]{alertImageUrl});
                            }
                        }
                    }

                    // Service statuses are added after the customer-level ones.
                    // populateServiceGrids below reads the complete list, so it must stay after
                    // this loop.
                    JSONArray servicesArray = jsonObject.getJSONArray("services");
                    for (int i = 0; i < servicesArray.length(); i++) {
                        JSONObject service = servicesArray.getJSONObject(i);
                        String serviceName = service.getString("service");
                        Boolean status = service.getString("status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus(serviceName, status);
                        HomeActivity.serviceStatuses.add(serviceStatus);
                    }

                    // The banking tile is shown when either of these two services is enabled, and
                    // hidden otherwise.
                    if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
                        bankingLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankingLayout.setVisibility(View.GONE);
                    }

                    populateServiceGrids();

                    // This status is added after the grids are built. Because it is not one of the
                    // grid services, the grids don't depend on it.
                    JSONObject referAndEarn = jsonObject.getJSONObject("refer_earn");
                    Boolean status = referAndEarn.getString("status").equals("1");
                    ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", status);
                    HomeActivity.serviceStatuses.add(serviceStatus);

                    JSONArray slideShow = jsonObject.getJSONArray("sliders");
                    ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < slideShow.length(); i++) {
                        images.add(slideShow.getJSONObject(i).getString("slider_image"));
                    }

                    // The carousel is set up only when at least one slider image exists. Its size
                    // is set before the binder and show() so the binder gets a matching page
                    // count.
                    if (images.size() > 0) {
                        carouselView.setSize(images.size());
                        carouselView.setCarouselViewListener(new HomeSliderBinderNew(HomeFragmentNew.this, images));
                        carouselView.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed, so the host's options menu is rebuilt against
                // whatever user and status data was set.
                requireActivity().invalidateOptionsMenu();

                // Loads the operator list for the fixed service number passed here, with this
                // fragment as its listener. Clearing firstLoad afterwards means later resumes
                // refresh only the balance.
                new OperatorListRequest(requireContext(), requireActivity(), HomeFragmentNew.this, false, 6).load();
                firstLoad = false;
            }
        }
    }

    /**
     * Profile callback that starts the photo download. Nothing is requested when the fragment is
     * detached or the stored photo file name is blank after trimming.
     */
    @Override
    public void populateFields() {
        if (context != null && !AppHelper.currentUser.getPhoto_file().trim().equals("")) {
            ProfilePhotoTask profilePhotoTask = new ProfilePhotoTask();
            profilePhotoTask.execute(new String[]{AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getPhoto_file()});
        }
    }

    /**
     * Of all the menu flags supplied, only showTwoFA is used. It toggles the QR tile, and the
     * update is skipped after detach.
     */
    @Override
    public void showPaymentMenu(Boolean showSubDistributorSection, Boolean showRetailerSection, Boolean showBasicServices, Boolean showOtherServices, Boolean showPromotionalTools, Boolean showTwoFA, String contactPerson, String contactNumber, String twoFAValue, String paymentOption, Boolean isPayOnline, String serviceCharge) {
        if (context != null) {
            if (showTwoFA) {
                qrLayout.setVisibility(View.VISIBLE);
            } else {
                qrLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each resume routes the next response to the balance branch and refreshes the balance.
     * Whether the dashboard follows depends on firstLoad.
     */
    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> params = new HashMap<>();
        currentState = stateBalance;
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.WALLET_BALANCE, params, this, false).send();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the context makes every pending callback and async task skip its view updates.
        context = null;
    }

    /**
     * Result of the ActivationStatusRequest started from the banking tile. With no login allowed,
     * the instructions screen opens. Otherwise one request type is chosen in the order AePS, then
     * DMT, then mATM, and sent to MoneyTransferRequest. Nothing opens if the fragment has
     * detached.
     */
    @Override
    public void onLoginOutcome(boolean canAepsLogin, boolean canDmtLogin, boolean canMatmLogin) {
        if (context != null) {
            Intent intent;
            if (!canAepsLogin && !canDmtLogin && !canMatmLogin) {
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            } else {
                // The 0 default is never sent, because reaching this branch means at least one of
                // the three flags is true.
                Integer serviceID = 0;
                if (canAepsLogin) {
                    serviceID = RequestType.AEPS;
                } else if (canDmtLogin) {
                    serviceID = RequestType.DMT;
                } else if (canMatmLogin) {
                    serviceID = RequestType.MATM;
                }

                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                intent.putExtra("Response", ResponseStatus.MONEY_TRANSFER_RESPONSE.toString());
                intent.putExtra("RequestType", serviceID);
            }
            startActivity(intent);
        }
    }

    /**
     * Only the three sale figures are shown. The date and the earning values passed in are not
     * used here.
     */
    @Override
    public void updateSalesSummary(String todaysSale, String thisMonthSale, String lastMonthSale, String date, String todaysEarning, String thisMonthEarning, String lastMonthEarning, String totalEarning, String lastPayoutDate) {
        if (context != null) {
            // Each view shows the sale figure for its own period: last month, this month and
            // today.
            lastMonthSaleView.setText(lastMonthSale);
            thisMonthSaleView.setText(thisMonthSale);
            todaysSaleView.setText(todaysSale);
        }
    }
}
