/*
 * Shows a live camera preview with a prompt (title, message and sample image from the starting
 * intent) and takes one picture. The JPEG bytes are written to a new temporary file in the app's
 * external pictures directory on a background executor. When that write completes, the file's
 * absolute path is returned as the activity result with RESULT_OK and the activity finishes. The
 * front and back buttons switch the camera facing and swap which of the two buttons is visible.
 * The camera is opened in onResume, closed in onPause and released in onDestroy.
 */
package com.fennotro.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;

import camera.ByteFileWriter;
import camera.CameraListener;
import camera.FileCallback;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.fennotro.other_services.EditMember;
import com.sr_plus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import executor.BackgroundExecutor;

public class PhotoCameraActivity extends AppCompatActivity {

    public CameraView cameraView;
    public FloatingActionButton photoButton, frontButton, backButton;
    public ImageView imageView;
    /**
     * Chooses the class set on the result intent. It is read from the intent only when all three
     * prompt extras are also present.
     */
    public Boolean isEditMember = false;
    public TextView titleText, messageText;

    /**
     * The name prefix is "IMG_" plus a timestamp in yyyyMMdd_HHmmss form. createTempFile adds its
     * own unique part, so two shots in the same second still get separate files.
     */
    public static File createImageFile(PhotoCameraActivity activity) throws IOException {
        Objects.requireNonNull(activity);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return File.createTempFile(FormUtils.concat("IMG_",timeStamp), ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_camera);

        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        photoButton = findViewById(R.id.photoButton);
        imageView = findViewById(R.id.imageView);
        frontButton = findViewById(R.id.frontButton);
        backButton = findViewById(R.id.backButton);
        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras must be present. Otherwise the views keep their layout defaults and
        // isEditMember stays false.
        if (intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            // A missing value falls back to 0.
            int image = intent.getIntExtra("Photo", 0);
            titleText.setText(title);
            messageText.setText(message);
            imageView.setImageResource(image);

            if (intent.hasExtra("isEditMember"))
                isEditMember = intent.getBooleanExtra("isEditMember", false);
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured result arrives later in the listener's onPictureTaken.
                cameraView.takePicture();
            }
        });

        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(com.otaliastudios.cameraview.PictureResult res) {
                // Writes the captured bytes to a file and returns its path to the caller
                try {
                    File file = createImageFile(PhotoCameraActivity.this);

                    FileCallback fileCallback = new FileCallback() {
                        @Override
                        public void onSaved(File file) {
                            Intent resultIntent;
                            if (isEditMember)
                                resultIntent = new Intent(PhotoCameraActivity.this, EditMember.class);
                            else
                                resultIntent = new Intent(PhotoCameraActivity.this, ProfileNew.class);
                            // The caller reads the saved file's path from the "file_path" extra.
                            resultIntent.putExtra("file_path", file.getAbsolutePath());

                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    };
                    // The bytes are written off the calling thread, and fileCallback receives the
                    // saved file through the Handler.
                    BackgroundExecutor.execute(new ByteFileWriter(res.getData(), file, new Handler(), fileCallback));
                } catch (Exception ex) {
                    // If file creation fails, the stack trace is only printed. No result is set
                    // and the activity stays open.
                    ex.printStackTrace();
                }
            }
        });

        frontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frontButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                cameraView.setFacing(Facing.FRONT);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frontButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                cameraView.setFacing(Facing.BACK);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with close in onPause, so the camera is held only while the activity is in the
        // foreground.
        cameraView.open();
    }

    @Override
    public final void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

}
