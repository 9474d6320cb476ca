/*
 * Shows a searchable list of circles or states and hands the chosen entry back to the screen that
 * opened it. Circles arrive ready-made as a serialized list in the launching intent, while states
 * are fetched from the state-list endpoint and parsed in onResponse. Each change to the search
 * text filters the full list and rebuilds the adapter over the result. Tapping a circle returns
 * its ID and name and closes the screen. Tapping a state opens SelectOperatorNew, and in
 * change-operator mode the operator picked there is relayed back through request code 8888.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ButtonUtils;
import app.core.ResponseListener;

import com.fennotro.data.Circle;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.services.Service;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCircle extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView circleList;
    public RelativeLayout emptyView;
    /**
     * Full, unfiltered list that the search filter reads from; it is replaced as a whole by the
     * intent extra or by onResponse, never edited in place.
     */
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Set once in onCreate from intent extras and read later by the row click handler: isStateView
     * picks the row layout and the tap action, isChangeOperator decides whether the state tap
     * waits for a result, and isDynamicService picks the class put on the returned intent.
     */
    public Boolean isStateView = false, isChangeOperator = false, isDynamicService = false;

    // Click Listener of Search View
    View.OnClickListener searchViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchView.onActionViewExpanded();
        }
    };

    // Function to populate Circles to ListView
    public void populateCircles(ArrayList<Circle> circles) {
        int circleView;
        if (isStateView) {
            circleView = R.layout.state_view;
        }else {
            circleView = R.layout.circle_view;
        }

        CircleAdapter circleAdapter = new CircleAdapter(this, circleView, circles);
        circleList.setAdapter(circleAdapter);
        circleList.setEmptyView(emptyView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8888 is handled, and it is started only by a state tap in
        // change-operator mode; a cancelled result or null data leaves this screen open.
        if (requestCode == 8888) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorID = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    // The operator extras are copied into this screen's own result so the caller
                    // of SelectCircle receives the operator chosen one screen further on.
                    Intent intent = new Intent(SelectCircle.this, Service.class);
                    intent.putExtra("OperatorID", operatorID);
                    intent.putExtra("OperatorName", operatorName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_circle);

        getSupportActionBar().setTitle(R.string.select_circle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        circleList = findViewById(R.id.lvCircle);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(searchViewClick);

        Intent intent = getIntent();
        // A CircleList extra takes priority, and isStateView is read only when it is absent; in
        // state mode the list stays empty until the STATE_LIST response arrives.
        if (intent.hasExtra("CircleList")) {
            circles = (ArrayList<Circle>) intent.getSerializableExtra("CircleList");
            populateCircles(circles);
            if (intent.hasExtra("IsDynamicService")) {
                // Read after the list is shown, which is fine because the flag is only consulted
                // when a row is tapped.
                isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }
        } else if (intent.hasExtra("isStateView")) {
            isStateView = intent.getBooleanExtra("isStateView", false);
            if (isStateView) {
                getSupportActionBar().setTitle(R.string.select_state);
                HashMap<String, String> hashMap = new HashMap<>();
                // Sent with an empty parameter map; the reply comes back through onResponse, since
                // this activity is passed as the listener.
                ApiRequest apiRequest = new ApiRequest(SelectCircle.this, SelectCircle.this, ApiUrls.STATE_LIST, hashMap, this, true);
                apiRequest.send();
            }
            if (intent.hasExtra("changeOperator")) {
                isChangeOperator = intent.getBooleanExtra("changeOperator", false);
            }
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query restores the full list; otherwise matching is a case-insensitive
                // substring test, so "del" keeps both "Delhi" and "New Delhi".
                ArrayList<Circle> filterCircles = circles;
                if (s.length() > 0) {
                    filterCircles = new ArrayList<>();
                    for(int i=0; i<circles.size(); i++) {
                        Circle circle = circles.get(i);
                        if (circle.getCircle_name().toLowerCase().contains(s.toLowerCase())) {
                            filterCircles.add(circle);
                        }
                    }
                }
                populateCircles(filterCircles);
                // Returning false leaves SearchView's default handling in place; submit also
                // returns false because filtering has already happened on each change.
                return false;
            }
        });
    }

    @Override
    public void onResponse(String res, boolean isError) {
        if (!isError) {
            circles = new ArrayList<>();
            try {
                Circle circle;
                JSONArray array = new JSONArray(res);
                for (int i=0; i<array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String circle_id = object.getString("id");
                    String circle_name = object.getString("name");

                    circle = new Circle(circle_id, circle_name);
                    circles.add(circle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            populateCircles(circles);
        }
    }

    /**
     * Keeps its own reference to the list it was built with, which may be a filtered copy, so row
     * positions line up with what is displayed.
     */
    public class CircleAdapter extends ArrayAdapter<Circle> {

        public Context context;
        public int layoutId;
        public ArrayList<Circle> circles;

        public CircleAdapter(Context context, int layoutId, ArrayList<Circle> circles) {
            super(context, layoutId, circles);

            this.context = context;
            this.layoutId = layoutId;
            this.circles = circles;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, each with its own listener bound to that
            // row's circle.
            View circle_view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView tvCircle = circle_view.findViewById(R.id.tvCircle);

            Circle circle = circles.get(position);

            tvCircle.setText(circle.getCircle_name());

            circle_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A state tap opens SelectOperatorNew with fixed service extras from FormUtils
                    // plus the state ID and both mode flags; in change-operator mode it is started
                    // for result so onActivityResult can relay the operator, otherwise this screen
                    // stays in the back stack.
                    if (isStateView) {
                        Intent intent = new Intent(context, SelectOperatorNew.class);
                        FormUtils.putServiceExtras(6, intent, "ServiceID", "ServiceName", R.string.electricity);
                        intent.putExtra("StateID", circle.getCircle_id());
                        intent.putExtra("changeOperator", isChangeOperator);
                        intent.putExtra("isStateView", isStateView);

                        if (isChangeOperator) {
                            startActivityForResult(intent, 8888);
                        } else {
                            startActivity(intent);
                        }
                    } else {
                        // A circle tap returns CircleID and CircleName to the caller and finishes;
                        // the class chosen by isDynamicService travels with the result intent.
                        Intent intent;
                        if (isDynamicService) {
                            intent = new Intent(context, Service.class);
                        } else {
                            intent = new Intent(context, MobileActivity.class);
                        }
                        intent.putExtra("CircleID", circle.getCircle_id());
                        intent.putExtra("CircleName", circle.getCircle_name());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            ButtonUtils.applyClickEffect(circle_view);
            return circle_view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats Up as Back, so leaving this way sends no setResult and the caller sees the
        // default cancelled result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
