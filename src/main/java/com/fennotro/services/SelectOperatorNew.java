/*
 * Presents operators in a searchable grid and routes the user onward once one is picked. The
 * operator list comes either ready-made from the "OperatorList" extra or from a server request
 * built from the "ServiceID" and "ServiceName" extras, whose reply onServiceResponse parses.
 * maxChars, computed from the full list, decides in showOperators between a grid layout and a
 * single-column layout. The click handler in OperatorAdapter either starts the next screen with
 * service details or returns the operator as a result. The choice depends on changeOperator,
 * serviceId and isStateView.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Operator;
import com.fennotro.recharge.SelectCircle;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ButtonUtils;
import app.core.Constants;
import app.core.HttpRequest;

public class SelectOperatorNew extends AppCompatActivity implements ApiResponseCallback {

    /**
     * Set only on the ServiceID path. While it is null, a tap always returns a result instead of
     * starting a new screen.
     */
    public String serviceId = null;
    /**
     * Full operator list that the search filter reads. It stays null if neither expected extra set
     * is present, so typing a query would then fail.
     */
    public ArrayList<Operator> operators;
    public GridView gridView;
    public RelativeLayout emptyView;
    public SearchView searchView;
    public Boolean isStateView = false;
    public Boolean changeOperator = false;
    public int serviceName = -1;
    public String stateId = null;
    /**
     * Length of the longest operator name in the full list. It is recomputed only when the full
     * list changes, so filtered results keep the same layout.
     */
    public int maxChars = 0;
    public String number = "", amount = "";

    /**
     * Returns the longest name length, or 0 for an empty list. For example, names of 5, 12 and 23
     * characters give 23.
     */
    public final int getChars(ArrayList<Operator> operators) {
        int chars = 0;
        for(int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if(operator.getOperator_name().length() > chars) {
                chars = operator.getOperator_name().length();
            }
        }
        return chars;
    }

    public final void showOperators(ArrayList<Operator> operators) {
        int layout;
        // A longest name of 20 characters or fewer keeps the grid layout. For example, 23
        // characters switches to one column with the provider layout.
        if(maxChars <= 20) {
            layout = R.layout.operator_view;
        } else {
            // Nothing sets the column count back, so the single column stays for the life of the
            // screen.
            gridView.setNumColumns(1);
            layout = R.layout.provider_view;
        }
        OperatorAdapter adapter = new OperatorAdapter(this, layout, operators);
        gridView.setAdapter(adapter);
        gridView.setEmptyView(emptyView);
    }

    @Override
    public final void onServiceResponse(String response, boolean isError) {
        if (!isError) {
            // A bare "1" reply means no package is assigned; only a toast is shown, and the
            // operator list is left as it was.
            if (response.equals("1")) {
                Integer INFO = Constants.PACKAGE_NOT_ASSIGNED;
                AppHelper.showToast(SelectOperatorNew.this, this.getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("operator_id");
                        String name = jsonObject.getString("operator_name");
                        String imageName = jsonObject.getString("icon");
                        Operator operator = new Operator(id, name, imageName, null);
                        operators.add(operator);
                    }

                    // The layout choice and search visibility are both worked out from the freshly
                    // parsed full list.
                    maxChars = getChars(operators);
                    showOperators(operators);

                    // Search is hidden for 10 or fewer operators; with 11 or more it stays
                    // visible.
                    if(operators.size() <= 10) {
                        searchView.setVisibility(View.GONE);
                    }

                    // a single operator is selected automatically
                    if(gridView.getAdapter().getCount() == 1) {
                        // getView with null convertView and parent builds a throwaway row, and
                        // performClick runs its click listener. finish then closes this screen
                        // whichever route that listener took.
                        gridView.getAdapter().getView(0, null, null).performClick();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_new);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.lvOperators);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);

        Intent intent = getIntent();
        // A ready-made list takes priority over the ServiceID path, and no request is sent for it.
        // Here serviceId stays null, so every tap returns a result.
        if(intent.hasExtra("OperatorList")) {
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            maxChars = getChars(operators);
            showOperators(operators);

            if(operators.size() <= 10) {
                searchView.setVisibility(View.GONE);
            }

            if(intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator",changeOperator);
            }
        } else if(intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            serviceName = intent.getIntExtra("ServiceName", -1);
            operators = new ArrayList<>();
            showOperators(operators);

            if(intent.hasExtra("isStateView")) {
                isStateView = intent.getBooleanExtra("isStateView", isStateView);
            }

            if(intent.hasExtra("StateID")) {
                stateId = intent.getStringExtra("StateID");
            }

            if(intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
            }

            HashMap<String, String> params = new HashMap<>();
            // Parameter values are passed through AppHelper.encryptString before sending. state_id
            // is added only when the state view is on and a state id was given.
            params.put("service_id", AppHelper.encryptString(serviceId));
            if(isStateView && stateId != null) {
                params.put("state_id", AppHelper.encryptString(stateId));
            }
            new HttpRequest(this, SelectOperatorNew.this, ApiUrls.SERVICE_OPERATORS, params, this, true).execute();

            // Number and Amount are kept only if both extras exist. The click handler forwards
            // them only for service id "23".
            if(intent.hasExtra("Number") && intent.hasExtra("Amount")) {
                number = intent.getStringExtra("Number");
                amount = intent.getStringExtra("Amount");
            }
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<Operator> displayItem;
                if(newText.length() > 0) {
                    displayItem = new ArrayList<>();

                    // Case-insensitive substring match on the operator name. An empty query
                    // restores the full list, while maxChars still reflects that full list.
                    for(int i = 0; i < operators.size(); i++) {
                        Operator operator = operators.get(i);
                        if(operator.getOperator_name().toLowerCase().contains(newText.toLowerCase())) {
                            displayItem.add(operator);
                        }
                    }

                } else {
                    displayItem = operators;
                }

                showOperators(displayItem);

                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public Context context;
        public int layoutId;
        public ArrayList<Operator> operators;

        public OperatorAdapter(Context context, int layoutId, ArrayList<Operator> operators) {
            super(context, layoutId, operators);
            this.context = context;                                // storing the context given by the activity
            this.layoutId = layoutId;                            // gets the layout resource which is to be inflated
            this.operators = operators;                        // holds the items to be shown in the GridView
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(layoutId, null);
            ImageView imageView = row.findViewById(R.id.operator_image);
            TextView tvOperator = row.findViewById(R.id.tvOperator);

            Operator operator = operators.get(position);
            tvOperator.setText(operator.getOperator_name());
            AppHelper.loadBannerImage(context, imageView, operator.getImage_name());

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // The target is SelectCircle only when both isStateView and changeOperator are
                    // true. That target matters only on the startActivity branch below.
                    if(isStateView && changeOperator) {
                        intent = new Intent(SelectOperatorNew.this, SelectCircle.class);
                    } else {
                        intent = new Intent(SelectOperatorNew.this, Service.class);
                    }
                    intent.putExtra("OperatorID", operator.getOperator_id());
                    intent.putExtra("OperatorName", operator.getOperator_name());
                    // A screen is started only when not changing the operator and a service id
                    // exists. In every other case the operator id and name return to the caller
                    // with RESULT_OK and this screen closes.
                    if(!changeOperator && serviceId != null) {
                        intent.putExtra("ServiceID", serviceId);
                        intent.putExtra("ServiceName", serviceName);
                        // For example, with serviceId "23" the next screen also receives the
                        // Number and Amount taken from the incoming intent.
                        if(serviceId.equals(String.valueOf(23))) {
                            intent.putExtra("Number", number);
                            intent.putExtra("Amount", amount);
                        }
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            ButtonUtils.applyRipple(row);

            return row;
        }
    }
}
