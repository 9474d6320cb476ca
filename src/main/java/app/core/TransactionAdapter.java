/*
 * Renders each Transaction as a list row showing its number, amount, id, date, operator name and
 * operator image. It colours the status label and the id by status, and opens the details screen
 * for a tapped row. The layout is always list_item_transaction, and the reportView flag given at
 * construction is passed on to the details screen.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.data.Transaction;
import com.fennotro.wallet.TransactionHistoryDetails;
import com.sr_plus.R;

import java.util.ArrayList;

import app.click.FormUtils;

public final class TransactionAdapter extends ArrayAdapter<Transaction> {
    public Context context;
    public int layoutResId;
    public ArrayList<Transaction> transactions;
    public Boolean reportView;

    public TransactionAdapter(Context context, ArrayList transactions, Boolean reportView) {
        super(context, R.layout.list_item_transaction, transactions);
        this.context = context;
        this.layoutResId = R.layout.list_item_transaction;
        this.transactions = transactions;
        this.reportView = reportView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every call inflates a new row and ignores the recycled view passed in, so each row gets
        // its own click listener bound to its own transaction.
        convertView = inflater.inflate(layoutResId, null);

        ImageView ivOperator = convertView.findViewById(R.id.ivOperator);
        TextView tvStatus = convertView.findViewById(R.id.tvStatus);
        TextView tvNumber = convertView.findViewById(R.id.tvNumber);
        TextView tvAmount = convertView.findViewById(R.id.tvAmount);
        TextView tvOperator = convertView.findViewById(R.id.tvOperator);
        TextView tvDate = convertView.findViewById(R.id.tvDate);
        TextView tvTransactionID = convertView.findViewById(R.id.tvTransactionID);

        Transaction transaction = transactions.get(position);

        tvNumber.setText(transaction.getNumber());

        tvAmount.setText(transaction.getAmount());

        tvTransactionID.setText("Tx. ID " + transaction.getTransactionID());
        tvDate.setText(transaction.getTransactionDateTime());
        tvOperator.setText(transaction.getOperator());

        AppHelper.loadBannerImage(context, ivOperator, transaction.getOperatorImage());

        // getStatus() returns text that is compared with the string form of the TransactionStatus
        // integers. So "1" means success, "2" failed, "3" pending, "4" refund and "5" request; for
        // example, "2" fails the first test and matches FAILED. Any other value leaves the label
        // as the layout defines it, and a null status throws NullPointerException.
        if (transaction.getStatus().equals(TransactionStatus.SUCCESS.toString())) {
            // Each branch passes the same colour for the status label and for the transaction id,
            // and sets the matching background drawable.
            FormUtils.setStatusLabel(context, R.color.green, tvStatus, R.string.success);
            tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
            ParamsBuilder.setTextColor(context, R.color.green, tvTransactionID);
        } else if (transaction.getStatus().equals(TransactionStatus.FAILED.toString())) {
            FormUtils.setStatusLabel(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);
            tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
            ParamsBuilder.setTextColor(context, android.R.color.holo_red_dark, tvTransactionID);
        } else if (transaction.getStatus().equals(TransactionStatus.PENDING.toString())) {
            FormUtils.setStatusLabel(context, R.color.yellow, tvStatus, R.string.pending);
            tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
            ParamsBuilder.setTextColor(context, R.color.yellow, tvTransactionID);
        } else if (transaction.getStatus().equals(TransactionStatus.REFUND.toString())) {
            FormUtils.setStatusLabel(context, R.color.blue, tvStatus, R.string.refund);
            tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
            ParamsBuilder.setTextColor(context, R.color.blue, tvTransactionID);
        } else if (transaction.getStatus().equals(TransactionStatus.REQUEST.toString())) {
            FormUtils.setStatusLabel(context, R.color.gray, tvStatus, R.string.request);
            tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
            ParamsBuilder.setTextColor(context, R.color.gray, tvTransactionID);
        }

        // The listener captures this row's transaction and sends it as the "Transaction" extra,
        // along with the flag as "isReportView".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransactionHistoryDetails.class);
                intent.putExtra("Transaction", transaction);
                intent.putExtra("isReportView", reportView);
                context.startActivity(intent);
            }
        });

        ViewUtils.setupTouchFeedback(convertView);

        return convertView;
    }
}
