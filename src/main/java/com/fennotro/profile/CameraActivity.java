/*
 * Takes a photo with CameraView, saves it as a JPEG in the app's external pictures folder, and
 * returns its absolute path to the calling activity. The caller supplies a title, a message and a
 * preview drawable, plus an optional isEditMember flag that picks the class set on the result
 * intent. A button tap triggers the capture, and onPictureTaken creates the target file and hands
 * the bytes to a background writer. When the file is saved, the result is set as "file_path" with
 * RESULT_OK and the activity finishes. The camera is opened in onResume, closed in onPause and
 * released in onDestroy.
 */
package com.fennotro.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.fennotro.other_services.EditMember;
import com.sr_plus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.click.FormUtils;
import camera.ByteFileWriter;
import camera.CameraListener;
import camera.CameraLogger;
import camera.FileCallback;
import executor.BackgroundExecutor;

public class CameraActivity extends AppCompatActivity {

    public CameraView cameraView;
    public FloatingActionButton photoButton;
    /**
     * Read from the intent only when Title, Message and Photo are all present; otherwise it stays
     * false.
     */
    public Boolean isEditMember = false;

    /* UI Views */
    public TextView titleView, messageView;
    public ImageView photoPreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);

        /* UI Views */
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        photoButton = findViewById(R.id.photoButton);
        photoPreview = findViewById(R.id.imageView);

        /* Camera Initialization */
        cameraView.setLifecycleOwner(this);

        /* Get Data From Intent */
        Intent intent = getIntent();
        // All three extras are required; if any is missing, the views keep their layout defaults
        // and isEditMember is not read.
        if(intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String Title = intent.getStringExtra("Title");
            String Message = intent.getStringExtra("Message");
            // Photo is a drawable resource id; 0 is used when the extra holds no int.
            int Photo = intent.getIntExtra("Photo", 0);
            titleView.setText(Title);
            messageView.setText(Message);
            photoPreview.setImageResource(Photo);

            if(intent.hasExtra("isEditMember")) {
                isEditMember = intent.getBooleanExtra("isEditMember", false);
            }
        }

        /* Capture Button Handler */
        photoButton.setOnClickListener(v -> cameraView.takePicture());
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                try {
                    // If the file cannot be created, the catch below only logs it, so no result is
                    // set and the screen stays open.
                    File photo = createImageFile(CameraActivity.this);

                    FileCallback callback = new FileCallback() {
                        @Override
                        public void onSaved(File file) {
                            Intent returnIntent;
                            // The result goes back to whichever activity started this one for a
                            // result, whichever class is set on the intent here.
                            if(isEditMember) {
                                returnIntent =  new Intent(CameraActivity.this, EditMember.class);
                            } else {
                                returnIntent =  new Intent(CameraActivity.this, ProfileNew.class);
                            }
                            // Callers read the saved photo's location from the "file_path" extra.
                            returnIntent.putExtra("file_path", file.getAbsolutePath());
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    };

                    byte[] data = result.getData();
                    CameraLogger logger = new CameraLogger("CameraActivity");
                    // Writes the picture bytes to the file in the background and reports back on this thread
                    BackgroundExecutor.execute(new ByteFileWriter(data, photo, new Handler(), callback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* Generate Unique File Name */
    public static File createImageFile(CameraActivity context) throws IOException {
        // The name is "IMG_" plus a timestamp to the second; createTempFile adds its own random
        // digits, so two shots within the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = FormUtils.concat("IMG_", timeStamp);
        // If external storage is unavailable this can be null, and createTempFile then falls back
        // to the system temp directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with close() in onPause so the camera is held only while the screen is in the
        // foreground.
        cameraView.open();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera's resources for good; the view is not used after this.
        cameraView.destroy();
    }
}
