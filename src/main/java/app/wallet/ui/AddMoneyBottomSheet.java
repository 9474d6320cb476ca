/*
 * Presents a bottom sheet listing the ways to add money to the wallet, and opens the matching
 * screen for whichever row is tapped. The constructor only stores the public visibility flags and
 * message strings. show() reads them, inflates the sheet layout, fills the message labels, hides
 * or reveals each option row, shows a new BottomSheetDialog and then attaches the click handlers.
 * Every handler dismisses that dialog before starting its activity, and all but the deposit
 * history row pass isDMT as false. The five gateway rows sit under the showPaymentGateway switch,
 * so their own flags matter only when it is true.
 */
package app.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.payment_gateway.payumoney.AddMoneyPayUMoney;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;
import com.sr_plus.R;

import app.core.ViewUtils;

/**
 * Fields are public and read only inside show(), so changing one after construction affects the
 * next call to show() but not a sheet already on screen.
 */
public final class AddMoneyBottomSheet {
    public Context context;
    /**
     * These boxed flags are unboxed by the if checks in show(), so any of them left null makes
     * show() throw NullPointerException before the dialog appears.
     */
    public Boolean showUpi, showUpiApps, showPaymentGateway, showIcici, showCollectPayRequest;
    public String upiMessage, upiAppMessage, iciciMessage;
    /**
     * These per-method gateway flags are unboxed only inside the showPaymentGateway branch, so
     * they may be null when that switch is false.
     */
    public Boolean showNetBanking, showDebitCard, showPgUpi, showWallet, showCreditCard;
    /**
     * paymentGatewayMessage fills tvPaymentGatewayMsg and the numbered ones fill
     * tvPaymentGatewayMsg1 to 4; all five are set whether or not the gateway rows end up visible.
     */
    public String paymentGatewayMessage, paymentGatewayMessage1, paymentGatewayMessage2, paymentGatewayMessage3, paymentGatewayMessage4;
    public Boolean showPaytm;
    public String paytmMessage;

    /**
     * Stores each argument unchanged with no checks; nothing is inflated or shown until show() is
     * called, and the same instance builds a fresh sheet on each call.
     */
    public AddMoneyBottomSheet(Context context, Boolean showUpi, Boolean showUpiApps, Boolean showPaymentGateway, Boolean showIcici, Boolean showCollectPayRequest,
                        String upiMessage, String upiAppMessage, String iciciMessage, Boolean showNetBanking, Boolean showDebitCard, Boolean showPgUpi, Boolean showWallet,
                        Boolean showCreditCard, String paymentGatewayMessage, String paymentGatewayMessage1, String paymentGatewayMessage2, String paymentGatewayMessage3,
                        String paymentGatewayMessage4, Boolean showPaytm, String paytmMessage) {
        this.context = context;
        this.showUpi = showUpi;
        this.showUpiApps = showUpiApps;
        this.showPaymentGateway = showPaymentGateway;
        this.showIcici = showIcici;
        this.showCollectPayRequest = showCollectPayRequest;
        this.upiMessage = upiMessage;
        this.upiAppMessage = upiAppMessage;
        this.iciciMessage = iciciMessage;
        this.showNetBanking = showNetBanking;
        this.showDebitCard = showDebitCard;
        this.showPgUpi = showPgUpi;
        this.showWallet = showWallet;
        this.showCreditCard = showCreditCard;
        this.paymentGatewayMessage = paymentGatewayMessage;
        this.paymentGatewayMessage1 = paymentGatewayMessage1;
        this.paymentGatewayMessage2 = paymentGatewayMessage2;
        this.paymentGatewayMessage3 = paymentGatewayMessage3;
        this.paymentGatewayMessage4 = paymentGatewayMessage4;
        this.showPaytm = showPaytm;
        this.paytmMessage = paytmMessage;
    }

    public final void show() {
        // Inflating with a null root means the root layout parameters in the layout file are not
        // applied against a parent; setContentView on the dialog supplies the container later.
        View view = LayoutInflater.from(context).inflate(R.layout.add_money_bottom_sheet_dialog, null);

        RelativeLayout layoutUPI = view.findViewById(R.id.upi_layout);
        RelativeLayout layoutBank = view.findViewById(R.id.bank_layout);
        RelativeLayout layoutUPIApps = view.findViewById(R.id.upi_apps_layout);
        RelativeLayout layoutICICI = view.findViewById(R.id.icici_layout);
        RelativeLayout layoutCollectPayRequest = view.findViewById(R.id.collect_pay_request_layout);
        TextView txtUPI = view.findViewById(R.id.tvUPIMsg);
        TextView txtBank = view.findViewById(R.id.tvBankMsg);
        TextView txtUPIApps = view.findViewById(R.id.tvUPIAppMsg);
        TextView txtICICI = view.findViewById(R.id.tvICICIMsg);
        RelativeLayout layoutHistory = view.findViewById(R.id.deposit_history_layout);
        RelativeLayout layoutPaytm = view.findViewById(R.id.paytm_layout);
        TextView txtPaytm = view.findViewById(R.id.tvPaytmMsg);
        RelativeLayout layoutNetBanking = view.findViewById(R.id.netbanking_layout);
        RelativeLayout layoutWallet = view.findViewById(R.id.wallet_layout);
        RelativeLayout layoutPgUPI = view.findViewById(R.id.pg_upi_layout);
        RelativeLayout layoutCreditCard = view.findViewById(R.id.credit_card_layout);
        RelativeLayout layoutDebitCard = view.findViewById(R.id.debit_card_layout);
        TextView txtPaymentGateway = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView txtPaymentGateway1 = view.findViewById(R.id.tvPaymentGatewayMsg1);
        TextView txtPaymentGateway2 = view.findViewById(R.id.tvPaymentGatewayMsg2);
        TextView txtPaymentGateway3 = view.findViewById(R.id.tvPaymentGatewayMsg3);
        TextView txtPaymentGateway4 = view.findViewById(R.id.tvPaymentGatewayMsg4);

        // Every label is filled, including those in rows that the flags below hide; the flags
        // change only visibility, not text.
        txtUPI.setText(upiMessage);
        txtUPIApps.setText(upiAppMessage);
        txtPaymentGateway.setText(paymentGatewayMessage);
        txtPaymentGateway1.setText(paymentGatewayMessage1);
        txtPaymentGateway2.setText(paymentGatewayMessage2);
        txtPaymentGateway3.setText(paymentGatewayMessage3);
        txtPaymentGateway4.setText(paymentGatewayMessage4);
        txtICICI.setText(iciciMessage);
        txtPaytm.setText(paytmMessage);

        // GONE rather than INVISIBLE takes a hidden row out of the layout, so the remaining
        // options close up without gaps.
        if (showUpi)
            layoutUPI.setVisibility(View.VISIBLE);
        else
            layoutUPI.setVisibility(View.GONE);

        if (showUpiApps)
            layoutUPIApps.setVisibility(View.VISIBLE);
        else
            layoutUPIApps.setVisibility(View.GONE);

        // Master switch for the five gateway rows: when it is false every one of them is hidden
        // whatever its own flag says. For example, showPaymentGateway false with showCreditCard
        // true still leaves the credit card row gone.
        if (showPaymentGateway) {
            if (showNetBanking)
                layoutNetBanking.setVisibility(View.VISIBLE);
            else
                layoutNetBanking.setVisibility(View.GONE);

            if (showWallet)
                layoutWallet.setVisibility(View.VISIBLE);
            else
                layoutWallet.setVisibility(View.GONE);

            if (showPgUpi)
                layoutPgUPI.setVisibility(View.VISIBLE);
            else
                layoutPgUPI.setVisibility(View.GONE);

            if (showCreditCard)
                layoutCreditCard.setVisibility(View.VISIBLE);
            else
                layoutCreditCard.setVisibility(View.GONE);

            if (showDebitCard)
                layoutDebitCard.setVisibility(View.VISIBLE);
            else
                layoutDebitCard.setVisibility(View.GONE);
        } else {
            layoutNetBanking.setVisibility(View.GONE);
            layoutWallet.setVisibility(View.GONE);
            layoutPgUPI.setVisibility(View.GONE);
            layoutCreditCard.setVisibility(View.GONE);
            layoutDebitCard.setVisibility(View.GONE);
        }

        if (showIcici)
            layoutICICI.setVisibility(View.VISIBLE);
        else
            layoutICICI.setVisibility(View.GONE);

        if (showCollectPayRequest)
            layoutCollectPayRequest.setVisibility(View.VISIBLE);
        else
            layoutCollectPayRequest.setVisibility(View.GONE);

        if (showPaytm)
            layoutPaytm.setVisibility(View.VISIBLE);
        else
            layoutPaytm.setVisibility(View.GONE);

        // A new dialog is built on every call. The bank and deposit history rows never have their
        // visibility set here, so they show or hide only as the layout file defines.
        BottomSheetDialog bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(view);
        bottomSheet.show();

        // Listeners are attached after show(). This still comes before any tap, because input
        // reaches these views on the same thread only once this method has returned.
        layoutUPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before starting the activity keeps the sheet from still being open
                // when the user comes back to this screen.
                bottomSheet.dismiss();

                // No FLAG_ACTIVITY_NEW_TASK is added, so the stored context is expected to be an
                // Activity for these startActivity calls.
                Intent intent = new Intent(context, AddMoney.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                context.startActivity(intent);
            }
        });

        layoutBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, FundRequest.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                context.startActivity(intent);
            }
        });

        layoutUPIApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, SelectUPIApp.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                context.startActivity(intent);
            }
        });

        layoutNetBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                // The five gateway rows all open AddMoneyPayUMoney and differ only in the int
                // paymentMode extra: net banking 7, wallet 8, PG UPI 9, credit card 10, debit card
                // 11.
                Intent intent = new Intent(context, AddMoneyPayUMoney.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                intent.putExtra("paymentMode", 7);
                context.startActivity(intent);
            }
        });

        layoutWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, AddMoneyPayUMoney.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                intent.putExtra("paymentMode", 8);
                context.startActivity(intent);
            }
        });

        layoutPgUPI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, AddMoneyPayUMoney.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                intent.putExtra("paymentMode", 9);
                context.startActivity(intent);
            }
        });

        layoutCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, AddMoneyPayUMoney.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                intent.putExtra("paymentMode", 10);
                context.startActivity(intent);
            }
        });

        layoutDebitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, AddMoneyPayUMoney.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                intent.putExtra("paymentMode", 11);
                context.startActivity(intent);
            }
        });

        layoutICICI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, AddMoneyICICI.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                context.startActivity(intent);
            }
        });

        layoutCollectPayRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, CollectPayRequest.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                context.startActivity(intent);
            }
        });

        // Unlike every other row, the history row passes no isDMT extra and is not tied to any
        // visibility flag.
        layoutHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, DepositHistory.class);
                context.startActivity(intent);
            }
        });

        layoutPaytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();

                Intent intent = new Intent(context, AddMoneyPaytm.class);
                intent.putExtra("isDMT", Boolean.FALSE);
                context.startActivity(intent);
            }
        });

        // All eleven option rows are handed to applyClickEffect; the deposit history row is the
        // only clickable row left out.
        ViewUtils.applyClickEffect(layoutUPI, layoutBank, layoutUPIApps, layoutICICI, layoutCollectPayRequest, layoutNetBanking, layoutWallet, layoutPgUPI, layoutCreditCard, layoutDebitCard, layoutPaytm);
    }
}
