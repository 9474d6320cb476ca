/*
 * Shows a list of mobile recharge plans taken from the fragment arguments and returns the plan the
 * user taps to the calling activity. onCreateView reads the plan list and a dynamic-service flag,
 * then binds the list to a ListView through the inner PlanAdapter. Each row's click handler builds
 * a result Intent from the row's amount text, chooses its target class from the flag, sets it as
 * the activity result and finishes the activity.
 */
package app.plans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.click.FormUtils;
import app.core.ViewUtils;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;
import com.sr_plus.R;

import java.util.ArrayList;

public class MobilePlansFragment extends Fragment {

    public ArrayList<MobilePlanDetails> plans;
    public ListView listView;
    /**
     * Read once in onCreateView and unboxed when a row is clicked; Bundle.getBoolean gives false
     * when the key is missing.
     */
    public Boolean dynamicService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments must be non-null and hold a serializable list under "plansList", or the
        // cast and the adapter built from it fail.
        plans = (ArrayList<MobilePlanDetails>) getArguments().getSerializable("plansList");
        dynamicService = getArguments().getBoolean("IsDynamicService");

        View view = inflater.inflate(R.layout.fragment_mobile_plans, container, false);


        listView = (ListView) view.findViewById(R.id.lvPlans);
        // requireContext throws if the fragment is not attached, which cannot happen during
        // onCreateView.
        PlanAdapter planAdapter = new PlanAdapter(requireContext(), plans);

        listView.setAdapter(planAdapter);
        return view;
    }

    /**
     * Array adapter that inflates plan_view_1 for each plan and fills in its description, amount
     * and validity.
     */
    public final class PlanAdapter extends ArrayAdapter<MobilePlanDetails> {

        public int resource;
        public Context context;
        public ArrayList<MobilePlanDetails> plans;

        public PlanAdapter(Context context, ArrayList<MobilePlanDetails> plans) {
            super(context, R.layout.plan_view_1, plans);
            this.resource = R.layout.plan_view_1;
            this.context = context;
            this.plans = plans;

        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(resource,null);
            TextView amountView = (TextView) view.findViewById(R.id.tvPlanAmount);
            TextView description = (TextView) view.findViewById(R.id.tvDescription);
            TextView validity = (TextView) view.findViewById(R.id.tvValidity);

            // position indexes the same list given to the super constructor, so it stays within
            // the adapter's count.
            MobilePlanDetails plan = plans.get(position);
            description.setText(plan.getDescription());
            amountView.setText(plan.getRechargeAmount());
            // The shown text carries the "Validity: " prefix, and the click handler later copies
            // this whole text into the result.
            validity.setText("Validity: " + plan.getValidity());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent;
                    // Example for a dynamic service: description "Unlimited calls" and validity
                    // "28 days" give a Description extra of "Unlimited calls\nValidity: 28 days".
                    // The other branch sends no description.
                    if (dynamicService) {
                        intent = new Intent(context, Service.class);
                        intent.putExtra("Description", description.getText().toString().trim() + "\n" + validity.getText().toString().trim());
                    } else {
                        intent = new Intent(context, MobileActivity.class);
                    }
                    // The amount is copied from the row's amount view under "Amount" in either
                    // branch.
                    FormUtils.putAmount(amountView, intent, "Amount");
                    // The result must be set before finish so the calling activity receives the
                    // Intent with RESULT_OK.
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                    requireActivity().finish();
                }
            });
            ViewUtils.setupView(view);
            return view;
        }
    }
}
