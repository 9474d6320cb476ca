/*
 * Scans a QR code with the camera and reads the "uid" attribute of its PrintLetterBarcodeData XML
 * element. The value is returned to the caller as the "AadhaarNumber" extra. ScannerView hosts the
 * camera, and the nested ViewFinder draws the square scan frame and its text. Codes that do not
 * parse as XML, or that lack that element, are skipped and scanning continues.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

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
import com.google.zxing.Result;
import com.sr_plus.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The camera starts in onResume and stops in onPause. The result handler is set each time the
 * camera starts, so results are delivered while the screen is in the foreground.
 */
public class BarcodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public ScannerView scannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        scannerView = new ScannerView(this);

        List<BarcodeFormat> formats = new ArrayList<>();
        // Only QR codes are decoded, so other barcode formats are never reported.
        formats.add(BarcodeFormat.QR_CODE);

        if(scannerView != null) {
            scannerView.setFormats(formats);
        }

        contentFrame.addView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here frees the camera whenever the screen leaves the foreground.
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String data = rawResult.getText();

        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references are not expanded while the scanned text is parsed as XML.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(data)));
            doc.getDocumentElement().normalize();

            // Get the root element
            Element root = (Element) doc.getElementsByTagName("PrintLetterBarcodeData").item(0);

            // Get the uid attribute (Aadhaar number)
            String aadhaarNumber = root.getAttribute("uid");

            Intent intent = new Intent(BarcodeScanner.this, AEPSActivity.class);
            intent.putExtra("AadhaarNumber", aadhaarNumber);
            // Only the extra matters to the caller. The component set on the intent has no effect
            // on a result intent.
            setResult(RESULT_OK, intent);
            finish();
        }catch(Exception e){
            e.printStackTrace();
            // The scanner view pauses after each result, so the preview has to be resumed before
            // another code can be read.
            scannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Replaces the library's default finder with a square frame and 40 sp white text.
     */
    public static final class ViewFinder extends ViewFinderView {

        public final Paint paint = new Paint();

        public ViewFinder(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);

            // Converted from sp to pixels so that the text follows the device density and the
            // user's font scale.
            int fontSize = 40;
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    fontSize, getResources().getDisplayMetrics());
            paint.setTextSize(textPixelSize);

            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Rect frame = getFramingRect();
            // Holds the text size in pixels, which is used as the vertical offset under the frame.
            float textWidth = this.paint.getTextSize();

            if (frame != null) {
                float x = frame.left;
                float y = frame.bottom + textWidth + 10;
                String scanInstructions = "";
                canvas.drawText(scanInstructions, x, y, this.paint);
            } else {
                // With no framing rect, the text goes at a fixed y of 10. Its x is derived from
                // the canvas height.
                float x = (float) canvas.getHeight() - textWidth - 10;
                float y = 10;
                String noCameraMessage = "";
                canvas.drawText(noCameraMessage, x, y, this.paint);
            }
        }
    }
}
