/*
 * Fetches one member's profile and fills a read-only screen with it. onCreate sends the
 * "customer_id" extra, passed through AppHelper.encryptString, to MEMBER_DETAILS. onResponse
 * receives the reply as the ResponseListener callback and reads every field before writing any
 * view. When a photo file name is present, PhotoLoadTask downloads the image in the background and
 * sets it on imgPhoto.
 */
package com.fennotro.reports;

import com.fennotro.AppConstants;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import core.KycStatus;
import app.core.Relation;
import app.core.ResponseListener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sr_plus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MemberDetails extends AppCompatActivity implements ResponseListener {

    public ImageView imgPhoto;
    public TextView txtMemberName, txtBusinessName, txtDisplayID, txtMobileNumber, txtEmail, txtKYCStatus, txtBirthDate;
    public TextView txtGender, txtMaritalStatus, txtOccupation, txtNomineeName, txtNomineeRelation, txtAddress, txtLandmark;
    public TextView txtVillage, txtTaluka, txtDistrict, txtState, txtPincode, txtAadhaarNumber, txtPANNumber, txtParent;
    public TextView txtWalletBalance;
    /**
     * Its background colour is set from the KYC status in onResponse.
     */
    public LinearLayout kyc_layout;

    @Override
    public final void onResponse(String response, boolean flag) {
        if (!flag) {
            try {
                // Every key is read with getString before any view is set, so one missing key
                // throws and nothing on the screen changes.
                JSONObject jsonObject = new JSONObject(response);
                String photo_file = jsonObject.getString("photo_file");
                String first_name = jsonObject.getString("first_name");
                String middle_name = jsonObject.getString("middle_name");
                String last_name = jsonObject.getString("last_name");
                String business_name = jsonObject.getString("business_name");
                String customer_display_id = jsonObject.getString("customer_display_id");
                String mobile = jsonObject.getString("mobile");
                String email = jsonObject.getString("email");
                String kyc_status = jsonObject.getString("kyc_status");
                String date_of_birth = jsonObject.getString("date_of_birth");
                String gender = jsonObject.getString("gender");
                String marital_status = jsonObject.getString("marital_status");
                String occupation = jsonObject.getString("occupation");
                String nominee_name = jsonObject.getString("nominee_name");
                String nominee_relation = jsonObject.getString("nominee_relation");
                String address = jsonObject.getString("address");
                String landmark = jsonObject.getString("landmark");
                String village = jsonObject.getString("village");
                String taluka = jsonObject.getString("taluka");
                String district = jsonObject.getString("district");
                String state = jsonObject.getString("state");
                String pincode = jsonObject.getString("pincode");
                String aadhaar_number = jsonObject.getString("aadhaar_number");
                String pan_number = jsonObject.getString("pan_number");
                String upline = jsonObject.getString("upline");
                String wallet_balance = jsonObject.getString("wallet_balance");

                // An empty photo_file skips the download, and imgPhoto keeps its layout image.
                if (!photo_file.equals("")) {
                    PhotoLoadTask photoLoadTask = new PhotoLoadTask();
                    photoLoadTask.execute(new String[]{AppConstants.PHOTO_URL_PREFIX + photo_file});
                }

                // The three name parts are joined with single spaces, so an empty middle name
                // leaves two spaces between the others.
                txtMemberName.setText(first_name + " " + middle_name + " " + last_name);
                txtBusinessName.setText(business_name);
                txtDisplayID.setText(customer_display_id);
                txtMobileNumber.setText(mobile);
                txtEmail.setText(email);
                // kyc_status is matched against the toString of the KycStatus values; an unmatched
                // value leaves the layout colour, text and icon as they were.
                if (kyc_status.equals(KycStatus.PENDING.toString())) {
                    int color = ContextCompat.getColor(this, R.color.yellow);
                    kyc_layout.setBackgroundColor(color);
                    txtKYCStatus.setTextColor(color);
                    txtKYCStatus.setText("KYC Pending");
                    txtKYCStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0, 0);
                }
                else if (kyc_status.equals(KycStatus.VERIFIED.toString())) {
                    int color = ContextCompat.getColor(this, R.color.green);
                    kyc_layout.setBackgroundColor(color);
                    txtKYCStatus.setTextColor(color);
                    txtKYCStatus.setText("KYC Verified");
                    txtKYCStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_check_circle_green_24, 0, 0, 0);
                }
                else if (kyc_status.equals(KycStatus.REJECTED.toString())) {
                    int color = ContextCompat.getColor(this, android.R.color.holo_red_dark);
                    kyc_layout.setBackgroundColor(color);
                    txtKYCStatus.setTextColor(color);
                    txtKYCStatus.setText("KYC Rejected");
                    txtKYCStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_cancel_red_24, 0, 0, 0);
                }
                // The date of birth goes from yyyy-MM-dd to dd/MM/yyyy; if it cannot be parsed,
                // the field stays blank and the rest still fills.
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(date_of_birth);
                    String dob = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    txtBirthDate.setText(dob);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Only codes "1", "2" and "3" set a gender label; any other value leaves the field
                // unset.
                if (gender.equals("1")){
                    txtGender.setText("MALE");
                } else if (gender.equals("2")) {
                    txtGender.setText("FEMALE");
                } else if (gender.equals("3")) {
                    txtGender.setText("OTHER");
                }
                // Only "1" and "2" set a marital status label; any other value leaves the field
                // unset.
                if (marital_status.equals("1")){
                    txtMaritalStatus.setText("MARRIED");
                } else if (marital_status.equals("2")) {
                    txtMaritalStatus.setText("UNMARRIED");
                }
                txtOccupation.setText(occupation);
                txtNomineeName.setText(nominee_name);
                // The nominee relation arrives as a code and is shown through
                // Relation.getNameForCode.
                txtNomineeRelation.setText(new Relation().getNameForCode(nominee_relation));
                txtAddress.setText(address);
                txtLandmark.setText(landmark);
                txtVillage.setText(village);
                txtTaluka.setText(taluka);
                txtDistrict.setText(district);
                txtState.setText(state);
                txtPincode.setText(pincode);
                txtAadhaarNumber.setText(aadhaar_number);
                txtPANNumber.setText(pan_number);
                txtParent.setText(upline);

                // An unparseable balance falls back to zero, so the screen shows the currency
                // symbol with "0.00".
                BigDecimal wallet_balance_amount = BigDecimal.ZERO;
                try {
                    wallet_balance_amount = new BigDecimal(wallet_balance);
                } catch (Exception e) {
                    wallet_balance_amount = BigDecimal.ZERO;
                }
                // The balance is rounded half-up to two places: "12.345" shows as "12.35" and "7"
                // as "7.00".
                txtWalletBalance.setText(getResources().getString(R.string.rupee) + " " + wallet_balance_amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);

        getSupportActionBar().setTitle(R.string.member_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgPhoto = findViewById(R.id.ivPhoto);
        txtMemberName = findViewById(R.id.tvMemberName);
        txtBusinessName = findViewById(R.id.tvBusinessName);
        txtDisplayID = findViewById(R.id.tvDisplayID);
        txtMobileNumber = findViewById(R.id.tvMobileNumber);
        txtEmail = findViewById(R.id.tvEmail);
        txtKYCStatus = findViewById(R.id.tvKYCStatus);
        kyc_layout = findViewById(R.id.kyc_layout);
        txtBirthDate = findViewById(R.id.tvBirthDate);
        txtGender = findViewById(R.id.tvGender);
        txtMaritalStatus = findViewById(R.id.tvMaritalStatus);
        txtOccupation = findViewById(R.id.tvOccupation);
        txtNomineeName = findViewById(R.id.tvNomineeName);
        txtNomineeRelation = findViewById(R.id.tvNomineeRelation);
        txtAddress = findViewById(R.id.tvAddress);
        txtLandmark = findViewById(R.id.tvLandmark);
        txtVillage = findViewById(R.id.tvVillage);
        txtTaluka = findViewById(R.id.tvTaluka);
        txtDistrict = findViewById(R.id.tvDistrict);
        txtState = findViewById(R.id.tvState);
        txtPincode = findViewById(R.id.tvPincode);
        txtAadhaarNumber = findViewById(R.id.tvAadhaarNumber);
        txtPANNumber = findViewById(R.id.tvPANNumber);
        txtParent = findViewById(R.id.tvParent);
        txtWalletBalance = findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        if (intent.hasExtra("customer_id")) {
            String customer_id = intent.getStringExtra("customer_id");
            HashMap<String, String> params = new HashMap<String, String>();
            // The ID is sent under the key downline_customer after passing through
            // AppHelper.encryptString.
            params.put("downline_customer", AppHelper.encryptString(customer_id));

            // true goes as the last ApiRequest argument, the same value MemberCreditDebit passes
            // when searching.
            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.MEMBER_DETAILS, params, this, true);
            apiRequest.execute();
        }
    }

    /**
     * Raw AsyncTask: it takes a String[] whose first entry is the photo URL and yields a Bitmap,
     * or null on failure.
     */
    public final class PhotoLoadTask extends AsyncTask {

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            super.onPostExecute(bmp);
            imgPhoto.setImageBitmap(bmp);
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String urls = ((String[]) params)[0];
            Bitmap bmp = null;
            try {
                URL ulrn = new URL(urls);
                // The stream is opened through FirebasePerfUrlConnection.openStream instead of
                // URL.openStream, and BitmapFactory decodes it.
                InputStream is = FirebasePerfUrlConnection.openStream(ulrn);
                bmp = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
