/*
 * Shows a menu of three AePS service cards and opens AEPSActivity for the tapped one. Each handler
 * passes the chosen AEPSServiceType as the "AEPSService" extra.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.sr_plus.R;

import app.core.ViewUtils;

import app.types.AEPSServiceType;

public class AEPSMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard, cashWithdrawalCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsmenu);

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        CardView miniStatementCard = findViewById(R.id.miniStatementFrame);

        // Only the local mini-statement card is not kept in a field, but all three cards go
        // through the same ViewUtils setup.
        ViewUtils.setupViews(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard);
    }

    /**
     * All three click handlers build the same intent and differ only in the AEPSServiceType value.
     * A new service needs a new card, a new handler and a new enum value here.
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", AEPSServiceType.BALANCE_ENQUIRY);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", AEPSServiceType.CASH_WITHDRAWAL);
        startActivity(intent);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", AEPSServiceType.MINI_STATEMENT);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button, so this screen is finished and the caller
        // shows again.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
