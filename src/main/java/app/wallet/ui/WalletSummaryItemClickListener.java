/*
 * Opens WalletSummaryDetails for the tapped row of the wallet summary list, passing that row's
 * Wallet object as the "Wallet" extra.
 */
package app.wallet.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fennotro.data.Wallet;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

/**
 * Özet listesinde seçilen cüzdan kaydını taşıyarak ayrıntı ekranını açar.
 */
public final class WalletSummaryItemClickListener implements AdapterView.OnItemClickListener {

    public final WalletSummary summary;

    public WalletSummaryItemClickListener(WalletSummary summary) {
        this.summary = summary;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The summary screen serves as the Context for the intent and then starts the activity
        // itself.
        Intent intent = new Intent(summary, WalletSummaryDetails.class);
        Wallet wallet = (Wallet) summary.lvWalletSummary.getAdapter().getItem(position);
        intent.putExtra("Wallet", wallet);
        summary.startActivity(intent);
    }
}
