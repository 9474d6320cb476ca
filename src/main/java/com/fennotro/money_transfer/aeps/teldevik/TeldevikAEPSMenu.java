/*
 * Menu of four AePS services. Each click handler opens the same transaction screen and differs
 * only in the AepsService value it puts under the "AEPSService" extra. The Aadhaar Pay card is
 * shown only when ServiceStatus.getServiceStatus returns true for "Aadhaar Pay" among the statuses
 * held by HomeActivity. The other three cards are always visible. Debounce covers all four cards.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.sr_plus.R;

import app.core.ViewUtils;

import aeps.AepsService;

public class TeldevikAEPSMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard;

    /**
     * Each handler takes the tapped View, ignores it, and starts a new transaction screen. Only
     * the service value differs.
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsService.BALANCE_ENQUIRY);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsService.CASH_WITHDRAWAL);
        startActivity(intent);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsService.MINI_STATEMENT);
        startActivity(intent);
    }

    public void onAadhaarPayClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AepsService.AADHAAR_PAY);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsmenu);
        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        miniStatementCard = findViewById(R.id.miniStatementFrame);
        aadhaarPayCard = findViewById(R.id.aadhaarPayFrame);

        // Check Aadhaar Pay Service Status
        if (ServiceStatus.getServiceStatus("Aadhaar Pay", HomeActivity.serviceStatuses)) {
            // The status list is read once in onCreate, so the card reflects whatever HomeActivity
            // held when this screen opened.
            aadhaarPayCard.setVisibility(View.VISIBLE);
        } else {
            aadhaarPayCard.setVisibility(View.GONE);
        }

        // Debounce also covers the Aadhaar Pay card when it is hidden.
        ViewUtils.applyDebounce(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
