/*
 * Binds QR collection records into list rows for a RecyclerAdapterBase. isViewType claims
 * QRCollection items and createViewHolder inflates the qr_collection_view row. bindViewHolder
 * fills in the amount, customer name, date and UPI reference and attaches a click listener.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.RecyclerAdapterBase;
import adapter.ViewHolderBase;
import com.fennotro.data.QRCollection;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class QrCollectionAdapter extends RecyclerAdapterBase {
    public Context context;
    public int layoutRes;

    @Override
    public final boolean isViewType(Object object) {
        return object instanceof QRCollection;
    }

    @Override
    public final ViewHolderBase createViewHolder(ViewGroup viewGroup) {
        return new QrCollectionViewHolder(this.inflate(viewGroup, this.layoutRes));
    }

    @Override
    public final void bindViewHolder(ViewHolderBase viewHolderBase, Object object) {
        QrCollectionViewHolder qrCollectionViewHolder = (QrCollectionViewHolder)viewHolderBase;
        QRCollection qRCollection = (QRCollection)object;
        BigDecimal amount;
        try {
            // An unparseable amount shows as "0"; valid ones lose trailing zeros, so "150.00"
            // shows "150" and "99.50" shows "99.5".
            amount = new BigDecimal(qRCollection.getAmount());
        }
        catch (Exception exception) {
            amount = BigDecimal.ZERO;
        }
        qrCollectionViewHolder.amountView.setText(amount.stripTrailingZeros().toPlainString());
        qrCollectionViewHolder.customerNameView.setText(qRCollection.getCustomerName());
        String string2;
        try {
            // Converts the 24-hour timestamp to day-first 12-hour text with an AM/PM marker, so a
            // time of 14:05:09 becomes 02:05:09 PM; a string that does not parse leaves the date
            // blank.
            string2 = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa")
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(qRCollection.getTransactionDate()));
        }
        catch (ParseException parseException) {
            parseException.printStackTrace();
            string2 = "";
        }
        qrCollectionViewHolder.dateView.setText(string2);
        qrCollectionViewHolder.referenceView.setText(qRCollection.getUpiReferenceNumber());
        // The listener receives both this adapter and the bound record.
        qrCollectionViewHolder.itemView.setOnClickListener(new QRCollectionClickListener(this, qRCollection));
    }

    public QrCollectionAdapter(Context context) {
        this.context = context;
        this.layoutRes = R.layout.qr_collection_view;
    }

    /**
     * Holds the four text views, looked up once per inflated row so that binding does not search
     * the layout again.
     */
    public final class QrCollectionViewHolder extends ViewHolderBase<QRCollection> {
        public TextView amountView;
        public TextView customerNameView;
        public TextView dateView;
        public TextView referenceView;

        public QrCollectionViewHolder(View view) {
            super(view);
            this.amountView = (TextView)view.findViewById(R.id.tvAmount);
            this.customerNameView = (TextView)view.findViewById(R.id.tvCustomerName);
            this.dateView = (TextView)view.findViewById(R.id.tvTransactionDate);
            this.referenceView = (TextView)view.findViewById(R.id.tvReferenceNo);
        }
    }
}
