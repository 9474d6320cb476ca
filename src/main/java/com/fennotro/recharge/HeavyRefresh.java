/*
 * Checks a customer number against a chosen operator. onCreate requests the operator list,
 * onResponse fills a grid through OperatorAdapter, and tapping a tile marks it selected.
 * onProceedClick then validates the selection and number before sending a verify request. Both
 * requests answer through the single onResponse, so state is set before each request to tell the
 * list reply from the verify reply. The verify reply appears in a non-cancelable dialog whose OK
 * button closes the screen only when the reported status was "1".
 */
package com.fennotro.recharge;

import app.click.InputHelper;
import app.click.FormUtils;

import android.content.Context;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Operator;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ViewUtils;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;

public class HeavyRefresh extends AppCompatActivity implements ResponseListener {

    public GridView operatorGrid;
    public EditText customerNumberInput;
    public Button proceedButton;
    // which request the next response belongs to
    public Integer state = 0;
    /**
     * state holds boxed Integers, so these constants are compared by value with compareTo rather
     * than by reference.
     */
    public final Integer STATE_LOAD = 1, STATE_VERIFY = 2;

    @Override
    public void onResponse(String response, boolean status) {
        // Handling happens only in the status false branch; a true status leaves the screen
        // unchanged.
        if (status == false) {
            if (state.compareTo(STATE_LOAD) == 0) {
                // A plain "1" from the operator list call is answered with the
                // package-not-assigned toast; any other text is parsed as a JSON array of operator
                // rows.
                if (response.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<Operator> operators = new ArrayList<Operator>();
                    // A malformed row stops parsing but keeps the operators read so far, so the
                    // grid can show a partial list; text that is not an array gives an empty grid.
                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject row = array.getJSONObject(i);
                            String operatorId = row.getString("operator_id");
                            String operatorName = row.getString("operator_name");
                            String operatorImage = row.getString("icon");
                            Operator operator = new Operator(operatorId, operatorName, operatorImage, null);
                            operators.add(operator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A new adapter starts with selectedPosition -1, so a reload clears any
                    // earlier selection.
                    OperatorAdapter adapter = new OperatorAdapter(this, operators);
                    operatorGrid.setAdapter(adapter);
                }
            } else if (state.compareTo(STATE_VERIFY) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    // status is read before any view is built, so a reply without it throws, is
                    // caught below, and shows no dialog.
                    String status1 = object.getString("status");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.heavy_refresh_dialog, null);

                    TextView tvDescription = dialogView.findViewById(R.id.tvDescription);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                    TextView tvCustomerNumber = dialogView.findViewById(R.id.tvCustomerNumber);
                    TextView tvCustomerName = dialogView.findViewById(R.id.tvCustomerName);
                    ImageView ivStatus = dialogView.findViewById(R.id.ivStatus);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);

                    // A success reply comes in one of three shapes: a data object with Message and
                    // CustomerName, a top-level message with no customer name, or desc and
                    // customerName at the top level.
                    if (status1.equals("1")) {
                        String desc = "";
                        String customer_name = "";
                        if (object.has("data")) {
                            JSONObject data = object.getJSONObject("data");
                            desc = data.getString("Message");
                            customer_name = data.getString("CustomerName");
                        } else if (object.has("message")) {
                            desc = object.getString("message");
                        } else {
                            desc = object.getString("desc");
                            customer_name = object.getString("customerName");
                        }

                        tvDescription.setText(desc);
                        tvCustomerName.setText(customer_name);
                        ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        String desc = object.getString("message");
                        tvDescription.setText(desc);
                        ivStatus.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }
                    // The number shown is the field's current text, and the operator is the tile
                    // selected when the reply arrives rather than when the request was sent.
                    tvCustomerNumber.setText(customerNumberInput.getText().toString().trim());
                    OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
                    Operator operator = operatorAdapter.getItem(operatorAdapter.selectedPosition);
                    tvOperator.setText(operator.getOperator_name());
                    AppHelper.loadBannerImage(HeavyRefresh.this, ivOperator, operator.getImage_name());

                    builder.setView(dialogView);
                    // Being non-cancelable, the dialog closes only through OK.
                    builder.setCancelable(false);
                    androidx.appcompat.app.AlertDialog dialog = builder.create();
                    dialog.show();

                    // status1 is captured by the listener: OK always dismisses the dialog but
                    // finishes the activity only on success, leaving the form open for another try
                    // otherwise.
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (status1.equals("1")) {
                                finish();
                            }
                        }
                    });

                    ViewUtils.setupClickables(btnOk);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the tapped index in selectedPosition, with -1 meaning none. onProceedClick and
     * onResponse read it back through the grid's getAdapter.
     */
    public class OperatorAdapter extends ArrayAdapter<Operator> {

        public Context context;
        public int layoutResId, selectedPosition = -1;
        public ArrayList<Operator> operators;

        public OperatorAdapter(Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_1, operators);
            this.context = context;
            this.layoutResId = R.layout.operator_view_1;
            this.operators = operators;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so each tile's
            // highlight comes entirely from selectedPosition.
            View row = LayoutInflater.from(context).inflate(layoutResId, null);
            ImageView ivOperator = row.findViewById(R.id.operator_image);
            TextView textViewOperator = row.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = row.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = row.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);
            textViewOperator.setText(operator.getOperator_name());
            AppHelper.loadBannerImage(context, ivOperator, operator.getImage_name());

            if (selectedPosition == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the index and calling notifyDataSetChanged redraws every tile, which
                    // moves the primary border and triangle to the tapped one.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.setupClickables(row);

            return row;
        }
    }

    public void onProceedClick(View view) {
        Boolean isValid = true;

        // The adapter is null until the operator list has loaded, and that case counts as no
        // selection.
        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
        int selectedPosition = -1;
        if (adapter != null) {
            selectedPosition = adapter.selectedPosition;
        }
        // The operator is checked first, so the customer number error shows only once an operator
        // is chosen.
        if (selectedPosition < 0) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.textEquals(customerNumberInput, "")) {
            isValid = false;
            customerNumberInput.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberInput.requestFocus();
        }

        if (isValid) {
            adapter = (OperatorAdapter) operatorGrid.getAdapter();
            Operator operator = adapter.getItem(adapter.selectedPosition);

            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppHelper.encryptString(operator.getOperator_id()));
            FormUtils.putInputParam(customerNumberInput, params, "number");

            // state is switched before execute so that the reply is routed to the verify branch of
            // onResponse.
            state = STATE_VERIFY;

            ApiRequest apiRequestModel = new ApiRequest(this, this, ApiUrls.HEAVY_REFRESH, params, this, true);
            apiRequestModel.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);
        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        customerNumberInput = findViewById(R.id.txtCustomerNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // Set before the request so that its reply is parsed as the operator list.
        state = STATE_LOAD;

        HashMap<String, String> params = new HashMap<>();
        // The operator list request sends no fields.
        ApiRequest apiRequestModel = new ApiRequest(this, this, ApiUrls.HEAVY_REFRESH_OPERATORS, params, this, true);
        apiRequestModel.execute();

        ViewUtils.setupClickables(proceedButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
