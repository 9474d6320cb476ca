/*
 * Shows a splash layout, then after SPLASH_DELAY asks for fine-location and phone-state
 * permissions through Dexter. When every permission is granted it opens PaymentAEPS and finishes
 * itself; when any is permanently denied it shows a dialog that can open this app's system
 * settings page. The delayed runnable is posted in onCreate and removed in onDestroy, and it also
 * checks isFinishing, so pressing back before the delay ends means no permission request is made.
 */
package com.prisavan;

import app.click.InputHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class SplashScreen extends AppCompatActivity {
    public ImageView fullImag;
    private Handler mDelayHandler;
    /**
     * Delay in milliseconds handed to postDelayed in onCreate.
     */
    private final long SPLASH_DELAY = 3000;
    /**
     * Runs once on the main thread after the delay; the isFinishing check covers the gap between
     * finish() and onDestroy removing the callback.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public final void run() {
            if (SplashScreen.this.isFinishing()) {
                return;
            }
            SplashScreen.this.requestPermission();
        }
    };

    public final ImageView getFullImag() {
        return this.fullImag;
    }

    public final void setFullImag(ImageView imageView) {
        this.fullImag = imageView;
    }

    public final Runnable getMRunnable$EzyPayAePS_SDK_1_0_7_release() {
        return this.mRunnable;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The window flags are set before super.onCreate and setContentView, so the layout is
        // drawn behind the system bars from its first frame.
        Window window = getWindow();
        // Layout stable and fullscreen layout flags
        window.getDecorView().setSystemUiVisibility(1280);
        super.onCreate(bundle);
        setContentView(R.layout.activity_start_aeps);
        mDelayHandler = new Handler();
        Handler handler = this.mDelayHandler;
        if (handler != null) {
            Runnable runnable = this.mRunnable;
            long j = this.SPLASH_DELAY;
            handler.postDelayed(runnable, j);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        Handler handler = this.mDelayHandler;
        if (handler != null) {
            // Removes the pending runnable so it can't fire after the activity is destroyed.
            handler.removeCallbacks(this.mRunnable);
        }
        super.onDestroy();
    }

    private final void requestPermission() {
        Dexter.withActivity(this).withPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE").withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continuing the request lets the system permission dialog appear without showing
                // a custom rationale first.
                permissionToken.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                // The two checks are independent: if all permissions are granted, PaymentAEPS
                // starts; if a permission is denied but not permanently, neither branch runs, and
                // the splash stays open with no further request.
                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                    Intent intent = new Intent(SplashScreen.this,  PaymentAEPS.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing PaymentAEPS instance in the task
                    // is brought to the top, and any activities above it are cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SplashScreen.this.startActivity(intent);
                    SplashScreen.this.finish();
                }
                if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                    SplashScreen.this.showSettingsDialog();
                }
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError dexterError) {
                // Shows the DexterError's text after a fixed prefix.
                Toast.makeText(SplashScreen.this.getApplicationContext(), InputHelper.buildStringBuilder("Error occurred! ").append(dexterError.toString()).toString(), Toast.LENGTH_SHORT).show();
            }
        }).onSameThread().check();
    }

    /**
     * Offers a way out when a permission was permanently denied: the positive button opens the
     * settings page and the negative button only dismisses the dialog.
     */
    private final void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                SplashScreen.this.openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    private final void openSettings() {
        // The "package" URI with this app's package name makes the settings screen open this app's
        // details page; the request code is 101.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 101);
    }
}
