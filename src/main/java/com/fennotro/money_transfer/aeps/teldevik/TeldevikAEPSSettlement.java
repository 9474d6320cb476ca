/*
 * Sends an AePS settlement to a beneficiary passed in by the beneficiary list. The steps run in a
 * fixed order. First, onTransferClick checks the amount and asks for confirmation. Next, the Yes
 * button opens the PIN screen with request code 9874. Then onActivityResult sends the settlement
 * only when that screen returns RESULT_OK with a true Status extra. Finally, onResponse closes the
 * screen on status "1" or "3" and stays open on any other status so the user can retry.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;
import network.NetworkUtils;

import app.click.FormUtils;
import app.core.ResponseListener;
import app.core.ResultCodes;
import app.core.AppHelper;
import app.core.ApiRequest;
import core.ApiUrls;

public class TeldevikAEPSSettlement extends AppCompatActivity implements ResponseListener {

	public TextInputEditText nameField, accountNumberField, bankField, ifscField, amountField;
	/**
	 * Stays null when the screen opens without a "Beneficiary" extra, and onTransferClick then
	 * stops with a toast.
	 */
	public TeldevikAEPSBeneficiary beneficiary;

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9874 && resultCode == RESULT_OK) {
			if (data != null) {
				// Defaults to false when the extra is absent, so an OK result without it sends
				// nothing.
				final Boolean isPINValidated = FormUtils.getBooleanExtra(data, "Status", false);
				if (isPINValidated) {
					DecimalFormat amtFormat = new DecimalFormat();
					amtFormat.setMinimumFractionDigits(4);
					amtFormat.setMaximumFractionDigits(4);

					HashMap<String, String> params = new HashMap<>();
					// The amount is sent as typed. The beneficiary fields and the device IP are
					// each passed through AppHelper.encryptString first.
					FormUtils.putEditTextParam(amountField, params, "amount");
					params.put("account", AppHelper.encryptString(beneficiary.getAccount()));
					params.put("ifsc", AppHelper.encryptString(beneficiary.getIfsc()));
					params.put("name", AppHelper.encryptString(beneficiary.getName()));
					params.put("bankname", AppHelper.encryptString(beneficiary.getBankname()));
					params.put("beneid", AppHelper.encryptString(beneficiary.getBene_id()));
					params.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(this)));

					new ApiRequest(this, TeldevikAEPSSettlement.this, ApiUrls.TELDEVIK_AEPS_SETTLEMENT, params, this, true).execute();
				}
			}
		}
	}

	public void onTransferClick(View view) {
		Boolean valid = true;
		BigDecimal amount;

		try {
			// Empty or non-numeric input becomes zero. For example, "abc" gives ZERO and then
			// fails the amount check below.
			amount = new BigDecimal(amountField.getText().toString().trim());
		} catch (Exception e) {
			amount = BigDecimal.ZERO;
		}

		if (beneficiary == null) {
			valid = false;
			AppHelper.showToast(this, getResources().getString(R.string.please_select_beneficiary));
		} else if (amount.compareTo(BigDecimal.ZERO) < 1) {
			valid = false;
			amountField.setError(getResources().getString(R.string.please_enter_amount));
			amountField.requestFocus();
		}

		if (valid) {
			// The dialog title reuses the action bar title set in onCreate.
			String dialogTitle = getSupportActionBar().getTitle().toString();
			String dialogMessage = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
			String dialogPositiveButtonText = getResources().getString(R.string.yes);
			ActionDialog.DialogActionListener dialogPositiveButtonAction = new ActionDialog.DialogActionListener() {
				@Override
				public void onAction(DialogHost dialog) {
					((ActionDialog) dialog).dismiss();

					Intent intent = new Intent(TeldevikAEPSSettlement.this, EnterPIN.class);
					intent.putExtra("isRecharge", true);
					intent.putExtra("ServiceType", "Teldevik AePS Settlement");
					// Request code 9874 ties this launch to the check in onActivityResult.
					startActivityForResult(intent, 9874);
				}
			};
			DialogButton dialogPositiveButton = new DialogButton(dialogPositiveButtonText, R.drawable.ic_baseline_check_30, dialogPositiveButtonAction);
			String dialogNegativeButtonText = getResources().getString(R.string.no);
			DismissAction dialogNegativeButtonAction = new DismissAction();
			DialogButton dialogNegativeButton = new DialogButton(dialogNegativeButtonText, R.drawable.ic_baseline_close_24, dialogNegativeButtonAction);

			new ConfirmDialog(this, dialogTitle, dialogMessage, false, dialogPositiveButton, dialogNegativeButton).show();
		}
	}

	@Override
	public void onResponse(String response, boolean isError) {
		if (!isError) {
			try {
				JSONObject object = new JSONObject(response);
				String status = object.getString("status");
				String message = object.getString("message");

				Integer resultCode;
				// Statuses "1" and "3" both show the message and close the screen. Every other
				// status shows the message and returns early, leaving the form open.
				if (status.equals("1")) {
					resultCode = ResultCodes.SUCCESS;
				} else {
					if (status.equals("3")) {
						resultCode = ResultCodes.PENDING;
					} else {
						resultCode = ResultCodes.FAILURE;
						AppHelper.showToast(this, message);
						return;
					}
				}
				AppHelper.showToast(this, message);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teldevik_aepssettlement);
		getSupportActionBar().setTitle(R.string.aeps_settlement);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		nameField = findViewById(R.id.txtBeneficiaryName);
		bankField = findViewById(R.id.txtBeneficiaryBank);
		accountNumberField = findViewById(R.id.txtAccountNumber);
		ifscField = findViewById(R.id.txtIFSCCode);
		amountField = findViewById(R.id.txtAmount);

		Intent intent = getIntent();
		if (intent.hasExtra("Beneficiary")) {
			// This is the object put by the beneficiary list's Select button. Its fields fill the
			// display fields, while the amount stays for the user to enter.
			beneficiary = (TeldevikAEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
			nameField.setText(beneficiary.getName());
			bankField.setText(beneficiary.getBankname());
			accountNumberField.setText(beneficiary.getAccount());
			ifscField.setText(beneficiary.getIfsc());
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}
}
