/*
 * Runs a camera screen that decodes only QR codes, reads a retailer's details as JSON from the
 * scanned text and hands them back to the calling screen as result extras. onCreate builds the
 * scanner view and adds it to the layout's content frame. onResume attaches this activity as the
 * result handler and starts the camera, and onPause stops it, so scanning runs only while the
 * screen is in front. For each decoded code the scanner calls handleResult, which either finishes
 * with RESULT_OK or resumes the preview so another code can be read.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import me.dm7.barcodescanner.core.ViewFinderView;
import app.core.AppHelper;
import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class RetailerQRScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public QRScannerView scanner;

    @Override
    public final void handleResult(Result result) {
        // All six keys must be present; getString throws JSONException for non-JSON text or any
        // missing key, which lands in the catch and asks for another code.
        final String scannedText = result.getText();
        try {
            JSONObject jsonObject = new JSONObject(scannedText);
            String RetailerID = jsonObject.getString("retailer_id");
            String RetailerName = jsonObject.getString("retailer_name");
            String Display_ID = jsonObject.getString("display_id");
            String BusinessName = jsonObject.getString("business_name");
            String ProfileImage = jsonObject.getString("profile_image");
            String MobileNumber = jsonObject.getString("mobile_number");

            // A code carrying the signed-in user's own mobile number is refused.
            if (MobileNumber.equals(AppHelper.currentUser.getMobile())){
                AppHelper.showToast(this, getResources().getString(R.string.please_scan_another_qr_code));
                // The preview has to be resumed here, or no further codes are delivered to
                // handleResult.
                scanner.resumeCameraPreview(this);
            } else {
                Intent intent = new Intent(this, RTToRTTransfer.class);
                intent.putExtra("RetailerID", RetailerID);
                intent.putExtra("RetailerName", RetailerName);
                intent.putExtra("DisplayID", Display_ID);
                intent.putExtra("BusinessName", BusinessName);
                intent.putExtra("ProfileImage", ProfileImage);
                intent.putExtra("MobileNumber", MobileNumber);
                // The intent only carries the extras back through setResult; finish then returns
                // control to the activity that started this one for a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppHelper.showToast(this, getResources().getString(R.string.please_scan_another_qr_code));
            scanner.resumeCameraPreview(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrscanner);

        final ViewGroup contentFrame = findViewById(R.id.content_frame);
        scanner = new QRScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<>();
        // Limiting formats to QR_CODE keeps other barcode types from reaching handleResult.
        formats.add(BarcodeFormat.QR_CODE);
        if (scanner != null)
            scanner.setFormats(formats);
        contentFrame.addView(scanner);
    }

    @Override
    public final void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts, so codes decoded
        // after a restart still reach handleResult.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    /**
     * Square viewfinder with a white anti-aliased text paint whose size is 40sp converted to
     * pixels, e.g. 120px on a display with a 3.0 scaled density.
     */
    public static final class ViewFinderOverlay extends ViewFinderView {

        public final Paint textPaint = new Paint();

        public ViewFinderOverlay(Context context) {
            super(context);
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    40, getResources().getDisplayMetrics());
            textPaint.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float textWidth;
            float textHeight;
            Rect framingRect = getFramingRect();
            if (framingRect != null) {
                // With a framing rect the text baseline sits below it: bottom 800 with a 120px
                // text size gives 800 + 120 + 10 = 930, and x lines up with the rect's left edge.
                textHeight = framingRect.bottom + textPaint.getTextSize() + 10;
                textWidth = framingRect.left;
            } else {
                textHeight = 10;
                textWidth = canvas.getHeight() - textPaint.getTextSize() - 10;
            }
            String textRightCornerMessage = "";
            canvas.drawText(textRightCornerMessage, textWidth, textHeight, textPaint);
        }
    }

}
