/*
 * Builds each row of a wallet transaction history list from a Wallet record. getView fills in the
 * date, a signed and coloured amount, the balance and an optional recharge number. It then matches
 * the record's transaction type string against TransactionTypes names to pick a label, an accent
 * colour for the accent view and icon tint, and an icon. The list it reads is the same object
 * handed to the ArrayAdapter superclass, so counts and items stay in step.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.data.Wallet;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public final class WalletHistoryAdapter extends ArrayAdapter<Wallet> {

    /**
     * Used both to inflate each row and to resolve colour resources.
     */
    public Context context;
    /**
     * Fixed to list_item_wallet by the constructor; getView inflates this layout for every row.
     */
    public int layoutResId;
    /**
     * The same list object the superclass holds, so getCount and getView agree; positions passed
     * to getView must be within its size.
     */
    public ArrayList<Wallet> wallets;

    /**
     * Accepts a raw ArrayList and stores it as ArrayList<Wallet> unchecked, so an element that is
     * not a Wallet only fails, with a ClassCastException, when getView reads that position.
     */
    public WalletHistoryAdapter(Context context, ArrayList objects) {
        super(context, R.layout.list_item_wallet, objects);
        this.context = context;
        this.layoutResId = R.layout.list_item_wallet;
        this.wallets = objects;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and never reuses convertView, so nothing from an
        // earlier row carries over and no field needs resetting; with no parent given, the row is
        // not attached here and the list adds the returned view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutResId,null);

        // Plain accent view whose background colour the transaction type sets below, matching the
        // icon's tint.
        View view = itemView.findViewById(R.id.view);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        TextView tvTransactionType = itemView.findViewById(R.id.tvTransactionType);
        TextView tvAmount = itemView.findViewById(R.id.tvAmount);
        TextView tvDate = itemView.findViewById(R.id.tvDate);
        TextView tvBalance = itemView.findViewById(R.id.tvBalance);
        TextView tvRechargeNumber = itemView.findViewById(R.id.tvRechargeNumber);
        // Hidden up front and made visible further down only when the wallet carries a recharge
        // number.
        tvRechargeNumber.setVisibility(View.GONE);

        // Credit, debit, balance and transaction type are dereferenced with no null checks, so
        // each must be set on every Wallet in the list; only the date and recharge number may be
        // null.
        Wallet wallet = wallets.get(position);
        tvDate.setText(wallet.getTransactionDate());
        // BigDecimal.compareTo returns 1 only when the credit is strictly above zero. A positive
        // credit always wins, so credit 100 with debit 5 shows a green "+ ₹ 100" and the debit is
        // not shown.
        if (wallet.getCreditAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            // toPlainString keeps the scale and avoids exponent form, so 5.00 prints as 5.00 and
            // 1E+3 as 1000.
            tvAmount.setText("+ \u20B9 " + wallet.getCreditAmount().toPlainString());
        } else if (wallet.getDebitAmount().compareTo(BigDecimal.ZERO) == 1){
            // Framework red, while both green cases use the app's own green resource.
            tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvAmount.setText("- \u20B9 " + wallet.getDebitAmount().toPlainString());
        } else {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            tvAmount.setText("+ \u20B9 " + wallet.getCreditAmount().toPlainString());
        }

        // Balance gets no sign prefix or colour; a negative balance carries BigDecimal's own
        // minus, for example "₹ -12.00".
        tvBalance.setText("\u20B9 " + wallet.getBalance().toPlainString());

        // Because the row was just inflated, a null recharge number simply leaves the view hidden
        // with nothing to clear.
        if (wallet.getRechargeNumber() != null) {
            tvRechargeNumber.setText(wallet.getRechargeNumber());
            tvRechargeNumber.setVisibility(View.VISIBLE);
        }

        // Setting Transaction Type
        String transactionType = wallet.getTransactionType();
        // Compares the raw type string with each TransactionTypes constant's toString in turn, and
        // the first match sets the label, accent colour and icon. A type that matches none leaves
        // the label, accent view and icon as the layout inflated them, and a null type throws a
        // NullPointerException on this first comparison.
        if (transactionType.equals(TransactionTypes.RECHARGE.toString())) {
            tvTransactionType.setText(R.string.recharge);
            // One colour both fills the accent view and tints the icon, so each type shows a
            // single accent.
            int color = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if (transactionType.equals(TransactionTypes.COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(TransactionTypes.FUND_REQUEST.toString())) {
            tvTransactionType.setText(R.string.fund_request);
            // Here the colour resource id, accent view and icon go to ViewUtils.applyThemeColor
            // instead of being set inline as in the branches above.
            ViewUtils.applyThemeColor(context, android.R.color.holo_orange_dark, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_add_circle_24);
        } else if (transactionType.equals(TransactionTypes.FUND_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.fund_transfer);
            // Pink with the swap icon; DMT below uses exactly the same colour and icon, so only
            // the label tells the two apart.
            int color = ContextCompat.getColor(context, R.color.colorPink);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if (transactionType.equals(TransactionTypes.MANUAL.toString())) {
            tvTransactionType.setText(R.string.manual);
            int color = ContextCompat.getColor(context, R.color.colorPurple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if (transactionType.equals(TransactionTypes.SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            int color = ContextCompat.getColor(context, R.color.colorViolet);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(TransactionTypes.REFUND.toString())) {
            tvTransactionType.setText(R.string.refund);
            int color = ContextCompat.getColor(context, R.color.colorDarkGreen);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if (transactionType.equals(TransactionTypes.CASHBACK.toString())) {
            tvTransactionType.setText(R.string.cashback);
            // Brown accent shared with REFER_INCOME, which has its own icon.
            ViewUtils.applyThemeColor(context, R.color.brown, view, imageView);
            imageView.setImageResource(R.drawable.ic_gift);
        } else if (transactionType.equals(TransactionTypes.REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.refund_commission);
            // Yellow with the return icon, the same colour resource and icon that
            // DMT_REFUND_COMMISSION passes to the helper below.
            int color = ContextCompat.getColor(context, R.color.yellow);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if (transactionType.equals(TransactionTypes.REFUND_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.refund_surcharge);
            int color = ContextCompat.getColor(context, R.color.indigo);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        } else if (transactionType.equals(TransactionTypes.DMT.toString())) {
            tvTransactionType.setText(R.string.dmt);
            int color = ContextCompat.getColor(context, R.color.colorPink);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if (transactionType.equals(TransactionTypes.DMT_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.dmt_commission);
            // Identical colour and icon to COMMISSION; AEPS_COMMISSION and MATM_COMMISSION use
            // them too.
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(TransactionTypes.DMT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.dmt_activation);
            // Same colour and group icon as MANUAL.
            int color = ContextCompat.getColor(context, R.color.colorPurple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if (transactionType.equals(TransactionTypes.DMT_REFUND.toString())) {
            tvTransactionType.setText(R.string.dmt_refund);
            // colorDarkGreen and the refund icon, as also used by REFUND and
            // SHOPPING_PAYMENT_REFUND.
            ViewUtils.applyThemeColor(context, R.color.colorDarkGreen, view, imageView);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if (transactionType.equals(TransactionTypes.DMT_REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.dmt_refund_commission);
            ViewUtils.applyThemeColor(context, R.color.yellow, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if (transactionType.equals(TransactionTypes.ACCOUNT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.account_activation);
            ViewUtils.applyThemeColor(context, R.color.olive, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_how_to_reg_24);
        } else if (transactionType.equals(TransactionTypes.BALANCE_CHECK.toString())) {
            tvTransactionType.setText(R.string.balance_check);
            ViewUtils.applyThemeColor(context, R.color.red, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_account_balance_24);
        } else if (transactionType.equals(TransactionTypes.AEPS_COMMISSION.toString())) {
            // Reuses the generic commission label with COMMISSION's colour and icon, all set
            // inline, so such a row looks the same as a COMMISSION row.
            tvTransactionType.setText(R.string.commission);
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(TransactionTypes.AEPS_SURCHARGE.toString())) {
            // Reuses the plain surcharge label, so only the helper call differs from the inline
            // SURCHARGE branch; both use colorViolet and the surcharge icon.
            tvTransactionType.setText(R.string.surcharge);
            ViewUtils.applyThemeColor(context, R.color.colorViolet, view, imageView);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(TransactionTypes.CASH_WITHDRAWAL.toString())) {
            // Cash withdrawal uses the forward icon; ic_cash_withdrawal belongs to
            // MATM_TRANSACTION further down.
            tvTransactionType.setText(R.string.cash_withdrawal);
            ViewUtils.applyThemeColor(context, R.color.lime, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_forward_24);
        } else if (transactionType.equals(TransactionTypes.MINI_STATEMENT.toString())) {
            tvTransactionType.setText(R.string.mini_statement);
            ViewUtils.applyThemeColor(context, R.color.colorGreen1, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_list_alt_24);
        } else if (transactionType.equals(TransactionTypes.SETTLEMENT.toString())) {
            tvTransactionType.setText(R.string.settlement);
            ViewUtils.applyThemeColor(context, R.color.aqua, view, imageView);
            imageView.setImageResource(R.drawable.ic_outline_swap_vertical_circle_24);
        } else if (transactionType.equals(TransactionTypes.AEPS_CREDIT.toString())) {
            tvTransactionType.setText(R.string.aeps_credit);
            ViewUtils.applyThemeColor(context, R.color.teal, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_add_box_24);
        } else if (transactionType.equals(TransactionTypes.ONLINE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.online_payment);
            ViewUtils.applyThemeColor(context, R.color.blue_1, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_credit_card_40);
        } else if (transactionType.equals(TransactionTypes.SHOPPING_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.shopping_payment);
            ViewUtils.applyThemeColor(context, R.color.navy, view, imageView);
            imageView.setImageResource(R.drawable.ic_outline_shopping_cart_24);
        } else if (transactionType.equals(TransactionTypes.INTERNAL_PAYMENT_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer);
            ViewUtils.applyThemeColor(context, R.color.fuchsia, view, imageView);
            imageView.setImageResource(R.drawable.ic_internal_payment_transfer);
        } else if (transactionType.equals(TransactionTypes.INTERNAL_PAYMENT_TRANSFER_CHARGES.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer_charges);
            // Purple with the charges icon, as CANCELLATION_CHARGES also uses;
            // PAYMENT_GATEWAY_CHARGES pairs the same icon with mediumvioletred.
            int color = ContextCompat.getColor(context, R.color.purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (transactionType.equals(TransactionTypes.DMT_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.dmt_surcharge);
            // Own label, but the same colorViolet and surcharge icon as the other surcharge types.
            ViewUtils.applyThemeColor(context, R.color.colorViolet, view, imageView);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(TransactionTypes.PAN_APPLICATION.toString())) {
            tvTransactionType.setText(R.string.pan_application);
            ViewUtils.applyThemeColor(context, R.color.dark_blue, view, imageView);
            imageView.setImageResource(R.drawable.ic_card);
        } else if (transactionType.equals(TransactionTypes.REFUND_RECHARGE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.refund_recharge_payment);
            ViewUtils.applyThemeColor(context, R.color.light_blue, view, imageView);
            imageView.setImageResource(R.drawable.ic_baseline_directions_24);
        } else if (transactionType.equals(TransactionTypes.FORM_CHARGES.toString())) {
            tvTransactionType.setText(R.string.form_charges);
            ViewUtils.applyThemeColor(context, R.color.yellow_1, view, imageView);
            // Rupee icon shared with RECHARGE, under a different accent colour.
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if (transactionType.equals(TransactionTypes.FORM_CHARGES_REFUND.toString())) {
            tvTransactionType.setText(R.string.form_charges_refund);
            ViewUtils.applyThemeColor(context, R.color.pink, view, imageView);
            imageView.setImageResource(R.drawable.ic_rupees_charge_back);
        } else if (transactionType.equals(TransactionTypes.PAYMENT_GATEWAY_CHARGES.toString())) {
            tvTransactionType.setText(R.string.payment_gateway_charges);
            int color = ContextCompat.getColor(context, R.color.mediumvioletred);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (transactionType.equals(TransactionTypes.MATM_TRANSACTION.toString())) {
            tvTransactionType.setText(R.string.matm_transaction);
            ViewUtils.applyThemeColor(context, R.color.color1, view, imageView);
            imageView.setImageResource(R.drawable.ic_cash_withdrawal);
        } else if (transactionType.equals(TransactionTypes.MATM_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.matm_commission);
            // Another type with holo_purple and the discount icon, differing from COMMISSION only
            // in its label.
            int color = ContextCompat.getColor(context, android.R.color.holo_purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(TransactionTypes.MATM_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.matm_surcharge);
            ViewUtils.applyThemeColor(context, R.color.colorViolet, view, imageView);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(TransactionTypes.CANCELLATION_CHARGES.toString())) {
            tvTransactionType.setText(R.string.cancellation_charges);
            // Same colour and icon as INTERNAL_PAYMENT_TRANSFER_CHARGES.
            int color = ContextCompat.getColor(context, R.color.purple);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (transactionType.equals(TransactionTypes.REFER_INCOME.toString())) {
            tvTransactionType.setText(R.string.refer_income);
            // Shares CASHBACK's brown accent.
            ViewUtils.applyThemeColor(context, R.color.brown, view, imageView);
            imageView.setImageResource(R.drawable.ic_refer);
        } else if (transactionType.equals(TransactionTypes.SHOPPING_PAYMENT_REFUND.toString())) {
            tvTransactionType.setText(R.string.shopping_payment_refund);
            ViewUtils.applyThemeColor(context, R.color.colorDarkGreen, view, imageView);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if (transactionType.equals(TransactionTypes.DMT_SURCHARGE_REFUND.toString())) {
            tvTransactionType.setText(R.string.dmt_surcharge_refund);
            // Mirrors REFUND_SURCHARGE's indigo accent and returned icon; only the label differs.
            int color = ContextCompat.getColor(context, R.color.indigo);
            view.setBackgroundColor(color);
            imageView.setColorFilter(color);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        }
        // Returned even when no type matched, with only the date, amount, balance and recharge
        // number filled.
        return itemView;
    }
}
