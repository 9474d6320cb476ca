/*
 * Drives the home screen: wallet figures, member name and photo, a scrolling news line, an image
 * carousel, an optional alert image and four grids of service tiles, with taps routed to other
 * screens. Each resume requests the wallet balance, and the first balance reply after the view is
 * built chains a home-details request whose reply rebuilds AppHelper.currentUser, the shared
 * HomeActivity.serviceStatuses list and the grids. Every API reply reaches onResponse, which picks
 * its parser from requestState, and stateListener stamps that state on each request's reply.
 * Add-money dialogs are built from server flags, and attachedContext gates every late callback and
 * image task.
 */
package com.fennotro.ui;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import dialogmodel.DialogButton;
import app.ui.HomeFragmentHolder;
import payment.PaymentMenuListener;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.IdLabel;
import core.KycStatus;
import app.core.LoginOutcomeCallback;
import app.core.ProfileListener;
import app.core.RequestType;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import core.ServiceCodes;
import app.core.ViewUtils;
import crash.CrashReporter;
import dialogs.ConfirmDialog;
import app.store.HtmlImageGetter;
import labels.LabelUtils;
import app.ui.listeners.AddMoneyDialogClickListener;
import app.ui.listeners.AddMoneyGatewayDialogClickListener;
import app.ui.listeners.AddMoneyIciciDialogClickListener;
import app.ui.listeners.CollectPayRequestDialogClickListener;
import app.ui.listeners.ComingSoonClickListener;
import app.ui.listeners.FundRequestDialogClickListener;
import app.ui.listeners.NoopActionCallback;
import app.ui.listeners.QrViewCallback;
import app.ui.listeners.RazorpayUpiDialogClickListener;
import app.ui.listeners.SelectUpiAppDialogClickListener;
import app.ui.listeners.SettlementTypeOneClickListener;
import app.ui.listeners.SettlementTypeTwoClickListener;
import app.ui.listeners.UpiPaymentDialogClickListener;
import requests.OperatorListRequest;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.CircleView;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import app.core.ActivationStatusRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.AppConstants;
import com.fennotro.BankAccountOpening;
import com.fennotro.HomeActivity;
import com.fennotro.NewsList;
import com.fennotro.WebViewActivityNoToolbar;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.MoneyTransferRequest;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.uti_services.UTIServices;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.reports.TransactionReport;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.QRActivity;
import com.fennotro.wallet.SelectUPIApp;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;

import com.sr_plus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own API requests, as the callback handed to ActivationStatusRequest
 * and OperatorListRequest, and as the holder object passed to the dialog click listeners,
 * QrViewCallback, HomeSliderBinder and LabelUtils. All of its state lives in the public fields
 * below, so those helpers can reach the same views and flags the fragment uses.
 */
public class HomeFragment extends Fragment implements ResponseListener, ProfileListener, LoginOutcomeCallback, PaymentMenuListener, HomeFragmentHolder {

    /**
     * Every one of these rows is bound once in onCreateView. Most get a fixed visibility there;
     * only moneyTransferLayout and utiServicesLayout are changed again later, by the profile reply
     * and the services reply.
     */
    public LinearLayout addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, moneyTransferLayout, requestLayout, qrLayout, transactionReportLayout, whatsappSupportLayout, ecommerceLayout, utiServicesLayout, dmtLayout, aepsSettlementLayout, aepsWalletSummaryLayout, accountOpeningLayout, internalPaymentTransferLayout;
    public ImageView photoView;
    public TextView newsView, memberNameView, walletBalanceView, todaysSaleView, commissionView, aepsWalletBalanceView;
    /**
     * Serves three roles at once: the first array index in the download tasks, the zero remainder
     * in the grid padding checks, and the icon id that marks an empty filler cell in a grid.
     */
    public static final int ZERO_INDEX = 0;
    /**
     * Non-null only between onAttach and onDetach. Reply handlers and the image tasks check it
     * before touching views, so a reply that arrives after the fragment has detached is dropped.
     */
    public Context attachedContext;
    /**
     * Each grid is paired with the shimmer placeholder of the same position below: the profile
     * request hides the grids and shows the shimmers, and the profile reply swaps them back before
     * parsing.
     */
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid;
    /**
     * A card is hidden when its grid ends up with no cells after filtering by service status.
     * aepsCard is hidden in onCreateView and nothing shown here makes it visible again.
     */
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard, aepsCard;
    public ShimmerFrameLayout rechargeShimmer, billPaymentShimmer, bookingShimmer, othersShimmer;
    /**
     * Picks which branch of onResponse parses the next reply. It starts at 0, which matches none
     * of the state constants, so a reply seen with that value is ignored.
     */
    public Integer requestState = 0;
    /**
     * Compared with compareTo in onResponse, so matching is by numeric value, not by Integer
     * identity. Each request puts one of these into both requestState and its stateListener.
     */
    public final Integer stateProfile = 1, stateBalance = 2, statePan = 3, stateInsurance = 4, stateWhatsApp = 5,
            stateServices = 6, stateAddMoneyDialog = 7, stateAddMoneyOptions = 8;
    /**
     * isFirstLoad is set true by onCreateView and cleared only after a successful profile reply,
     * so a failed profile load is retried after the next balance reply. The three service flags
     * are only ever set true, by the services reply, and never reset.
     */
    public Boolean isFirstLoad = false, utiRegistrationEnabled = false, utiCouponEnabled = false, utiServicesEnabled = false;
    public CarouselView sliderCarousel;
    /**
     * Replaced with a new list on each profile reply and also stored in AppHelper.newsList; a tap
     * on the news line sends whichever list is current at that moment.
     */
    public ArrayList<NewsPanel> newsPanels = new ArrayList<>();

    /**
     * Opens the combined money-transfer screen if any one of the five named statuses is on.
     * Otherwise it hands off to ActivationStatusRequest, with this fragment as the callback, so the outcome returns
     * through onLoginOutcome.
     */
    private void openMoneyTransfer() {
        if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            Intent intent = new Intent(requireContext(), MoneyTransferAEPSNew.class);
            startActivity(intent);
        } else {
            HashMap<String, String> m_Params = new HashMap<>();
            new ActivationStatusRequest(requireContext(), requireActivity(), m_Params, this).execute();
        }
    }

    /**
     * Wraps this fragment so that a reply, when it arrives, first restores the state its request
     * was sent with and then runs the shared onResponse. Each request creates its own wrapper, so
     * the state is carried per request rather than read from whatever the field holds later.
     */
    private ResponseListener stateListener(final Integer state) {
        return new ResponseListener() {
            @Override
            public void onResponse(String result, boolean isError) {
                // Must be set before delegating, because onResponse reads only the field;
                // delegating first would parse the reply under whichever state the last click left
                // behind.
                requestState = state;
                HomeFragment.this.onResponse(result, isError);
            }
        };
    }

    /**
     * Runs only while attached. With a non-blank photo file name it builds the download address
     * from AppConstants.IMAGE_BASE_URL plus that name and loads it off the main thread through
     * PhotoLoadTask, which puts the bitmap into photoView.
     */
    @Override
    public void populateFields() {
        if(attachedContext != null) {
            // A name that is empty or only whitespace counts as no photo, so no download starts
            // and photoView keeps whatever it already shows.
            if (!AppHelper.currentUser.getPhoto_file().trim().equals("")) {
                String url = AppConstants.IMAGE_BASE_URL + AppHelper.currentUser.getPhoto_file();
                new PhotoLoadTask().execute(url);
            }
        }
    }

    /**
     * Receives the result of the ActivationStatusRequest started by openMoneyTransfer. If any of
     * the three services is available it opens the request screen for one of them; otherwise it
     * opens the instructions screen instead.
     */
    @Override
    public void onLoginOutcome(boolean isMTAvailable, boolean isAEPSAvailable, boolean isMicroATMAvailable) {
        if(attachedContext != null) {
            Intent intent;
            if (isMTAvailable || isAEPSAvailable || isMicroATMAvailable) {
                intent = new Intent(requireContext(), MoneyTransferRequest.class);
                Integer requestType = 0;
                // Only the first available service in the order money transfer, AePS, micro ATM
                // decides the request type. For example, false, true, true sends RequestType.AEPS
                // and ignores micro ATM.
                if (isMTAvailable) {
                    requestType = RequestType.MONEY_TRANSFER;
                } else if (isAEPSAvailable) {
                    requestType = RequestType.AEPS;
                } else if (isMicroATMAvailable) {
                    requestType = RequestType.MICRO_ATM;
                }
                // The screen receives a fixed response marker along with the chosen type;
                // requestType cannot stay 0 here, because the enclosing test guarantees one flag
                // is true.
                intent.putExtra("Response", ResponseStatus.MONEY_TRANSFER_RESPONSE.toString());
                intent.putExtra("RequestType", requestType);
            } else {
                // Reached when all three services are off, so the user sees the instructions
                // screen rather than a request form.
                intent = new Intent(requireContext(), MoneyTransferInstructions.class);
            }
            startActivity(intent);
        }
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * and must not take parameters.
     */
    public HomeFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Arms the profile chain: the next balance reply in onResponse sees this flag and sends
        // the home-details request.
        isFirstLoad = true;

        photoView = root.findViewById(R.id.ivPhoto);
        memberNameView = root.findViewById(R.id.tvMemberName);
        addMoneyLayout = root.findViewById(R.id.add_money_layout);
        transactionHistoryLayout = root.findViewById(R.id.transaction_history_layout);
        walletSummaryLayout = root.findViewById(R.id.wallet_summary_layout);
        moneyTransferLayout = root.findViewById(R.id.money_transfer_layout);
        rechargeGrid = root.findViewById(R.id.glRecharge);
        sliderCarousel = root.findViewById(R.id.carouselView);
        newsView = root.findViewById(R.id.tvNews);
        walletBalanceView = root.findViewById(R.id.tvWalletBalance);
        rechargeShimmer = root.findViewById(R.id.shimmer_layout);
        billPaymentGrid = root.findViewById(R.id.glBillPayment);
        billPaymentShimmer = root.findViewById(R.id.shimmer_layout_1);
        bookingCard = root.findViewById(R.id.cvBooking);
        bookingGrid = root.findViewById(R.id.glBooking);
        bookingShimmer = root.findViewById(R.id.shimmer_layout_2);
        othersCard = root.findViewById(R.id.cvOthers);
        othersGrid = root.findViewById(R.id.glOthers);
        othersShimmer = root.findViewById(R.id.shimmer_layout_3);
        requestLayout = root.findViewById(R.id.request_layout);
        qrLayout = root.findViewById(R.id.qr_layout);
        transactionReportLayout = root.findViewById(R.id.transaction_report_layout);
        todaysSaleView = root.findViewById(R.id.tvTodaysSale);
        commissionView = root.findViewById(R.id.tvCommission);
        rechargeCard = root.findViewById(R.id.cvRecharge);
        billPaymentCard = root.findViewById(R.id.cvBillPayment);
        whatsappSupportLayout = root.findViewById(R.id.whatsapp_support_layout);
        ecommerceLayout = root.findViewById(R.id.ecommerce_layout);
        utiServicesLayout = root.findViewById(R.id.uti_services_layout);
        aepsCard = root.findViewById(R.id.aeps_layout);
        LinearLayout aepsLayout = root.findViewById(R.id.aeps);
        dmtLayout = root.findViewById(R.id.dmt_money_transfer);
        aepsSettlementLayout = root.findViewById(R.id.aeps_settlement);
        aepsWalletSummaryLayout = root.findViewById(R.id.aeps_wallet_summary);
        aepsWalletBalanceView = root.findViewById(R.id.tvAEPSWalletBalance);
        accountOpeningLayout = root.findViewById(R.id.account_opening_layout);
        internalPaymentTransferLayout = root.findViewById(R.id.internal_payment_transfer_layout);
        ImageView addMoneyIcon = root.findViewById(R.id.ivAddMoney);
        ImageView dmtAepsIcon = root.findViewById(R.id.ivDMTAEPS);

        // Sets the starting layout before any reply: the AePS card and most rows are hidden, while
        // the booking and others cards show. These defaults hold until a reply overrides them.
        aepsCard.setVisibility(View.GONE);
        bookingCard.setVisibility(View.VISIBLE);
        othersCard.setVisibility(View.VISIBLE);
        qrLayout.setVisibility(View.GONE);
        moneyTransferLayout.setVisibility(View.GONE);
        requestLayout.setVisibility(View.GONE);
        transactionReportLayout.setVisibility(View.GONE);
        whatsappSupportLayout.setVisibility(View.GONE);
        ecommerceLayout.setVisibility(View.GONE);
        utiServicesLayout.setVisibility(View.GONE);
        accountOpeningLayout.setVisibility(View.GONE);
        internalPaymentTransferLayout.setVisibility(View.GONE);
        // The earlier GONE is overridden here, so money transfer starts visible; the profile reply
        // then shows or hides it from the service list.
        moneyTransferLayout.setVisibility(View.VISIBLE);

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each request carries its own state through stateListener, which sets
                // requestState just before onResponse reads the reply, so a click that sets
                // another state before the reply arrives does not change how that reply is
                // parsed.
                requestState = stateAddMoneyOptions;
                new ApiRequest(requireContext(), requireActivity(), ApiUrls.ADD_MONEY_OPTIONS, new HashMap<String, String>(), stateListener(stateAddMoneyOptions), true).send();
            }
        });

        // Plain launchers such as this one start their screen directly, with no request and no
        // status check.
        transactionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), TransactionHistory.class);
                startActivity(intent);
            }
        });

        transactionReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), TransactionReport.class);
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

        // The same openMoneyTransfer path is used by this row, the AePS card and the DMT row, so
        // all three follow the same status check and fallback.
        moneyTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMoneyTransfer();
            }
        });

        requestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), FundRequest.class);
                startActivity(intent);
            }
        });

        // A tap opens the full news list. The extra holds newsPanels, so before the first profile
        // reply the list sent is empty.
        newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), NewsList.class);
                intent.putExtra("NewsList", newsPanels);
                startActivity(intent);
            }
        });

        qrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), QRActivity.class);
                startActivity(intent);
            }
        });

        whatsappSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for the support number; the stateWhatsApp branch of onResponse
                // then builds a chat link from the reply and offers it through a chooser.
                requestState = stateWhatsApp;
                new ApiRequest(requireContext(), requireActivity(), ApiUrls.WHATSAPP_SUPPORT, new HashMap<String, String>(), stateListener(stateWhatsApp), true).send();
            }
        });

        ecommerceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), EcommerceActivity.class);
                startActivity(intent);
            }
        });

        utiServicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The services screen opens only when the current user's KYC status equals
                // KycStatus.VERIFIED; any other status, empty included, shows the confirm dialog
                // instead.
                if(AppHelper.currentUser.getKyc_status().equals(KycStatus.VERIFIED.toString())) {
                    Intent intent = new Intent(requireContext(), UTIServices.class);
                    // Both extras come from the services reply; until that reply arrives, they are
                    // false.
                    intent.putExtra("uti_registration", utiRegistrationEnabled);
                    intent.putExtra("uti_coupon", utiCouponEnabled);
                    startActivity(intent);
                } else {
                    String title = getResources().getString(R.string.kyc_not_verified);
                    String msg = getResources().getString(R.string.uti_kyc_not_verified_msg);
                    String uploadKYC = getResources().getString(R.string.upload_kyc);
                    // The confirm dialog gets two buttons: the upload button runs QrViewCallback
                    // with this fragment, and cancel runs NoopActionCallback, which closes the
                    // prompt with no follow-up.
                    DialogButton upload = new DialogButton(uploadKYC, R.drawable.ic_baseline_check_30, new QrViewCallback(HomeFragment.this));
                    String cancel = getResources().getString(R.string.cancel);
                    DialogButton cancelBtn = new DialogButton(cancel, R.drawable.ic_baseline_close_24, new NoopActionCallback());
                    // The false argument is handed to ConfirmDialog along with the title and
                    // message; what it controls is defined by that class.
                    new ConfirmDialog(requireActivity(), title, msg, false, upload, cancelBtn).show();
                }
            }
        });

        // A TextView set to marquee in its layout scrolls only while selected or focused; marking
        // it selected keeps the news line moving without focus.
        newsView.setSelected(true);

        aepsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoneyTransfer();
            }
        });

        dmtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoneyTransfer();
            }
        });

        aepsSettlementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settlement is offered only while the AePS status is on. The menu always has the
                // recharge-wallet and bank options and adds the DMT-wallet option only when DMT is
                // also on.
                if(ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(requireContext());
                    View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.settlement_menu, null);
                    RoundRectView rechargeWalletBtn = dialogView.findViewById(R.id.recharge_layout);
                    RoundRectView dmtWalletBtn = dialogView.findViewById(R.id.dmt_layout);
                    RoundRectView bankAccountBtn = dialogView.findViewById(R.id.bank_layout);
                    TextView tvRechargeWalletLabel = dialogView.findViewById(R.id.tvRechargeWalletLabel);
                    if(ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                        dmtWalletBtn.setVisibility(View.VISIBLE);
                    } else {
                        dmtWalletBtn.setVisibility(View.GONE);
                    }
                    adb.setView(dialogView);
                    final AlertDialog ad = adb.create();
                    // The window background is made transparent so only the inflated layout's own
                    // shapes are drawn, without the default dialog frame behind them.
                    ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ad.show();

                    // Each option's listener receives this fragment and the open dialog, so the
                    // choice can act on the fragment and close the menu.
                    rechargeWalletBtn.setOnClickListener(new SettlementTypeOneClickListener(HomeFragment.this, ad));
                    dmtWalletBtn.setOnClickListener(new SettlementTypeTwoClickListener(HomeFragment.this, ad));
                    bankAccountBtn.setOnClickListener(new ComingSoonClickListener(HomeFragment.this, ad));

                    ViewUtils.addTouchEffect(rechargeWalletBtn, dmtWalletBtn, bankAccountBtn);
                } else {
                    AppHelper.showToast(requireContext(), getResources().getString(R.string.service_not_active));
                }
            }
        });

        aepsWalletSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same AePS gate as settlement: with the status off, a toast is shown and no
                // screen opens.
                if(ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    Intent intent = new Intent(requireContext(), AEPSWalletSummary.class);
                    startActivity(intent);
                } else {
                    AppHelper.showToast(requireContext(), getResources().getString(R.string.service_not_active));
                }
            }
        });

        accountOpeningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), BankAccountOpening.class);
                startActivity(intent);
            }
        });

        internalPaymentTransferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), RTToRTTransfer.class);
                startActivity(intent);
            }
        });

        // Adds the shared touch feedback to the tappable rows once, after their click listeners
        // are set.
        ViewUtils.addTouchEffect(newsView, addMoneyLayout, transactionHistoryLayout, walletSummaryLayout, moneyTransferLayout, requestLayout, qrLayout, ecommerceLayout, aepsCard, dmtLayout, aepsSettlementLayout, aepsWalletSummaryLayout, accountOpeningLayout, internalPaymentTransferLayout);

        return root;
    }

    /**
     * Runs on every return to the screen, so the balance figures refresh each time. The request is
     * sent with the last argument false, unlike the click-triggered requests, which pass true.
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> m_Params = new HashMap<>();
        // On the first resume after onCreateView, the balance reply also starts the profile load,
        // since isFirstLoad is still true.
        requestState = stateBalance;
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.WALLET_BALANCE, m_Params, stateListener(stateBalance), false).send();
    }

    /**
     * Requires a HomeActivity host: the cast throws ClassCastException under any other activity.
     * The drawer is locked while this fragment is shown.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    /**
     * Stores the context as the attachment flag that every callback and image task in this class
     * checks.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    /**
     * Clearing the reference marks the fragment as gone, so requests and downloads that finish
     * later skip their UI work.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        attachedContext = null;
    }

    /**
     * Runs only while attached. It forwards the UPI and UPI-app flags and their messages, plus the
     * bank and second-bank messages, and passes false with an empty message for the gateway-UPI
     * row, so that row stays hidden on this path.
     */
    @Override
    public void showPaymentMenu(Boolean isUPIAvailable, Boolean isUPIAppsAvailable, Boolean isBankAvailable, Boolean isICICIAvailable, Boolean isCollectPayRequestAvailable, Boolean isVPAAvailable, String upiMsg, String upiAppMsg, String bankMsg, String iciciMsg, Boolean isPGUpi, String pgUpiMsg) {
        if(attachedContext != null) {
            buildAddMoneyDialog(isUPIAvailable, isUPIAppsAvailable, upiMsg, upiAppMsg, bankMsg, iciciMsg, false, "");
        }
    }

    /**
     * Builds the add-money dialog from the options reply or from showPaymentMenu. Only the UPI,
     * UPI-app and gateway-UPI rows depend on the arguments; four rows are always hidden and the
     * bank row keeps the layout's own visibility.
     */
    public void buildAddMoneyDialog(Boolean isUPIAvailable, Boolean isUPIAppsAvailable, String upiMsg, String upiAppMsg, String bankMsg, String iciciMsg, Boolean isPGUpi, String pgUpiMsg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(requireContext());
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.add_money_dialog, null);
        RoundRectView upiView = dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankView = dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsView = dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView bharatPEView = dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciView = dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayRequestView = dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaView = dialogView.findViewById(R.id.vpa_layout);
        RoundRectView pgUpiView = dialogView.findViewById(R.id.upi_gateway_layout);
        TextView upiMsgView = dialogView.findViewById(R.id.tvUPIMsg);
        TextView bankMsgView = dialogView.findViewById(R.id.tvBankMsg);
        TextView upiAppMsgView = dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView bharatPEMsgView = dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView iciciMsgView = dialogView.findViewById(R.id.tvICICIMsg);
        TextView vpaMsgView = dialogView.findViewById(R.id.tvVPAMsg);
        TextView pgUpiMsgView = dialogView.findViewById(R.id.tvUPIGatewayMsg);

        upiMsgView.setText(upiMsg);
        upiAppMsgView.setText(upiAppMsg);
        // bankMsg is shown in the payment-gateway row's message view; bankMsgView is looked up but
        // given no text here.
        bharatPEMsgView.setText(bankMsg);
        iciciMsgView.setText(iciciMsg);
        vpaMsgView.setText("");
        pgUpiMsgView.setText(pgUpiMsg);

        if(isUPIAvailable) {
            upiView.setVisibility(View.VISIBLE);
        } else {
            upiView.setVisibility(View.GONE);
        }

        if(isUPIAppsAvailable) {
            upiAppsView.setVisibility(View.VISIBLE);
        } else {
            upiAppsView.setVisibility(View.GONE);
        }

        // These four rows are hidden whatever the arguments, so their click listeners below are
        // set but cannot be reached while hidden.
        bharatPEView.setVisibility(View.GONE);
        iciciView.setVisibility(View.GONE);
        collectPayRequestView.setVisibility(View.GONE);
        vpaView.setVisibility(View.GONE);

        if(isPGUpi) {
            pgUpiView.setVisibility(View.VISIBLE);
        } else {
            pgUpiView.setVisibility(View.GONE);
        }

        adb.setView(dialogView);
        final AlertDialog ad = adb.create();
        ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is shown before the listeners are attached; that is harmless, because no
        // click can be handled before this method returns on the main thread.
        ad.show();

        // Every row's listener receives this fragment and the open dialog, so it can close the
        // dialog before it opens its screen.
        upiView.setOnClickListener(new AddMoneyDialogClickListener(this, ad));
        bankView.setOnClickListener(new FundRequestDialogClickListener(this, ad));
        upiAppsView.setOnClickListener(new SelectUpiAppDialogClickListener(this, ad));
        bharatPEView.setOnClickListener(new AddMoneyGatewayDialogClickListener(this, ad));
        iciciView.setOnClickListener(new AddMoneyIciciDialogClickListener(this, ad));
        collectPayRequestView.setOnClickListener(new CollectPayRequestDialogClickListener(this, ad));
        vpaView.setOnClickListener(new RazorpayUpiDialogClickListener(this, ad));
        pgUpiView.setOnClickListener(new UpiPaymentDialogClickListener(this, ad));

        ViewUtils.addTouchEffect(upiView, bankView, upiAppsView, bharatPEView, iciciView, collectPayRequestView, pgUpiView);
    }

    /**
     * Handles the reply to every request this fragment sends. Replies with isError set, and
     * replies that arrive after detach, are ignored. Otherwise the current requestState chooses
     * one of eight parsers, and any other value leaves the reply unused.
     */
    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            if(attachedContext != null) {
                if (requestState.compareTo(stateProfile) == 0) {
                    // Grids are revealed and shimmers hidden before parsing, so even a malformed
                    // reply clears the loading placeholders.
                    rechargeGrid.setVisibility(View.VISIBLE);
                    billPaymentGrid.setVisibility(View.VISIBLE);
                    bookingGrid.setVisibility(View.VISIBLE);
                    othersGrid.setVisibility(View.VISIBLE);

                    rechargeShimmer.setVisibility(View.GONE);
                    billPaymentShimmer.setVisibility(View.GONE);
                    bookingShimmer.setVisibility(View.GONE);
                    othersShimmer.setVisibility(View.GONE);
                    try {
                        // The shared list is replaced before parsing, so it is rebuilt from this
                        // reply alone. If parsing throws partway, it keeps only the entries added
                        // up to that point.
                        HomeActivity.serviceStatuses = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonCustomer = jsonObject.getJSONObject("customer_details");
                        // first_name, last_name, customer_display_id, mobile and customer_type are
                        // required; a missing one throws JSONException and the rest of the reply
                        // is skipped. email is optional.
                        User user = new User();
                        user.setFname(jsonCustomer.getString("first_name"));
                        user.setLname(jsonCustomer.getString("last_name"));
                        user.setId(jsonCustomer.getString("customer_display_id"));
                        user.setMobile(jsonCustomer.getString("mobile"));
                        user.setType(jsonCustomer.getString("customer_type"));
                        if(jsonCustomer.has("email")) {
                            user.setEmail(jsonCustomer.getString("email"));
                        }
                        // Replaces the shared user, so other screens reading AppHelper.currentUser
                        // see this reply's data from now on.
                        AppHelper.currentUser = user;

                        // Tags crash reports with this user's id and full name, so reports can be
                        // tied to the signed-in account.
                        CrashReporter.getInstance().setUserId(AppHelper.currentUser.getId());
                        CrashReporter.getInstance().setUserName(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());

                        // Subscribes to a message topic derived from the user through
                        // AppHelper.getUserPrefix.
                        AppHelper.subscribeToTopic(AppHelper.getUserPrefix(AppHelper.currentUser));

                        memberNameView.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());

                        // Each optional customer flag becomes a named status only when the string
                        // is exactly "1"; any other value, "0" included, stores the status as off.
                        // A missing key adds no entry for that name.
                        if(jsonCustomer.has("money_transfer_status")) {
                            Boolean isAvailable = jsonCustomer.getString("money_transfer_status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("DMT", isAvailable);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if(jsonCustomer.has("teldevik_dmt")) {
                            Boolean isAvailable = jsonCustomer.getString("teldevik_dmt").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_DMT", isAvailable);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if(jsonCustomer.has("aeps_status")) {
                            Boolean isAvailable = jsonCustomer.getString("aeps_status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("AePS", isAvailable);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if(jsonCustomer.has("teldevik_aeps")) {
                            Boolean isAvailable = jsonCustomer.getString("teldevik_aeps").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("TELDEVIK_AEPS", isAvailable);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        if (jsonCustomer.has("teldevik_matm")) {
                            Boolean isAvailable = jsonCustomer.getString("teldevik_matm").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus("MATM", isAvailable);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        // notifications is required. Entries with alert_type "1" become news
                        // lines, and every other entry counts as an image alert, of which only the
                        // last one seen is kept.
                        JSONArray jsonArrayNews = jsonObject.getJSONArray("notifications");
                        newsPanels = new ArrayList<>();
                        String imageAlertCode = "";
                        for (int i = 0; i < jsonArrayNews.length(); i++) {
                            JSONObject jsonObj = jsonArrayNews.getJSONObject(i);
                            if (jsonObj.getString("alert_type").equals("1")) {
                                NewsPanel newsPanel = new NewsPanel();
                                newsPanel.setNews(jsonObj.getString("html_code"));
                                newsPanels.add(newsPanel);
                            } else {
                                imageAlertCode = jsonObj.getString("html_code");
                            }
                        }
                        // The same list is stored both on AppHelper and in newsPanels, so the news
                        // screen and other readers share it.
                        AppHelper.newsList = newsPanels;

                        String moreNews = "";
                        // Joins the news HTML into one line with five tab characters between
                        // items. For example, "A" and "B" become A, five tabs, then B, with no
                        // tabs before the first item or after the last.
                        for (int i = 0; i < AppHelper.newsList.size(); i++) {
                            if (!moreNews.equals("")) {
                                moreNews += "\t\t\t\t\t";
                            }
                            moreNews += AppHelper.newsList.get(i).getNews();
                        }
                        try {
                            // From API level 24 onward, the compact mode with div line breaks is
                            // used; older levels take the legacy call. Both load inline images
                            // through HtmlImageGetter into newsView.
                            newsView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(moreNews, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_MODE_COMPACT, new HtmlImageGetter(requireContext(), newsView), null) : Html.fromHtml(moreNews, new HtmlImageGetter(requireContext(), newsView), null));
                        } catch (Exception e) {
                            // A failure here leaves the news line unchanged and lets the rest of
                            // the reply be parsed.
                            e.printStackTrace();
                        }

                        // The alert image is considered only while HomeActivity.updateChecked is
                        // true. When image_pref holds show_image, that saved choice must also be
                        // true; when the key is absent, the image is shown. An empty alert code
                        // never starts a download.
                        if (HomeActivity.updateChecked) {
                            SharedPreferences imagePref = requireContext().getSharedPreferences("image_pref", Context.MODE_PRIVATE);
                            if(imagePref.contains("show_image")) {
                                Boolean isImageShow = imagePref.getBoolean("show_image", false);
                                if(isImageShow && !imageAlertCode.equals("")) {
                                    String url = AppConstants.IMAGE_BASE_URL + imageAlertCode;
                                    new AlertImageTask().execute(url);
                                }
                            } else {
                                if(!imageAlertCode.equals("")) {
                                    String url = AppConstants.IMAGE_BASE_URL + imageAlertCode;
                                    new AlertImageTask().execute(url);
                                }
                            }
                        }

                        // Server services are appended after the customer flags, so both sets
                        // share one list that ServiceStatus.getServiceStatus searches by name.
                        JSONArray jsonArrayServices = jsonObject.getJSONArray("services");
                        for (int i = 0; i < jsonArrayServices.length(); i++) {
                            JSONObject jsonObj = jsonArrayServices.getJSONObject(i);
                            String serviceName = jsonObj.getString("service");
                            Boolean isAvailable = jsonObj.getString("status").equals("1");
                            ServiceStatus serviceStatus = new ServiceStatus(serviceName, isAvailable);
                            HomeActivity.serviceStatuses.add(serviceStatus);
                        }

                        // Show money transfer only when a related service is active
                        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
                            moneyTransferLayout.setVisibility(View.VISIBLE);
                        } else {
                            moneyTransferLayout.setVisibility(View.GONE);
                        }
                        // Must run after the services array is stored, because every grid filters
                        // its tiles by the statuses in the shared list.
                        setupServiceGrids();

                        // Refer And Earn
                        JSONObject jsonObjectReferAndEarn = jsonObject.getJSONObject("refer_earn");
                        Boolean isReferAndEarnActive = jsonObjectReferAndEarn.getString("status").equals("1");
                        ServiceStatus serviceStatus = new ServiceStatus("Refer & Earn", isReferAndEarnActive);
                        HomeActivity.serviceStatuses.add(serviceStatus);

                        // Sliders
                        JSONArray jsonArraySlider = jsonObject.getJSONArray("sliders");
                        ArrayList<String> sliders = new ArrayList<>();
                        for(int i = 0; i < jsonArraySlider.length(); i++) {
                            JSONObject jsonObj = jsonArraySlider.getJSONObject(i);
                            String sliderImage = jsonObj.getString("slider_image");
                            sliders.add(sliderImage);
                        }
                        // With no slider images the carousel is left untouched; otherwise its size
                        // and binder are set before show() so it draws the right number of pages.
                        if(sliders.size() > 0) {
                            sliderCarousel.setSize(sliders.size());
                            sliderCarousel.setCarouselViewListener(new HomeSliderBinder(this, sliders));
                            sliderCarousel.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing failed, so the activity rebuilds its menu against
                    // whatever state this reply left.
                    requireActivity().invalidateOptionsMenu();

                    // Starts the operator list fetch with this fragment as its callback, after the
                    // profile data and statuses are in place.
                    new OperatorListRequest(requireContext(), requireActivity(), this, false, 6).fetch();
                    // Reached only on a successful reply, so a failed profile load leaves the flag
                    // set and retries after the next balance reply.
                    isFirstLoad = false;
                } else if (requestState.compareTo(stateBalance) == 0) {
                    try {
                        JSONObject response = new JSONObject(result);
                        String balance = response.getString("balance");
                        BigDecimal b;
                        try {
                            // A value BigDecimal cannot parse shows as zero. For example,
                            // "1234.565" shows as 1234.57, "1E+3" as 1000.00 through
                            // toPlainString, and "abc" as 0.00.
                            b = new BigDecimal(balance);
                        } catch (Exception e) {
                            b = BigDecimal.ZERO;
                        }
                        walletBalanceView.setText(b.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        if(response.has("sale")) {
                            String sale = response.getString("sale");
                            BigDecimal s;
                            try {
                                s = new BigDecimal(sale);
                            } catch (Exception e) {
                                s = BigDecimal.ZERO;
                            }
                            todaysSaleView.setText(s.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        }

                        if(response.has("commission")) {
                            String commission = response.getString("commission");
                            BigDecimal c;
                            try {
                                c = new BigDecimal(commission);
                            } catch (Exception e) {
                                c = BigDecimal.ZERO;
                            }
                            commissionView.setText(c.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        }

                        if(response.has("aeps_wallet_balance")) {
                            String aepsWalletBalance = response.getString("aeps_wallet_balance");
                            BigDecimal ab;
                            try {
                                ab = new BigDecimal(aepsWalletBalance);
                            } catch (Exception e) {
                                ab = BigDecimal.ZERO;
                            }
                            // The AePS wallet view gets the label, a line break, the rupee sign, a
                            // space and the amount. For example, "50" becomes the label, then the
                            // rupee sign and 50.00.
                            aepsWalletBalanceView.setText(getResources().getString(R.string.aeps_wallet) + "\n" + getResources().getString(R.string.rupee) + " " + ab.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the balance fields are parsed, whether or not that parsing
                    // succeeded. While isFirstLoad is set, each balance reply starts another
                    // profile load; that stops once a profile reply succeeds.
                    if (isFirstLoad) {
                        HashMap<String, String> m_Params = new HashMap<>();
                        // Set before sending, as in the click handlers; the reply's own state
                        // still comes from stateListener(stateProfile).
                        requestState = stateProfile;
                        rechargeGrid.setVisibility(View.GONE);
                        billPaymentGrid.setVisibility(View.GONE);
                        bookingGrid.setVisibility(View.GONE);
                        othersGrid.setVisibility(View.GONE);

                        rechargeShimmer.setVisibility(View.VISIBLE);
                        billPaymentShimmer.setVisibility(View.VISIBLE);
                        bookingShimmer.setVisibility(View.VISIBLE);
                        othersShimmer.setVisibility(View.VISIBLE);
                        new ApiRequest(requireContext(), requireActivity(), ApiUrls.HOME_DETAILS, m_Params, stateListener(stateProfile), false).send();
                    }
                } else {
                    // The remaining states are one-shot replies to clicks, each parsed once and
                    // turned into a screen, a link or a dialog.
                    Intent intent;
                    if (requestState.compareTo(statePan) == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Opens the pan link from the reply with whatever app handles it. The
                            // catch-all covers both a missing key and the case where no app can
                            // open the link.
                            Uri uri = Uri.parse(jsonObject.getString("pan"));
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestState.compareTo(stateInsurance) == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Opens the insurance link inside the in-app web view, passed as the
                            // "Url" extra, rather than in an outside app.
                            String insuranceUrl = jsonObject.getString("insurance");
                            intent = new Intent(requireContext(), WebViewActivityNoToolbar.class);
                            intent.putExtra("Url", insuranceUrl);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestState.compareTo(stateWhatsApp) == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Builds a chat link from a fixed prefix plus the support number in
                            // the reply and offers it through a system chooser. Only JSONException
                            // is caught here.
                            Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=91" + jsonObject.getString("whatsapp_support"));
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(Intent.createChooser(intent, ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (requestState.compareTo(stateServices) == 0) {
                        // Collects the IDs from both the auth and services arrays into one list,
                        // as strings. If parsing fails partway, the IDs read up to that point are
                        // still checked below.
                        ArrayList<String> serviceIDs = new ArrayList<>();
                        try {
                            JSONObject jObject = new JSONObject(result);

                            JSONArray jArrayAuth = jObject.getJSONArray("auth");
                            for (int i = 0; i < jArrayAuth.length(); i++) {
                                serviceIDs.add(jArrayAuth.get(i).toString());
                            }

                            JSONArray jArrayServices = jObject.getJSONArray("services");
                            for (int i = 0; i < jArrayServices.length(); i++) {
                                serviceIDs.add(jArrayServices.get(i).toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The services row needs two IDs together, ServiceCodes.UTI_SERVICES and
                        // "17", while registration and coupon each need only their own code.
                        if (serviceIDs.contains(ServiceCodes.UTI_SERVICES.toString()) && serviceIDs.contains(String.valueOf(17))) {
                            utiServicesEnabled = true;
                        }

                        if (serviceIDs.contains(ServiceCodes.UTI_REGISTRATION.toString())) {
                            utiRegistrationEnabled = true;
                        }

                        if (serviceIDs.contains(ServiceCodes.UTI_COUPON.toString())) {
                            utiCouponEnabled = true;
                        }

                        // The row's visibility follows utiServicesEnabled, which can only turn on,
                        // so after the first enabling reply the row stays visible.
                        if(utiServicesEnabled) {
                            utiServicesLayout.setVisibility(View.VISIBLE);
                        } else {
                            utiServicesLayout.setVisibility(View.GONE);
                        }
                    } else if (requestState.compareTo(stateAddMoneyDialog) == 0) {
                        showAddMoneyDialogFromResponse(result);
                    } else if (requestState.compareTo(stateAddMoneyOptions) == 0) {
                        // upi, upi_apps, their messages and both gateway-UPI fields are required;
                        // any missing key throws before the dialog is built. The bank and
                        // second-bank messages are passed as empty strings.
                        try {
                            JSONObject object = new JSONObject(result);
                            Boolean upi = object.getString("upi").equals("1");
                            Boolean upi_app = object.getString("upi_apps").equals("1");
                            String upi_msg = object.getString("upi_msg");
                            String upi_app_msg = object.getString("upi_app_msg");
                            String bank_msg = "";
                            String icici_msg = "";
                            Boolean upi_gateway = object.getString("upi_gateway").equals("1");
                            String upi_gateway_msg = object.getString("upi_gateway_msg");

                            buildAddMoneyDialog(upi, upi_app, upi_msg, upi_app_msg, bank_msg, icici_msg, upi_gateway, upi_gateway_msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the larger add-money dialog from one reply. Every required key is read before any
     * view is inflated, so a missing key aborts with the exception printed and no dialog shown.
     */
    public void showAddMoneyDialogFromResponse(String result) {
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(requireContext());
            JSONObject response = new JSONObject(result);
            Boolean upi = response.getString("upi").equals("1");
            Boolean upi_apps = response.getString("upi_apps").equals("1");
            String upi_msg = response.getString("upi_msg");
            String upi_app_msg = response.getString("upi_app_msg");

            Boolean payment_gateway = response.getString("pgw_status").equals("1");

            Boolean pgw_netbanking_status = response.getString("pgw_netbanking").equals("1");
            Boolean pgw_upi_status = response.getString("pgw_upi").equals("1");

            // Debit-card availability reads pgw_debit_card when present and falls back to pgw_card
            // otherwise; at least one of the two must exist.
            Boolean pgw_debit_card_status;
            if(response.has("pgw_debit_card")) {
                pgw_debit_card_status = response.getString("pgw_debit_card").equals("1");
            } else {
                pgw_debit_card_status = response.getString("pgw_card").equals("1");
            }

            Boolean pgw_credit_card_status = response.getString("pgw_credit_card").equals("1");
            Boolean pgw_wallet_status = response.getString("pgw_wallet").equals("1");

            String pgw_msg = response.getString("pgw_msg");
            // Each gateway message prefers its pg_*_message key and falls back to an older key, or
            // for debit cards to pgw_msg. For example, a reply with cc_msg but no pg_cc_message
            // shows cc_msg on the credit-card row.
            String pgw_cc_msg = response.has("pg_cc_message") ? response.getString("pg_cc_message") : response.getString("cc_msg");
            String pgw_dc_msg = response.has("pg_dc_message") ? response.getString("pg_dc_message") : pgw_msg;
            String pgw_nb_msg = response.has("pg_nb_message") ? response.getString("pg_nb_message") : response.getString("nb_msg");
            String pgw_upi_msg = response.has("pg_upi_message") ? response.getString("pg_upi_message") : response.getString("pg_upi_msg");
            String pgw_wallet_msg = response.has("pg_wallet_message") ? response.getString("pg_wallet_message") : response.getString("wallet_msg");

            // The VPA fields are optional: a missing status counts as off, and a missing message
            // or address becomes an empty string.
            Boolean cashfree_vpa_status = response.has("cashfree_vpa") ? response.getString("cashfree_vpa").equals("1") : false;
            String cashfree_vpa_msg = response.has("cashfree_vpa_msg") ? response.getString("cashfree_vpa_msg") : "";
            String vpa = response.has("vpa") ? response.getString("vpa") : "";

            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(requireContext());
            @SuppressLint("InflateParams") View dialogView = layoutInflaterAndroid.inflate(R.layout.add_money_dialog_1, null);
            RoundRectView upiView = dialogView.findViewById(R.id.upi_layout);
            RoundRectView bankView = dialogView.findViewById(R.id.bank_layout);
            RoundRectView upiAppsView = dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciView = dialogView.findViewById(R.id.icici_layout);
            RoundRectView collectPayRequestView = dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pgUpiLayout = dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCCUpiLayout = dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDCUpiLayout = dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNBUpiLayout = dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWalletLayout = dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaView = dialogView.findViewById(R.id.vpa_layout);

            TextView upiMsgView = dialogView.findViewById(R.id.tvUPIMsg);
            TextView bankMsgView = dialogView.findViewById(R.id.tvBankMsg);
            TextView upiAppMsgView = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView iciciMsgView = dialogView.findViewById(R.id.tvICICIMsg);
            TextView pgUpiMsgView = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView pgCCUpiMsgView = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView pgDCUpiMsgView = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView pgNBUpiMsgView = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView pgWalletMsgView = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView vpaMsgView = dialogView.findViewById(R.id.tvVPAMsg);

            upiMsgView.setText(upi_msg);
            upiAppMsgView.setText(upi_app_msg);
            iciciMsgView.setText("");
            pgUpiMsgView.setText(pgw_upi_msg);
            pgCCUpiMsgView.setText(pgw_cc_msg);
            pgDCUpiMsgView.setText(pgw_dc_msg);
            pgNBUpiMsgView.setText(pgw_nb_msg);
            pgWalletMsgView.setText(pgw_wallet_msg);
            vpaMsgView.setText(cashfree_vpa_msg);

            if(upi) {
                upiView.setVisibility(View.VISIBLE);
            } else {
                upiView.setVisibility(View.GONE);
            }

            if(upi_apps) {
                upiAppsView.setVisibility(View.VISIBLE);
            } else {
                upiAppsView.setVisibility(View.GONE);
            }

            iciciView.setVisibility(View.GONE);
            collectPayRequestView.setVisibility(View.GONE);

            // Gateway rows appear only when pgw_status is "1" and the row's own flag is "1". For
            // example, pgw_status "1", pgw_upi "0" and pgw_wallet "1" shows the wallet row but not
            // the UPI row; pgw_status "0" hides all five.
            if(payment_gateway) {
                if(pgw_upi_status) {
                    pgUpiLayout.setVisibility(View.VISIBLE);
                } else {
                    pgUpiLayout.setVisibility(View.GONE);
                }

                if(pgw_credit_card_status && pgw_credit_card_status) {
                    pgCCUpiLayout.setVisibility(View.VISIBLE);
                } else {
                    pgCCUpiLayout.setVisibility(View.GONE);
                }

                if(pgw_debit_card_status) {
                    pgDCUpiLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDCUpiLayout.setVisibility(View.GONE);
                }

                if(pgw_netbanking_status) {
                    pgNBUpiLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNBUpiLayout.setVisibility(View.GONE);
                }

                if(pgw_wallet_status) {
                    pgWalletLayout.setVisibility(View.VISIBLE);
                } else {
                    pgWalletLayout.setVisibility(View.GONE);
                }
            } else {
                pgUpiLayout.setVisibility(View.GONE);
                pgCCUpiLayout.setVisibility(View.GONE);
                pgDCUpiLayout.setVisibility(View.GONE);
                pgNBUpiLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            if(cashfree_vpa_status) {
                vpaView.setVisibility(View.VISIBLE);
            } else {
                vpaView.setVisibility(View.GONE);
            }

            adb.setView(dialogView);
            final AlertDialog ad = adb.create();
            ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ad.show();

            upiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each option closes the dialog first, so it is not left on screen behind the
                    // screen it opens.
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoney.class);
                    startActivity(intent);
                }
            });

            bankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), FundRequest.class);
                    startActivity(intent);
                }
            });

            upiAppsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            iciciView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyICICI.class);
                    startActivity(intent);
                }
            });

            collectPayRequestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), CollectPayRequest.class);
                    startActivity(intent);
                }
            });

            pgUpiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    // All five gateway rows open the same gateway add-money screen and differ only
                    // in the single true extra that names the method: upi, credit_card,
                    // debit_card, netbanking or wallet.
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pgCCUpiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDCUpiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNBUpiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            vpaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    Intent intent = new Intent(requireContext(), AddMoneyCashfreeVPA.class);
                    // The address read from the reply is captured in the listener, so the VPA
                    // screen receives it, or an empty string when the reply had none.
                    intent.putExtra("vpa", vpa);
                    startActivity(intent);
                }
            });

            ViewUtils.addTouchEffect(upiView, bankView, upiAppsView, iciciView, collectPayRequestView, pgUpiLayout, pgCCUpiLayout, pgDCUpiLayout, pgNBUpiLayout, pgWalletLayout, vpaView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all four service grids from the current statuses and resource labels. Each grid is
     * padded to a multiple of four, cleared and refilled, and then sized once it has been laid
     * out. Any exception stops the remaining grids and is only printed.
     */
    public void setupServiceGrids() {
        try {
            //Recharge Service
            final ArrayList<IdLabel> rechargeServices = new ArrayList<>();
            // Recharge tiles are added in the fixed order prepaid, postpaid, DTH, landline, each
            // only when its status is on.
            if(ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                rechargeServices.add(new IdLabel(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }

            if(ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                rechargeServices.add(new IdLabel(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }

            if(ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                rechargeServices.add(new IdLabel(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }

            if(ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                rechargeServices.add(new IdLabel(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }

            // Pad with empty cells so the last row has four items
            if(rechargeServices.size() % 4 != ZERO_INDEX) {
                // For example, three active services leave a remainder of 3, so one filler is
                // added; five services would get three fillers, and zero services get none.
                int rechargeSize = 4 - rechargeServices.size() % 4;
                for(int i = ZERO_INDEX; i < rechargeSize; i++) {
                    rechargeServices.add(new IdLabel(ZERO_INDEX, ""));
                }
            }

            // Clearing first keeps a second profile reply from stacking a new set of tiles on top
            // of the old ones.
            rechargeGrid.removeAllViews();
            // With no active recharge services the list stays empty, so the whole card is hidden
            // and no layout listener is registered.
            if(rechargeServices.size() > ZERO_INDEX) {
                for (int i = ZERO_INDEX; i < rechargeServices.size(); i++) {
                    @SuppressLint("InflateParams") View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView ivIcon = gridItem.findViewById(R.id.imageView);
                    TextView tvText = gridItem.findViewById(R.id.textView);
                    CircleView circleView = gridItem.findViewById(R.id.circle_view);

                    final IdLabel service = rechargeServices.get(i);
                    ivIcon.setImageResource(service.getId());
                    tvText.setText(service.getName());
                    // Filler cells have no icon and an empty label; hiding their circle keeps the
                    // row aligned without showing an empty badge.
                    if(service.getId() == ZERO_INDEX) {
                        circleView.setVisibility(View.INVISIBLE);
                    }
                    // Routes by comparing the tile's label with string resources through
                    // LabelUtils.matches, not by its position, so a tile's meaning follows its
                    // label text.
                    gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            if (LabelUtils.matches(HomeFragment.this, R.string.prepaid, service.name) || LabelUtils.matches(HomeFragment.this, R.string.mobile_recharge, service.name)) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else if (LabelUtils.matches(HomeFragment.this, R.string.postpaid, service.name)) {
                                intent = new Intent(requireContext(), MobileActivity.class);
                                intent.putExtra("ServiceType", "Postpaid-Mobile");
                            } else if (LabelUtils.matches(HomeFragment.this, R.string.dth, service.name)) {
                                intent = new Intent(requireContext(), DTHActivity.class);
                            } else if (LabelUtils.matches(HomeFragment.this, R.string.landline, service.name)) {
                                intent = new Intent(requireContext(), Landline.class);
                            } else if (LabelUtils.matches(HomeFragment.this, R.string.new_dth_connection, service.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(26, intent, "ServiceID", "ServiceName", R.string.new_dth_connection);
                            } else if (LabelUtils.matches(HomeFragment.this, R.string.google_play_store, service.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                            } else {
                                // Any label that matches no case, including a filler's, starts
                                // nothing.
                                return;
                            }
                            startActivity(intent);
                        }
                    });
                    ViewUtils.addTouchEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    // Width 0 plus a column weight of 1 lets the columns share the grid width
                    // equally before the layout listener below sets exact sizes.
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    rechargeGrid.addView(gridItem, param);
                }

                // Sizes the tiles once the grid has real dimensions, which are only known after
                // layout. The listener stays registered and runs on every later layout pass.
                ViewTreeObserver vto = rechargeGrid.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int gridWidth = rechargeGrid.getWidth();
                        int gridHeight = rechargeGrid.getHeight();
                        int columnCount = rechargeGrid.getColumnCount();
                        int rowCount = rechargeGrid.getRowCount();
                        // Splits the grid evenly among its cells. For example, 1000 by 400 pixels
                        // with 4 columns and 2 rows gives 250 by 200, and each tile becomes 240 by
                        // 190 with 5-pixel margins on every side.
                        int itemWidth = gridWidth / columnCount;
                        int itemHeight = gridHeight / rowCount;
                        int i = 0;
                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                // Children are read by index in row-major order up to rows times
                                // columns, so the grid must hold at least that many children; the
                                // padding to multiples of four keeps the last row full when the
                                // grid has four columns.
                                GridLayout.LayoutParams param = (GridLayout.LayoutParams) rechargeGrid.getChildAt(i).getLayoutParams();
                                if (param.width == itemWidth - 10 && param.height == itemHeight - 10) { i++; continue; } // already sized: setting it again lays the grid out again, without end
                                param.width = itemWidth - 10;
                                param.height = itemHeight - 10;
                                param.setMargins(5, 5, 5, 5);
                                rechargeGrid.getChildAt(i++).setLayoutParams(param);
                            }
                        }
                    }
                });
            } else {
                // Hiding the card removes the grid and its title together.
                rechargeCard.setVisibility(View.GONE);
            }
            //Recharge Service

            //Bill Payment Service
            final ArrayList<IdLabel> billPaymentServices = new ArrayList<>();
            // Bill tiles come in the fixed order electricity, gas, insurance, broadband, each only
            // when its status is on, and are padded like the recharge list.
            if(ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                billPaymentServices.add(new IdLabel(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }

            if(ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                billPaymentServices.add(new IdLabel(R.drawable.gas, getResources().getString(R.string.gas)));
            }

            if(ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                billPaymentServices.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if(ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                billPaymentServices.add(new IdLabel(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            if(billPaymentServices.size() % 4 != ZERO_INDEX) {
                int billPaymentSize = 4 - billPaymentServices.size() % 4;
                for(int i = ZERO_INDEX; i < billPaymentSize; i++) {
                    billPaymentServices.add(new IdLabel(ZERO_INDEX, ""));
                }
            }

            billPaymentGrid.removeAllViews();
            if(billPaymentServices.size() > ZERO_INDEX) {
                for (int i = ZERO_INDEX; i < billPaymentServices.size(); i++) {
                    @SuppressLint("InflateParams") View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView ivIcon = gridItem.findViewById(R.id.imageView);
                    TextView tvText = gridItem.findViewById(R.id.textView);
                    CircleView circleView = gridItem.findViewById(R.id.circle_view);

                    final IdLabel service = billPaymentServices.get(i);
                    ivIcon.setImageResource(service.getId());
                    tvText.setText(service.getName());
                    if(service.getId() == ZERO_INDEX) {
                        circleView.setVisibility(View.INVISIBLE);
                    }
                    gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            if(LabelUtils.matches(HomeFragment.this, R.string.electricity, service.name)) {
                                intent = new Intent(requireContext(), Electricity.class);
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.gas, service.name)) {
                                intent = new Intent(requireContext(), Gas.class);
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.insurance, service.name)) {
                                intent = new Intent(requireContext(), Insurance.class);
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.broadband, service.name)) {
                                // Broadband only shows the coming-soon toast here, although the
                                // more-services adapter routes a broadband label to the operator
                                // screen.
                                AppHelper.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                                return;
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.more, service.name)) {
                                AlertDialog.Builder adb = new AlertDialog.Builder(requireContext());
                                @SuppressLint("InflateParams") View view = LayoutInflater.from(requireContext()).inflate(R.layout.more_services_layout, null);
                                GridView gridView = view.findViewById(R.id.gvServices);
                                final ArrayList<IdLabel> itemList = new ArrayList<>();
                                MoreServicesAdapter adapter = new MoreServicesAdapter(requireContext(), itemList);
                                gridView.setAdapter(adapter);
                                adb.setView(view);
                                final AlertDialog ad = adb.create();
                                ad.show();
                                return;
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.google_play_store, service.name)) {
                                intent = new Intent(requireContext(), GooglePlayStore.class);
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.fastag, service.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.loan_emi, service.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.water, service.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(14, intent, "ServiceID", "ServiceName", R.string.water);
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.credit_card, service.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.cable_tv, service.name)) {
                                intent = new Intent(requireContext(), SelectOperatorNew.class);
                                LabelUtils.putServiceExtras(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
                            } else {
                                return;
                            }
                            startActivity(intent);
                        }
                    });
                    ViewUtils.addTouchEffect(gridItem);

                    // Unlike the recharge grid, width is not set to 0 here, so tiles keep their
                    // measured width until the layout listener resizes them.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    billPaymentGrid.addView(gridItem, param);
                }

                ViewTreeObserver vto = billPaymentGrid.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int gridWidth = billPaymentGrid.getWidth();
                        int gridHeight = billPaymentGrid.getHeight();
                        int columnCount = billPaymentGrid.getColumnCount();
                        int rowCount = billPaymentGrid.getRowCount();
                        int itemWidth = gridWidth / columnCount;
                        int itemHeight = gridHeight / rowCount;
                        int i = 0;
                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                GridLayout.LayoutParams param = (GridLayout.LayoutParams) billPaymentGrid.getChildAt(i).getLayoutParams();
                                if (param.width == itemWidth - 10 && param.height == itemHeight - 10) { i++; continue; } // already sized: setting it again lays the grid out again, without end
                                param.width = itemWidth - 10;
                                param.height = itemHeight - 10;
                                param.setMargins(5, 5, 5, 5);
                                billPaymentGrid.getChildAt(i++).setLayoutParams(param);
                            }
                        }
                    }
                });
            } else {
                billPaymentCard.setVisibility(View.GONE);
            }
            //Bill Payment Service

            //Booking Service
            final ArrayList<IdLabel> bookingServices = new ArrayList<>();
            bookingServices.add(new IdLabel(R.drawable.ic_baseline_hotel_24, getResources().getString(R.string.hotel)));
            bookingServices.add(new IdLabel(R.drawable.ic_baseline_flight_24, getResources().getString(R.string.flight)));
            bookingServices.add(new IdLabel(R.drawable.ic_baseline_directions_bus_24, getResources().getString(R.string.bus)));
            bookingServices.add(new IdLabel(R.drawable.ic_baseline_train_24, getResources().getString(R.string.railway)));

            if(bookingServices.size() % 4 != ZERO_INDEX) {
                int bookingSize = 4 - bookingServices.size() % 4;
                for(int i = ZERO_INDEX; i < bookingSize; i++) {
                    bookingServices.add(new IdLabel(ZERO_INDEX, ""));
                }
            }

            bookingGrid.removeAllViews();
            if(bookingServices.size() > ZERO_INDEX) {
                for (int i = ZERO_INDEX; i < bookingServices.size(); i++) {
                    @SuppressLint("InflateParams") View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item, null);
                    ImageView ivIcon = gridItem.findViewById(R.id.imageView);
                    TextView tvText = gridItem.findViewById(R.id.textView);
                    CircleView circleView = gridItem.findViewById(R.id.circle_view);

                    final IdLabel service = bookingServices.get(i);
                    ivIcon.setImageResource(service.getId());
                    tvText.setText(service.getName());
                    if(service.getId() == ZERO_INDEX) {
                        circleView.setVisibility(View.INVISIBLE);
                    }
                    gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(LabelUtils.matches(HomeFragment.this, R.string.hotel, service.name) || LabelUtils.matches(HomeFragment.this, R.string.flight, service.name) || LabelUtils.matches(HomeFragment.this, R.string.bus, service.name) || LabelUtils.matches(HomeFragment.this, R.string.railway, service.name)) {
                                AppHelper.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                            }
                        }
                    });
                    ViewUtils.addTouchEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    bookingGrid.addView(gridItem, param);
                }

                ViewTreeObserver vto = bookingGrid.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int gridWidth = bookingGrid.getWidth();
                        int gridHeight = bookingGrid.getHeight();
                        int columnCount = bookingGrid.getColumnCount();
                        int rowCount = bookingGrid.getRowCount();
                        int itemWidth = gridWidth / columnCount;
                        int itemHeight = gridHeight / rowCount;
                        int i = 0;
                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                GridLayout.LayoutParams param = (GridLayout.LayoutParams) bookingGrid.getChildAt(i).getLayoutParams();
                                if (param.width == itemWidth - 10 && param.height == itemHeight - 10) { i++; continue; } // already sized: setting it again lays the grid out again, without end
                                param.width = itemWidth - 10;
                                param.height = itemHeight - 10;
                                param.setMargins(5, 5, 5, 5);
                                bookingGrid.getChildAt(i++).setLayoutParams(param);
                            }
                        }
                    }
                });
            } else {
                bookingCard.setVisibility(View.GONE);
            }
            //Booking Service

            //Others Service
            final ArrayList<IdLabel> othersServices = new ArrayList<>();
            othersServices.add(new IdLabel(R.drawable.ic_card, getResources().getString(R.string.pan_card_uti)));
            othersServices.add(new IdLabel(R.drawable.insurance, getResources().getString(R.string.new_insurance)));
            othersServices.add(new IdLabel(R.drawable.ic_baseline_account_balance_24, getResources().getString(R.string.bank_account_opening)));
            othersServices.add(new IdLabel(R.drawable.ic_baseline_account_balance_wallet_24, getResources().getString(R.string.paytm_wallet)));

            if(othersServices.size() % 4 != ZERO_INDEX) {
                int othersSize = 4 - othersServices.size() % 4;
                for(int i = ZERO_INDEX; i < othersSize; i++) {
                    othersServices.add(new IdLabel(ZERO_INDEX, ""));
                }
            }

            othersGrid.removeAllViews();
            if(othersServices.size() > ZERO_INDEX) {
                for (int i = ZERO_INDEX; i < othersServices.size(); i++) {
                    // Uses gridlayout_item_1, a different tile layout from the other three grids,
                    // with the same view ids.
                    @SuppressLint("InflateParams") View gridItem = LayoutInflater.from(requireContext()).inflate(R.layout.gridlayout_item_1, null);
                    ImageView ivIcon = gridItem.findViewById(R.id.imageView);
                    TextView tvText = gridItem.findViewById(R.id.textView);
                    CircleView circleView = gridItem.findViewById(R.id.circle_view);

                    final IdLabel service = othersServices.get(i);
                    ivIcon.setImageResource(service.getId());
                    tvText.setText(service.getName());
                    if(service.getId() == ZERO_INDEX) {
                        circleView.setVisibility(View.INVISIBLE);
                    }
                    gridItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // PAN and insurance send the same SERVICE_LINKS request; only the
                            // state carried by stateListener decides whether onResponse reads the
                            // pan link or the insurance link from the reply.
                            if(LabelUtils.matches(HomeFragment.this, R.string.pan_card_uti, service.name)) {
                                requestState = statePan;
                                new ApiRequest(requireContext(), requireActivity(), ApiUrls.SERVICE_LINKS, new HashMap<String, String>(), stateListener(statePan), true).send();
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.new_insurance, service.name)) {
                                requestState = stateInsurance;
                                new ApiRequest(requireContext(), requireActivity(), ApiUrls.SERVICE_LINKS, new HashMap<String, String>(), stateListener(stateInsurance), true).send();
                            } else if(LabelUtils.matches(HomeFragment.this, R.string.bank_account_opening, service.name) || LabelUtils.matches(HomeFragment.this, R.string.paytm_wallet, service.name) || LabelUtils.matches(HomeFragment.this, R.string.fastag, service.name)) {
                                AppHelper.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                            }
                        }
                    });
                    ViewUtils.addTouchEffect(gridItem);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    othersGrid.addView(gridItem, param);
                }

                ViewTreeObserver vto = othersGrid.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int gridWidth = othersGrid.getWidth();
                        int gridHeight = othersGrid.getHeight();
                        int columnCount = othersGrid.getColumnCount();
                        int rowCount = othersGrid.getRowCount();
                        int itemWidth = gridWidth / columnCount;
                        int itemHeight = gridHeight / rowCount;
                        int i = 0;
                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < columnCount; col++) {
                                GridLayout.LayoutParams param = (GridLayout.LayoutParams) othersGrid.getChildAt(i).getLayoutParams();
                                if (param.width == itemWidth - 10 && param.height == itemHeight - 10) { i++; continue; } // already sized: setting it again lays the grid out again, without end
                                param.width = itemWidth - 10;
                                param.height = itemHeight - 10;
                                param.setMargins(5, 5, 5, 5);
                                othersGrid.getChildAt(i++).setLayoutParams(param);
                            }
                        }
                    }
                });
            } else {
                othersCard.setVisibility(View.GONE);
            }
            //Others Service
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        public ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[ZERO_INDEX];
            Bitmap bitmap = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if(attachedContext != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Downloads the member photo off the main thread and places it in photoView. It is an inner
     * class, so it reads this fragment's attachedContext and photoView when the download ends.
     */
    @SuppressLint("StaticFieldLeak")
    public final class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[ZERO_INDEX];
            Bitmap bitmap = null;
            try {
                // Opens the stream through Firebase Performance's wrapper around URL.openStream,
                // so the download is recorded as a network request. Any failure leaves the bitmap
                // null.
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread. A null bitmap clears photoView, so a failed download
            // removes any photo shown before.
            if(attachedContext != null) {
                photoView.setImageBitmap(result);
            }
        }
    }

    /**
     * Lists extra services in the more-services dialog and routes a tap on each row by its label.
     * Taps use the enclosing fragment's context and startActivity.
     */
    public final class MoreServicesAdapter extends ArrayAdapter<IdLabel> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<IdLabel> items;

        public MoreServicesAdapter(@NonNull Context context, ArrayList<IdLabel> items) {
            super(context, R.layout.more_services_view, items);
            this.context = context;
            this.layoutResourceId = R.layout.more_services_view;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so every row gets a
            // fresh listener bound to its own item.
            @SuppressLint("ViewHolder")
            View row = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView ivIcon = row.findViewById(R.id.imageView);
            TextView tvName = row.findViewById(R.id.textView);

            IdLabel service = items.get(position);
            ivIcon.setImageResource(service.id);
            tvName.setText(service.name);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Matched labels open the operator screen with a fixed service id and name
                    // extra; the order matters only when two resources share a label.
                    if(LabelUtils.matches(HomeFragment.this, R.string.fastag, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(19, intent, "ServiceID", "ServiceName", R.string.fastag);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.google_play_store, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(18, intent, "ServiceID", "ServiceName", R.string.google_play_store);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.broadband, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(10, intent, "ServiceID", "ServiceName", R.string.broadband);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.credit_card, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(11, intent, "ServiceID", "ServiceName", R.string.credit_card);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.loan_emi, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(12, intent, "ServiceID", "ServiceName", R.string.loan_emi);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.cable_tv, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(13, intent, "ServiceID", "ServiceName", R.string.cable_tv);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.water, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(14, intent, "ServiceID", "ServiceName", R.string.water);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.utilities_payments, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(20, intent, "ServiceID", "ServiceName", R.string.utilities_payments);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.gas, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(7, intent, "ServiceID", "ServiceName", R.string.gas);
                    } else if(LabelUtils.matches(HomeFragment.this, R.string.landline, service.name)) {
                        intent = new Intent(requireContext(), SelectOperatorNew.class);
                        LabelUtils.putServiceExtras(5, intent, "ServiceID", "ServiceName", R.string.landline);
                    } else {
                        // A label that matches none of the cases shows the coming-soon toast
                        // instead of opening a screen.
                        AppHelper.showToast(requireContext(), getResources().getString(R.string.coming_soon));
                        return;
                    }
                    startActivity(intent);
                }
            });
            return row;
        }
    }

    /**
     * Downloads the profile reply's image alert and shows it in a dialog that cannot be cancelled
     * and only closes through its close icon. A failed download still shows the dialog, with an
     * empty image view.
     */
    @SuppressLint("StaticFieldLeak")
    public final class AlertImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[ZERO_INDEX];
            Bitmap bitmap = null;
            try {
                InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlDisplay));
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if(attachedContext != null) {
                // Skipped after detach, so an alert finishing late shows nothing and leaves
                // HomeActivity.updateChecked unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                @SuppressLint("InflateParams") View alertDialogView = LayoutInflater.from(requireContext()).inflate(R.layout.alert_image, null);
                ImageView ivClose = alertDialogView.findViewById(R.id.ivClose);
                ImageView imageView = alertDialogView.findViewById(R.id.imageView);
                imageView.setImageBitmap(result);

                builder.setView(alertDialogView);
                // Back presses and outside taps cannot close this dialog; AlertDismissListener on
                // the close icon is the only way out.
                builder.setCancelable(false);

                final AlertDialog alert = builder.create();
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                ivClose.setOnClickListener(new AlertDismissListener(alert));
                // Cleared once the alert is shown, so later profile replies do not show it again
                // unless updateChecked is set true again.
                HomeActivity.updateChecked = false;
            }
        }
    }
}
