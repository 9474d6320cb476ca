/*
 * Picasso target that, once the referral image loads, saves it as a PNG and opens the system share
 * sheet. The share carries the image, the referral message, the referral code and the share text.
 * The image is written to a temp file in the app's external pictures folder and exposed through
 * FileProvider. If saving fails, the share still opens without an image. A failed load only shows
 * a toast.
 */
package profile.listeners;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.AppHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fennotro.profile.ReferAndEarn1;
import com.squareup.picasso.Target;
import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ReferAndEarn1ShareTarget implements Target {
    
    public final ReferAndEarn1 activity;
    /**
     * Text appended last, after the referral code line.
     */
    public final String shareText;
    
    public ReferAndEarn1ShareTarget(ReferAndEarn1 activity, String shareText) {
        this.activity = activity;
        this.shareText = shareText;
    }
    
    @Override
    public final void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {
    }
    
    @Override
    public final void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        Uri imageURI = null;
        Context context = activity;
        File storageDir = null;
        File imageFile;
        FileOutputStream imageOutStream;
        try {
            storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The millisecond timestamp is the prefix and createTempFile adds random digits, so
            // each share writes a new file instead of overwriting an old one.
            imageFile = File.createTempFile(
                    String.valueOf(System.currentTimeMillis()),  /* prefix */
                    ".png",         /* suffix */
                    storageDir      /* directory */
            );
            imageOutStream = new FileOutputStream(imageFile);
            
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream);
            imageOutStream.close();
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws instead of returning a content URI.
            imageURI = FileProvider.getUriForFile(
                    context,
                    "com.sr_plus.fileprovider",
                    imageFile
            );
        } catch (IOException e) {
            // On IOException, imageURI stays null and the share below still goes out, with a null
            // stream extra.
            e.printStackTrace();
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.SUBJECT", activity.getResources().getString(R.string.app_name));
        String message = FormUtils.appendStrings(new StringBuilder().append("\n"), activity.referMessage, "\n\n");
        // Message, then the referral code from the on-screen view, then shareText. trim() on the
        // whole string drops outer whitespace such as leading newlines.
        String text = (InputHelper.joinToBuilder(message, "REFERRAL CODE: ")
                .append(activity.referCodeView.getText().toString().trim()).append("\n\n").toString() + shareText).trim();
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra(Intent.EXTRA_STREAM, imageURI);
        // Lets the app the user picks read the content URI without holding storage permissions.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share using"));
    }
    
    
    @Override
    public final void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
        // Shown in place of the share sheet when the image cannot be fetched.
        AppHelper.showToast(activity, activity.getResources().getString(R.string.failed_to_fetch_image));
    }
}
