/*
 * Click handler that opens QRCollectionReportDetails for one QRCollection: onClick builds an
 * Intent from the owning adapter's context, attaches the collection as the "QRCollection" extra
 * and starts the activity from that same context.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.QRCollection;
import com.fennotro.reports.QRCollectionReportDetails;

public final class QRCollectionClickListener implements View.OnClickListener {
    public final QrCollectionAdapter owner;
    public final QRCollection collection;

    public QRCollectionClickListener(QrCollectionAdapter owner, QRCollection collection) {
        this.owner = owner;
        this.collection = collection;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(owner.context, QRCollectionReportDetails.class);
        intent.putExtra("QRCollection", collection);
        owner.context.startActivity(intent);
    }
}
