/*
 * Starts a transfer to another retailer, found either by mobile number or by scanning a QR code. A
 * valid number is sent, encrypted, to the retailer lookup endpoint, and onCustomerFound receives
 * the match. A scan returns the same retailer details as result extras. Both paths end in
 * openPayment, which starts the payment screen for a result and finishes this screen once that
 * screen reports RESULT_OK. The camera permission is requested before the scanner opens; once it
 * is granted, the scanner starts from onRequestPermissionsResult.
 */
package com.fennotro.other_services;

import permission.PermissionRequester;
import app.click.FormUtils;
import app.click.InputHelper;
import androidx.core.content.ContextCompat;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.CustomerCallback;
import app.core.ViewUtils;
import app.response.ResponseHandler;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.wallet.RetailerQRView;
import com.sr_plus.R;

import java.util.HashMap;

public class RTToRTTransfer extends AppCompatActivity implements CustomerCallback {

    private TextInputEditText mobileNumberInput;
    private Button proceedButton;
    private ImageView scanQrImage;

    /**
     * Called with the lookup result. The mobile number passed on is the one typed in the input,
     * not one returned by the lookup.
     */
    @Override
    public void onCustomerFound(String retailerId, String retailerName, String displayId, String businessName, String profileImage) {
        openPayment(retailerId, retailerName, displayId, businessName, profileImage, InputHelper.getTrimmedText(mobileNumberInput));
    }

    /**
     * Checks run in order and stop at the first failure, marking the field. The number fails if it
     * is empty, then if it is not exactly 10 characters or InputHelper.isTextValid rejects it,
     * then if it equals the current user's own mobile after trimming. Only input that passes all
     * three sends the lookup request.
     */
    public void onProceedClick(View view) {
        Boolean isValidate = true;
        if (FormUtils.isTextEqualTo(mobileNumberInput, "")) {
            isValidate = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
        } else if (FormUtils.getTextLength(mobileNumberInput) != 10 || !InputHelper.isTextValid(mobileNumberInput)) {
            isValidate = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        } else if (AppHelper.currentUser.getMobile().equals(mobileNumberInput.getText().toString().trim())) {
            isValidate = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_another_mobile_number));
            mobileNumberInput.requestFocus();
        }
        if (isValidate) {
            HashMap<String, String> params = new HashMap<>();
            params.put("retailer_mobile_number", AppHelper.encryptString(mobileNumberInput.getText().toString().trim()));
            new ResponseHandler(this, this, ApiUrls.RETAILER_BY_MOBILE, params, this, true, 4).execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code used in onScanQRClick. Only the first grant result is read,
        // since only the camera permission was requested.
        if (requestCode == 6874) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Intent intent = new Intent(this, RetailerQRScanner.class);
                startActivityForResult(intent, 6666);
            } else {
                AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onScanQRClick(View view) {
        // When the camera is already granted the scanner opens at once. Otherwise it opens later
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 6874);
            }
        } else {
            Intent intent = new Intent(this, RetailerQRScanner.class);
            startActivityForResult(intent, 6666);
        }
    }

    /**
     * Passes six retailer values as extras, all of which RTToRTTransferPayment requires before it
     * fills its views. The request code lets onActivityResult close this screen after a completed
     * payment.
     */
    private void openPayment(String retailerID, String retailerName, String displayID, String firmName, String profileImage, String mobileNumber) {
        Intent intent = new Intent(this, RTToRTTransferPayment.class);
        intent.putExtra("RetailerID", retailerID);
        intent.putExtra("RetailerName", retailerName);
        intent.putExtra("DisplayID", displayID);
        intent.putExtra("BusinessName", firmName);
        intent.putExtra("ProfileImage", profileImage);
        intent.putExtra("MobileNumber", mobileNumber);
        startActivityForResult(intent, 9874);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment closes this screen as well. Any other result leaves it open for
        // another try.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 6666 && resultCode == RESULT_OK) {
            if (data != null) {
                String retailerID = data.getStringExtra("RetailerID");
                String retailerName = data.getStringExtra("RetailerName");
                String displayID = data.getStringExtra("DisplayID");
                String firmName = data.getStringExtra("BusinessName");
                String profileImage = data.getStringExtra("ProfileImage");
                String mobileNumber = data.getStringExtra("MobileNumber");
                openPayment(retailerID, retailerName, displayID, firmName, profileImage, mobileNumber);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtto_rttransfer);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        scanQrImage = findViewById(R.id.ivScanQR);
        LinearLayout myQRLayout = findViewById(R.id.myQRLayout);

        ViewUtils.setupViews(proceedButton, scanQrImage, myQRLayout);
    }

    public void onMyQRClick(View view) {
        startActivity(new Intent(this, RetailerQRView.class));
    }
}
