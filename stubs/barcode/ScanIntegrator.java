// Stand-in for the QR scanner library's intent integrator (camera app): builds the scan intent, reads its reply.
package barcode;

import android.app.Activity;
import android.content.Intent;

public class ScanIntegrator {
    public static final int REQUEST_CODE = 49374;
    private final Activity activity;
    private String prompt = "";

    public ScanIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Intent createScanIntent() {
        return new Intent("com.google.zxing.client.android.SCAN").putExtra("PROMPT_MESSAGE", prompt);
    }

    public void initiateScan() {
        activity.startActivityForResult(createScanIntent(), REQUEST_CODE);
    }

    public static Result parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return null;
        if (resultCode != Activity.RESULT_OK || data == null) return new Result(null);
        return new Result(data.getStringExtra("SCAN_RESULT"));
    }

    public static class Result {
        public final String contents;

        Result(String contents) {
            this.contents = contents;
        }
    }
}
