/*
 * Picasso target that, once an image has loaded, saves it as a PNG in the app's external pictures
 * folder and opens a share chooser. The chooser carries the image, the caption and body text, and
 * the app name as the subject. If loading fails it only shows a toast, and the placeholder
 * callback does nothing.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.sr_plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.AppHelper;

public final class ShareImageTarget implements Target {

    public final String caption;
    public final String body;
    public final HomeActivity homeActivity;

    public ShareImageTarget(HomeActivity homeActivity, String caption, String body) {
        this.homeActivity = homeActivity;
        this.caption = caption;
        this.body = body;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Write the bitmap to a temporary PNG and expose it through the FileProvider
        Uri uri;
        try {
            File picturesDir = homeActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The temp file name starts with the current time in milliseconds, and createTempFile
            // adds a unique part to the name, so repeated shares do not overwrite each other.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", picturesDir);
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(homeActivity, "com.sr_plus.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            // If writing fails, the chooser is still opened, but its stream extra is null.
            uri = null;
        }

        Intent intent = new Intent("android.intent.action.SEND");
        String shareBody = "\n" + caption + "\n\n" + body;
        // trim drops the leading newline, so caption "Hi" and body "Go" give "Hi\n\nGo", and an
        // empty caption leaves just "Go"; a null caption or body becomes the text "null".
        shareBody = shareBody.trim();

        intent.putExtra("android.intent.extra.SUBJECT", homeActivity.getResources().getString(R.string.app_name));
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.TEXT", shareBody);
        intent.putExtra("android.intent.extra.STREAM", uri);
        // This lets the app that receives the share read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        homeActivity.startActivity(Intent.createChooser(intent, "Share using"));
    }

    @Override
    public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
        AppHelper.showToast(homeActivity, homeActivity.getResources().getString(R.string.failed_to_fetch_image));
    }

    @Override
    public final void onPrepareLoad(Drawable placeHolderDrawable) {}
}
