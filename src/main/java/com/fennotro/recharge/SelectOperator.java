/*
 * Shows a grid of operators or providers for the service type named in the launching intent and
 * returns the tapped one's ID and name as the screen's result. The operator list normally arrives
 * serialized in the intent, and the service type chooses both the layout (single column for
 * Insurance and FasTag) and the class put on the result intent. onResponse can instead parse a
 * JSON operator list and start one OperatorIconTask per entry. Each task downloads the operator's
 * icon and swaps a copy carrying the bitmap into the same list. Every change is pushed into the
 * adapter through setOperatorList, which refills the adapter's own list in place.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import core.ApiUrls;
import app.core.AppHelper;
import app.core.ButtonUtils;
import app.core.ResponseListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;
import com.sr_plus.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperator extends AppCompatActivity implements ResponseListener {

    public GridView operatorGrid;
    public RelativeLayout emptyView;
    public OperatorAdapter adapter;
    public String serviceType = "";
    /**
     * Holds the intent's list at first, and the same object backs the adapter; onResponse replaces
     * it with a new list, and from then on it is the source that setOperatorList copies from.
     */
    public ArrayList<Operator> operators;
    public CardView heavyRefreshCard, mobileDthCard;
    public LinearLayout rootLayout;
    public Boolean isPending = false;

    @Override
    public void onResponse(String res, boolean isError) {
        if (!isError) {
            // A body of exactly "1" is handled as the package-not-assigned case and shows that
            // message instead of being parsed.
            if (res.equals("1")) {
                AppHelper.showToast(SelectOperator.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    operators = new ArrayList<>();
                    JSONArray array = new JSONArray(res);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String operator_id = object.getString("operator_id");
                        String operator_name = object.getString("operator_name");
                        String icon = object.getString("icon");

                        Operator operator = new Operator(operator_id, operator_name, icon, null);
                        operators.add(operator);
                        // The adapter is refreshed after every parsed entry, so the grid grows one
                        // tile at a time. A JSONException stops the loop, but the tiles already
                        // added stay.
                        adapter.setOperatorList(operators);
                        // One icon download is started per operator; by default AsyncTask runs
                        // these one after another on its serial executor.
                        new OperatorIconTask().execute(new Operator[]{operator});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The operator field is written in doInBackground and read in onPostExecute; AsyncTask runs
     * these in that order, so the later step always sees the value.
     */
    public final class OperatorIconTask extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];
            // An empty image name skips the download, and any failure while fetching or decoding
            // also yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_URL + operator.getImage_name();

                try {
                    InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url));
                    return BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap icon = (Bitmap) o;
            super.onPostExecute(icon);
            // A new Operator is built with the downloaded bitmap (possibly null) rather than
            // changing the old one, and then it replaces the entry with the same operator ID in
            // the shared list.
            Operator operatorIcon = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), icon);
            int index = AppHelper.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(index, operatorIcon);
            adapter.setOperatorList(operators);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);

        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        emptyView = findViewById(R.id.empty_view);
        heavyRefreshCard = findViewById(R.id.cvHeavyRefresh);
        rootLayout = findViewById(R.id.layout);
        mobileDthCard = findViewById(R.id.cvMobileDTH);
        CardView wrongRechargeCard = findViewById(R.id.cvWrongRecharge);
        CardView dthBookingCard = findViewById(R.id.cvDTHBooking);

        rootLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras are needed; without them no adapter is created and serviceType stays empty,
        // so none of the service branches below apply.
        if (intent.hasExtra("ServiceType") && intent.hasExtra("OperatorList")) {
            serviceType = intent.getExtras().getString("ServiceType");
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");

            int operatorView;
            // Insurance and FasTag show a single column using provider_view; other types keep the
            // grid's layout column count and use operator_view.
            if (serviceType.equals("Insurance") || serviceType.equals("FasTag")) {
                operatorGrid.setNumColumns(1);
                operatorView = R.layout.provider_view;
            } else {
                operatorView = R.layout.operator_view;
            }

            adapter = new OperatorAdapter(SelectOperator.this, operatorView, operators);
            operatorGrid.setAdapter(adapter);
            operatorGrid.setEmptyView(emptyView);
        }

        // Only the Water type changes the title; every other type keeps "select operator".
        if (serviceType.equals("Water")) {
            getSupportActionBar().setTitle(R.string.select_provider);
        }

        // Only these two cards get the click effect; the other two cards found above are not
        // touched here.
        ButtonUtils.applyClickEffect(heavyRefreshCard, mobileDthCard);
    }

    /**
     * Each card handler opens its screen with a plain start, not for result, so this activity
     * stays open underneath.
     */
    public void onHeavyRefreshClick(View view) {
        startActivity(new Intent(SelectOperator.this, HeavyRefresh.class));
    }

    public void onWrongRechargeClick(View view) {
        startActivity(new Intent(SelectOperator.this, DTHWrongRecharge.class));
    }

    public void onDTHBookingClick(View view) {
        // DTH booking only shows a "coming soon" message.
        AppHelper.showToast(SelectOperator.this, getResources().getString(R.string.coming_soon));
    }

    public void onMobileDTHClick(View view) {
        startActivity(new Intent(SelectOperator.this, MobileToDTHID.class));
    }

    public class OperatorAdapter extends ArrayAdapter<Operator> {
        public Context context;
        public int layoutId;
        public ArrayList<Operator> operators = null;

        public OperatorAdapter(Context context, int layoutId, ArrayList<Operator> operators) {
            super(context, layoutId, operators);
            this.context = context;
            this.layoutId = layoutId;
            this.operators = operators;
        }

        // Replaces the contents of the list backing this adapter
        public void setOperatorList(ArrayList<Operator> operators) {
            this.operators.clear();
            this.operators.addAll(operators);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position, and each tile's listener is bound to its
            // own operator.
            View operator_view = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView operatorImage = operator_view.findViewById(R.id.operator_image);
            TextView tvOperator = operator_view.findViewById(R.id.tvOperator);
            final Operator operator = operators.get(position);
            tvOperator.setText(operator.getOperator_name());
            // The tile image is loaded by image name through AppHelper, not from the bitmap that
            // OperatorIconTask stores.
            AppHelper.loadBannerImage(context, operatorImage, operator.getImage_name());

            operator_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Service types are matched by exact, case-sensitive strings such as "GAS" and
                    // "BroadBand"; a type with no branch leaves intent null, so the tap does
                    // nothing.
                    if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
                        intent = new Intent(context, MobileActivity.class);
                    } else if (serviceType.equals("DTH")) {
                        intent = new Intent(SelectOperator.this, DTHActivity.class);
                    }  else if (serviceType.equals("Landline")) {
                        intent = new Intent(SelectOperator.this, Landline.class);
                    } else if (serviceType.equals("GAS")) {
                        intent = new Intent(SelectOperator.this, Gas.class);
                    } else if (serviceType.equals("Insurance")) {
                        intent = new Intent(SelectOperator.this, Insurance.class);
                    } else if (serviceType.equals("FasTag")) {
                        intent = new Intent(SelectOperator.this, Fastag.class);
                    } else if (serviceType.equals("Loan Emi")) {
                        intent = new Intent(SelectOperator.this, Loan.class);
                    } else if (serviceType.equals("Google Play")) {
                        intent = new Intent(SelectOperator.this, GooglePlayStore.class);
                    } else if (serviceType.equals("Water")) {
                        intent = new Intent(SelectOperator.this, Water.class);
                    } else if (serviceType.equals("BroadBand")) {
                        intent = new Intent(SelectOperator.this, Broadband.class);
                    } else if (serviceType.equals("Utilities Payments")) {
                        intent = new Intent(SelectOperator.this, UtilitiesPayments.class);
                    } else if (serviceType.equals("Gift Vouchers")) {
                        intent = new Intent(SelectOperator.this, GiftVouchers.class);
                    } else if (serviceType.equals("Metro")) {
                        intent = new Intent(SelectOperator.this, Metro.class);
                    }

                    // The chosen operator's ID and name are returned to the caller and the screen
                    // closes; the class chosen above travels with the result intent.
                    if (intent != null) {
                        intent.putExtra("OperatorID", operator.getOperator_id());
                        intent.putExtra("OperatorName", operator.getOperator_name());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            ButtonUtils.applyClickEffect(operator_view);
            return operator_view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, so no result is set and the caller receives the default cancelled
        // result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
