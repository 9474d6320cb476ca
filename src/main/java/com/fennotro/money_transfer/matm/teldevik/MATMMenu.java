/*
 * Shows the micro-ATM menu. Its two public click handlers open MATMActivity with "MATMService" set
 * to "BE" for balance enquiry or "CW" for cash withdrawal, and that value drives the form's title
 * and amount handling. onCreate sets the title, enables up navigation, which behaves like Back,
 * and styles both cards.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.sr_plus.R;

import app.core.ViewUtils;

public class MATMMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard;

    public void onBalanceEnquiryClick(View view){
        Intent intent = new Intent(this, MATMActivity.class);
        intent.putExtra("MATMService", "BE");
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view){
        Intent intent = new Intent(this, MATMActivity.class);
        intent.putExtra("MATMService", "CW");
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmmenu);

        // Set Title
        getSupportActionBar().setTitle(R.string.micro_atm);

        // Enable Back Button In Toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        // Only the balance-enquiry card is kept in a field; the cash-withdrawal card is a local
        // used only for styling.
        CardView cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);

        ViewUtils.applyStyle(balanceEnquiryCard, cashWithdrawalCard);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
