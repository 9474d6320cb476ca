/*
 * Lets the user report a DTH recharge sent to the wrong number: pick an operator, enter the wrong
 * and right numbers and a description, then submit. Both server calls share onResponse, and the
 * requestType field tells it which reply arrived. That field must therefore be set before each
 * ApiRequest: TYPE_LOAD_OPERATORS in onCreate and TYPE_SUBMIT in onSubmitClick. The operator list
 * fills OperatorGridAdapter, whose selectedIndex holds the chosen operator that onSubmitClick
 * reads back. When the starting intent carries an operator id and a number, the number is fixed in
 * the wrong-number field and that operator is preselected.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import com.fennotro.data.Operator;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHWrongRecharge extends AppCompatActivity implements ResponseListener {
    public GridView operatorGrid;
    public EditText wrongNumberInput, rightNumberInput, descriptionInput;
    public Button submitButton;
    /**
     * It is 0 until the first request, and a reply that arrives while it matches neither type
     * constant is ignored.
     */
    public Integer requestType = 0;
    public final Integer TYPE_LOAD_OPERATORS = 1, TYPE_SUBMIT = 2;

    @Override
    public void onResponse(String response, boolean hasError) {
        if (!hasError) {
            // compareTo compares the Integer values, not the object references.
            if (requestType.compareTo(TYPE_LOAD_OPERATORS) == 0) {
                // A reply of exactly "1" gets the package-not-assigned toast instead of a grid.
                if (!response.equals("1")) {
                    ArrayList<Operator> operators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String operatorID = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String image_name = object.getString("icon");

                            operators.add(new Operator(operatorID, operatorName, image_name, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = getIntent();
                    String operator_id = "";
                    // Only when both extras are present is the wrong number filled in and locked,
                    // and the operator id handed to the adapter for preselection.
                    if (intent.hasExtra("operator_id") && intent.hasExtra("number")){
                        operator_id = intent.getStringExtra("operator_id");
                        String number = intent.getStringExtra("number");
                        wrongNumberInput.setText(number);
                        wrongNumberInput.setEnabled(false);
                    }
                    OperatorGridAdapter operatorGridAdapter = new OperatorGridAdapter(this, operators, operator_id);
                    operatorGrid.setAdapter(operatorGridAdapter);
                } else {
                    AppHelper.showToast(this, getResources()
                            .getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (requestType.compareTo(TYPE_SUBMIT) == 0) {
                // Only success closes the screen. A "3" reply gets the not-found toast and any
                // other reply the generic failure toast, leaving the form filled for another try.
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.submitted));
                    finish();
                } else if (response.equals("3")) {
                    AppHelper.showToast(this,
                            getResources().getString(R.string.recharge_of_incorrect_number_not_found));
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.failed_to_submit));
                }
            }
        }
    }

    /**
     * Grid of operator tiles with a single selection held in selectedIndex, where -1 means none.
     * optPrdID is the operator id to preselect once.
     */
    public final class OperatorGridAdapter extends ArrayAdapter<Operator> {
        public Context context;
        public int layoutId, selectedIndex = -1;
        public ArrayList<Operator> operators;
        public String optPrdID;


        public OperatorGridAdapter(Context context, ArrayList<Operator> optPrd, String optList) {
            super(context, R.layout.operator_view_1, optPrd);
            this.context = context;
            this.layoutId = R.layout.operator_view_1;
            this.operators = optPrd;
            this.optPrdID = optList;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(context);
            // Every bind inflates a new tile, so the highlight is recomputed from selectedIndex
            // each time.
            convertView = li.inflate(layoutId, null);

            ImageView operator_image = convertView.findViewById(R.id.operator_image);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = convertView.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);

            tvOperator.setText(operator.getOperator_name());
            AppHelper.loadBannerImage(context, operator_image, operator.getImage_name());

            // The selected tile gets the primary-colored border and the triangle marker. Every
            // other tile gets the gray border with the marker gone.
            if (selectedIndex == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            // Selecting stores the position and redraws the whole grid so the old tile loses its
            // highlight. For picks at 2 then 5, tile 2 is rebound gray and tile 5 highlighted.
            convertView.setOnClickListener(v -> {
                selectedIndex = position;
                notifyDataSetChanged();
            });

            ViewUtils.applyDefaults(convertView);

            // Preselection clicks the tile on the first bind of the matching operator, then clears
            // the id so a later pick by the user is kept when the grid is redrawn.
            if(optPrdID.equals(operator.getOperator_id())){
                optPrdID = "";
                // The click listener is already set above, so performClick sets selectedIndex and
                // triggers notifyDataSetChanged, which redraws the grid with this tile
                // highlighted.
                convertView.performClick();
            }

            return convertView;
        }

    }

    /**
     * Checks, in order, the operator, the wrong number, the right number, that the two numbers
     * differ and the description. It stops at the first failure with a toast or a field error plus
     * focus, and posts the report only when all pass.
     */
    public void onSubmitClick(View view) {
        Boolean isValid = true;
        OperatorGridAdapter operatorGridAdapter = (OperatorGridAdapter) operatorGrid.getAdapter();
        // Having no adapter yet, as before the operator list arrives, counts as no selection.
        int opt = operatorGridAdapter != null ? operatorGridAdapter.selectedIndex : -1;
        if (opt < 0) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.textEquals(wrongNumberInput, "")) {
            isValid = false;
            wrongNumberInput.setError(getResources().getString(R.string.please_enter_wrong_number));
            wrongNumberInput.requestFocus();
        } else if (InputHelper.textEquals(rightNumberInput, "")) {
            isValid = false;
            rightNumberInput.setError(getResources().getString(R.string.please_enter_right_number));
            rightNumberInput.requestFocus();
        } else {
            // The wrong number is read through FormUtils.getNumber and the right number as trimmed
            // text. Equality is checked on these two strings, so "98765" in both fields is
            // refused.
            String wrongNumber = FormUtils.getNumber(wrongNumberInput);
            String rightNumber = rightNumberInput.getText().toString().trim();
            if (wrongNumber.equals(rightNumber)) {
                isValid = false;
                rightNumberInput.setError(getResources().getString(R.string.incorrect_and_correct_number_cannot_be_same));
                rightNumberInput.requestFocus();
            } else if (InputHelper.textEquals(descriptionInput, "")) {
                isValid = false;
                descriptionInput.setError(getResources().getString(R.string.please_enter_description));
                descriptionInput.requestFocus();
            }
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            OperatorGridAdapter adapter = (OperatorGridAdapter) operatorGrid.getAdapter();
            Operator operator = adapter.getItem(adapter.selectedIndex);

            // The selected tile's operator id is encrypted before it is sent. The text fields are
            // added trimmed by FormUtils under their server keys.
            params.put("operator_id", AppHelper.encryptString(operator.getOperator_id()));
            FormUtils.putTrimmedParam(wrongNumberInput, params, "incorrect_number");
            FormUtils.putTrimmedParam(rightNumberInput, params, "correct_number");
            FormUtils.putTrimmedParam(descriptionInput, params, "description");

            // Set before the request so onResponse treats the reply as a submit result.
            requestType = TYPE_SUBMIT;

            new ApiRequest(this, this, ApiUrls.DTH_WRONG_RECHARGE_SUBMIT, params, this, true).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        wrongNumberInput = findViewById(R.id.txtWrongNumber);
        rightNumberInput = findViewById(R.id.txtRightNumber);
        descriptionInput = findViewById(R.id.txtDescription);
        submitButton = findViewById(R.id.btnSubmit);

        // Set before the operator request so its reply is parsed as the operator list.
        requestType = TYPE_LOAD_OPERATORS;

        // The operator request carries no parameters.
        new ApiRequest(this, this, ApiUrls.WRONG_RECHARGE_OPERATORS, new HashMap<>(), this, true).execute();

        ViewUtils.applyDefaults(submitButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
