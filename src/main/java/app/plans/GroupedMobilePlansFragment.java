/*
 * Shows mobile plans grouped under headings and hands the chosen plan back to the hosting activity
 * as its result. onCreateView reads the serialized heading list and a dynamic-service flag from
 * the arguments. It inflates one heading view per group and one clickable row per plan inside it.
 * A click copies the row's amount, and for dynamic services a description, into an Intent, sets
 * that Intent as the activity result and finishes the activity.
 */
package app.plans;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.click.FormUtils;
import app.core.ViewUtils;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.services.Service;
import com.sr_plus.R;

import java.util.ArrayList;

public class GroupedMobilePlansFragment extends Fragment {

    /**
     * The plan groups read from the "plansList" argument, each with a heading and a list of plan
     * details.
     */
    public ArrayList<MobilePlanHeading> headings;
    /**
     * Decides which class the result Intent names and whether a "Description" extra is added.
     */
    public Boolean isDynamic;
    /**
     * The outer layout that gets one heading view per group.
     */
    public LinearLayout plansContainer;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold an ArrayList under "plansList". A null argument Bundle or a null
        // list throws here or when the loop reads its size.
        headings = (ArrayList<MobilePlanHeading>) getArguments().getSerializable("plansList");
        // getBoolean returns false when the key is missing, which leads to the MobileActivity
        // result path.
        isDynamic = getArguments().getBoolean("IsDynamicService");

        View root = inflater.inflate(R.layout.fragment_mobile_plans1, container, false);

        plansContainer = root.findViewById(R.id.plansLayout);
        // Clearing first leaves only the heading views this loop adds.
        plansContainer.removeAllViews();

        for (int i = 0; i < headings.size(); i++) {
            MobilePlanHeading mph = headings.get(i);
            // The view is inflated with a null parent, so the root's layout params from the file
            // are dropped and the view is attached later by addView.
            final View headingContainer = getLayoutInflater().inflate(R.layout.plan_heading_view, null);
            TextView tvHeading = headingContainer.findViewById(R.id.tvHeading);
            LinearLayout planView = headingContainer.findViewById(R.id.planView);
            tvHeading.setText(mph.getHeading());
            planView.removeAllViews();

            for (int j = 0; j < mph.getDetailsList().size(); j++) {
                MobilePlanDetails mpd = mph.getDetailsList().get(j);
                final View view = getLayoutInflater().inflate(R.layout.plan_view_1, null);
                TextView amount = view.findViewById(R.id.tvPlanAmount);
                TextView description = view.findViewById(R.id.tvDescription);
                TextView validity = view.findViewById(R.id.tvValidity);

                description.setText(mpd.getDescription());
                amount.setText(mpd.getRechargeAmount());
                // A validity of "28 Days" is shown as "Validity: 28 Days".
                validity.setText("Validity: " + mpd.getValidity());

                // The listener reads the row's TextViews when it is clicked, so it sends whatever
                // they show at that time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        if (isDynamic) {
                            intent = new Intent(requireContext(), Service.class);
                            // The two trimmed texts are joined by a newline, for example
                            // "Unlimited calls\nValidity: 28 Days", so the "Validity: " prefix is
                            // part of the extra.
                            intent.putExtra("Description", description.getText().toString().trim() + "\n" + validity.getText().toString().trim());
                        } else {
                            intent = new Intent(requireContext(), MobileActivity.class);
                        }
                        // Both paths pass the amount view and the "Amount" key to
                        // FormUtils.putTextExtra.
                        FormUtils.putTextExtra(amount, intent, "Amount");
                        // The caller receives the amount extra through its activity-result
                        // callback.
                        requireActivity().setResult(Activity.RESULT_OK, intent);
                        // The Intent is never started here; it only carries extras as the result,
                        // and finishing right after setResult sends that result back.
                        requireActivity().finish();

                    }
                });

                ViewUtils.applyStyle(view);
                planView.addView(view);
            }

            // A heading is added only after all of its plan rows have been added to it.
            plansContainer.addView(headingContainer);
        }

        return root;
    }
}
