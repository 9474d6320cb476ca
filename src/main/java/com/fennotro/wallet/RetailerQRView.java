/*
 * Builds a JSON object from the signed-in user's id, name, business name, photo file and mobile
 * number. It draws that JSON as a QR bitmap through a QrCodeGenerator, whose content,
 * error-correction level and margin are set just before generating.
 */
package com.fennotro.wallet;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sr_plus.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppHelper;
import app.core.QrCodeGenerator;

/**
 * Shows the signed-in retailer's own QR code, holding the fields RetailerQRScanner reads, so
 * another retailer can scan it to transfer money.
 */
public class RetailerQRView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrview);

        ImageView qrImage = findViewById(R.id.ivQRCode);
        TextView nameText = findViewById(R.id.tvName);

        // trim drops the joining space when one part is empty, so "Ravi" with an empty last name
        // shows as "Ravi", not "Ravi ".
        String name = (AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname()).trim();
        nameText.setText(name);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retailer_id", AppHelper.currentUser.getId());
            jsonObject.put("retailer_name", name);
            jsonObject.put("display_id", AppHelper.currentUser.getId());
            jsonObject.put("business_name", AppHelper.currentUser.getBusiness_name());
            jsonObject.put("profile_image", AppHelper.currentUser.getPhoto_file());
            jsonObject.put("mobile_number", AppHelper.currentUser.getMobile());

            // All three fields are set before generateQrBitmap, which builds the bitmap from them.
            QrCodeGenerator generator = QrCodeGenerator.getInstance(this);
            generator.content = jsonObject.toString();
            // Level M of the QR standard lets the code still be read with about 15% of it damaged.
            generator.errorCorrectionLevel = ErrorCorrectionLevel.M;
            generator.margin = 1;
            qrImage.setImageBitmap(generator.generateQrBitmap());
        } catch (JSONException e) {
            // Only a JSONException is caught; then no bitmap is set and the image keeps whatever
            // the layout gives it.
            e.printStackTrace();
        }
    }
}
