/*
 * Shows a DTH plan image in a zoomable PhotoView, fetched by operator id or given directly as a
 * path. With an OperatorID extra it posts the encrypted id to the plan-image endpoint and
 * onResponse loads the returned path. Otherwise a PlanImage extra is loaded at once, and both
 * paths prefix AppConstants.IMAGE_BASE_URL.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.AppConstants;
import com.squareup.picasso.Picasso;
import com.sr_plus.R;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;

public class DTHPlanImage extends AppCompatActivity implements ResponseListener {

    public PhotoView planImageView;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plan_image);

        planImageView = findViewById(R.id.imageView);
        emptyView = findViewById(R.id.emptyView);

        Intent intent = getIntent();
        // OperatorID wins when both extras are present; with neither, nothing is loaded.
        if (intent.hasExtra("OperatorID")) {
            String OperatorID = intent.getStringExtra("OperatorID");
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppHelper.encryptString(OperatorID));
            new ApiRequest(DTHPlanImage.this, DTHPlanImage.this, ApiUrls.DTH_PLAN_IMAGE, params, DTHPlanImage.this, true).execute();
        } else if (intent.hasExtra("PlanImage")) {
            String planImage = intent.getStringExtra("PlanImage");
            String imgUrl = AppConstants.IMAGE_BASE_URL + planImage;
            Picasso.get().load(imgUrl).into(planImageView, null);
        }
    }

    @Override
    public void onResponse(String resultData, boolean status) {
        // Only a false status is acted on here; then a non-empty result is taken as an image path
        // and an empty one shows emptyView.
        if (!status) {
            if (!resultData.equals("")) {
                String imgUrl = AppConstants.IMAGE_BASE_URL + resultData;
                Picasso.get().load(imgUrl).into(planImageView, null);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
