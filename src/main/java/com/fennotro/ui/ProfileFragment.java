/*
 * Shows the signed-in user's profile and links to account actions. onCreateView fills the name, ID
 * and mobile number from AppHelper.currentUser, hides the KYC and eKYC sections and shows Refer &
 * Earn only when its service status check returns true. It wires each row to its activity or to a
 * logout confirmation, and it starts an OperatorListRequest. The photo is loaded later, when
 * populateFields is called through ProfileListener; it downloads the photo in a PhotoLoadTask, but
 * only while the fragment is attached.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.listeners.ProfileActionCallback;
import app.ui.listeners.DismissOnlyCallback;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYC;
import com.fennotro.profile.ProfileNew;
import com.fennotro.profile.ReferAndEarn;
import com.fennotro.profile.ViewCertificate;
import com.sr_plus.R;

import java.io.InputStream;
import java.net.URL;

import requests.OperatorListRequest;

import app.core.AppHelper;
import app.core.ProfileListener;
import app.core.ResponseListener;

import dialogmodel.DialogButton;
import dialogs.ConfirmDialog;

public class ProfileFragment extends Fragment implements ProfileListener, ResponseListener {

    public Context attachedContext;
    public FloatingActionButton fabEdit;
    public ImageView photo;
    public TextView customerName;
    public TextView userId;
    public TextView mobileNumber;
    public TextView updateKycText;
    public LinearLayout changePasswordLayout;
    public LinearLayout changePinLayout;
    public LinearLayout referEarnLayout;
    public LinearLayout logoutLayout;
    public LinearLayout rateAppLayout;
    public LinearLayout kycLayout;
    public LinearLayout ekycLayout;
    public LinearLayout certificateLayout;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Checked by populateFields so a late callback does nothing after detach.
        attachedContext = context;
    }

    /**
     * The host must be a HomeActivity; with any other host the cast throws before the drawer is
     * locked.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity)getActivity()).lockDrawer();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_1, container, false);

        photo = (ImageView)view.findViewById(R.id.ivPhoto);
        customerName = (TextView)view.findViewById(R.id.tvCustomerName);
        userId = (TextView)view.findViewById(R.id.tvUserID);
        mobileNumber = (TextView)view.findViewById(R.id.tvMobileNumber);
        changePasswordLayout = (LinearLayout)view.findViewById(R.id.change_password_layout);
        changePinLayout = (LinearLayout)view.findViewById(R.id.change_pin_layout);
        referEarnLayout = (LinearLayout)view.findViewById(R.id.refer_and_earn_layout);
        logoutLayout = (LinearLayout)view.findViewById(R.id.logout_layout);
        fabEdit = (FloatingActionButton)view.findViewById(R.id.fabEdit);
        rateAppLayout = (LinearLayout)view.findViewById(R.id.rate_app_layout);
        updateKycText = (TextView)view.findViewById(R.id.tvUpdateKYC);
        kycLayout = (LinearLayout)view.findViewById(R.id.kycLayout);
        TextView kycStatusText = (TextView)view.findViewById(R.id.tvKYCStatus);
        ekycLayout = (LinearLayout)view.findViewById(R.id.ekyc_layout);
        certificateLayout = (LinearLayout)view.findViewById(R.id.certificate_layout);

        // setPaintFlags sets the whole flag set to UNDERLINE_TEXT_FLAG alone, replacing any flags
        // already on the text's paint.
        updateKycText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both KYC sections start out hidden.
        kycLayout.setVisibility(View.GONE);
        ekycLayout.setVisibility(View.GONE);

        // AppHelper.currentUser is read directly, so a user must be loaded before this view is
        // created. String concatenation prints "null" for a missing first or last name.
        customerName.setText(AppHelper.currentUser.getFname() + " " + AppHelper.currentUser.getLname());
        userId.setText(AppHelper.currentUser.getId());
        mobileNumber.setText(AppHelper.currentUser.getMobile());

        // Result arrives through the listener interfaces; onResponse ignores the response.
        new OperatorListRequest(requireContext(), requireActivity(), this, false, 6).execute();

        // The edit button and the update-KYC link both open ProfileNew; only the update-KYC link
        // adds the UpdateKYC extra set to true.
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ProfileNew.class);
                startActivity(intent);
            }
        });

        // The change password, change PIN, refer-and-earn, eKYC and certificate rows each start
        // their activity with a plain intent that carries no extras.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ChangePassword.class);
                startActivity(intent);
            }
        });

        changePinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ChangePIN.class);
                startActivity(intent);
            }
        });

        referEarnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ReferAndEarn.class);
                startActivity(intent);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title and the confirm button use the same logout string. The Logout button
                // gets a ProfileActionCallback bound to this fragment, and No gets a
                // DismissOnlyCallback.
                FragmentActivity activity = requireActivity();
                String title = getResources().getString(R.string.logout);
                String message = getResources().getString(R.string.are_you_sure_you_want_to_logout);
                String positiveText = getResources().getString(R.string.logout);
                ProfileActionCallback logoutCallback = new ProfileActionCallback(ProfileFragment.this);
                DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_power_settings_new_24, logoutCallback);
                String negativeText = getResources().getString(R.string.no);
                DismissOnlyCallback dismissCallback = new DismissOnlyCallback();
                DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, dismissCallback);
                new ConfirmDialog(activity, title, message, false, positiveButton, negativeButton).show();
            }
        });

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The requireActivity call throws IllegalStateException if the fragment is no
                // longer attached to an activity, so the Play Store is not opened in that case.
                Context context = requireContext();
                requireActivity();
                AppHelper.openPlayStore(context);
            }
        });

        // The lookup uses the exact name "Refer & Earn" in HomeActivity's static service list.
        // When it returns false, the row is set to GONE and takes no space.
        if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {
            referEarnLayout.setVisibility(View.VISIBLE);
        } else {
            referEarnLayout.setVisibility(View.GONE);
        }

        updateKycText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ProfileNew.class);
                intent.putExtra("UpdateKYC", true);
                startActivity(intent);
            }
        });

        ekycLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), EKYC.class);
                startActivity(intent);
            }
        });

        certificateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), ViewCertificate.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this makes populateFields skip the photo download once the fragment is
        // detached.
        attachedContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void populateFields() {
        // This does nothing when the fragment is detached. The photo is fetched only when
        // photo_file is non-blank after trimming. The URL is PHOTO_BASE_URL with the file name
        // appended directly, so any separator must already be part of one of the two.
        if (attachedContext != null) {
            if (! AppHelper.currentUser.getPhoto_file().trim().equals("")) {
                new PhotoLoadTask().execute(AppConstants.PHOTO_BASE_URL + AppHelper.currentUser.getPhoto_file());
            }
        }
    }

    @Override
    public void onResponse(String response, boolean temp) { }

    /**
     * Downloads the profile photo off the main thread through the Firebase Performance
     * instrumented stream. Any failure is logged and gives a null bitmap.
     */
    public class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap imageBitmap = null;

            try {
                URL imageUrl = new URL(url);
                InputStream imageStream = FirebasePerfUrlConnection.openStream(imageUrl);
                imageBitmap = BitmapFactory.decodeStream(imageStream);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This runs on the main thread and writes into the photo field set by the most recent
            // onCreateView. A null bitmap from a failed download goes straight to the view.
            photo.setImageBitmap(bitmap);
        }
    }

}
