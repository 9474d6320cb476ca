/*
 * Builds the settings screen: a grid of service tiles and a vertical list of help and legal
 * entries, each opening an activity when tapped. For users whose id starts with "DT" or "MD", the
 * grid waits for permission flags. An i_2 flow is started with this fragment as its
 * SixBooleanListener, and onResult stores the flags and calls buildServiceGrid. Other users get
 * the grid built at once with every flag false. buildServiceGrid pads the tiles to a multiple of
 * three, adds them, then sizes each cell on layout. context is set in onAttach and cleared in
 * onDetach, which gates late callbacks.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.i_2;

import com.fennotro.AppConstants;
import com.fennotro.HomeActivity;
import com.fennotro.WebViewActivity;
import com.fennotro.other_services.BankDetails;
import com.fennotro.other_services.CustomerBanks;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.other_services.DisputeSummary;
import com.fennotro.other_services.FundTransfer;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.MyCommission;
import com.fennotro.other_services.RTToRTTransfer;
import com.fennotro.other_services.Rewards;
import com.fennotro.other_services.create_package.Packages;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.HelpNew;
import com.fennotro.settings.Support;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.AppHelper;
import app.core.IdLabel;
import app.core.SixBooleanListener;
import app.core.ViewUtils;

/**
 * Implements SixBooleanListener so the permission flow can return its results through onResult.
 */
public class SettingsFragment extends Fragment implements SixBooleanListener {

    /**
     * Non-null only between onAttach and onDetach. onResult checks it to skip work once the
     * fragment has left its activity.
     */
    public Context context;
    public GridLayout serviceGrid;
    public LinearLayout settingsList;

    /**
     * Filled by onResult. They stay false for users without the "DT"/"MD" prefix, so the
     * debit-fund and create-package tiles never appear for them.
     */
    public Boolean hasCreditAccess = false, hasDebitAccess = false, canCreatePackage = false, canEditPackage = false;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so onResult can tell whether the fragment is still attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        serviceGrid = view.findViewById(R.id.glOtherServices);
        settingsList = view.findViewById(R.id.llSettings);

        if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")){
            // The grid is not built here for these users; it appears when the flow calls onResult.
            // The 6 passed in is used as given.
            new i_2(requireContext(), requireActivity(), this, 6).startFlow();
        }else {
            // Built immediately because buildServiceGrid's flag-gated tiles apply only to
            // "DT"/"MD" users anyway.
            buildServiceGrid();
        }

        // Order matters: the index-based subheading chain below assumes help, support, faq,
        // privacy, terms, rate, settings in exactly this sequence.
        final ArrayList<IdLabel> settings = new ArrayList<>();
        settings.add(new IdLabel(R.drawable.ic_outline_live_help_24, getResources().getString(R.string.help)));
        settings.add(new IdLabel(R.drawable.ic_outline_call_24, getResources().getString(R.string.support)));
        settings.add(new IdLabel(R.drawable.ic_baseline_help_outline_24, getResources().getString(R.string.faq)));
        settings.add(new IdLabel(R.drawable.ic_baseline_security_24, getResources().getString(R.string.privacy_policy)));
        settings.add(new IdLabel(R.drawable.ic_outline_book_24, getResources().getString(R.string.terms_and_conditions)));
        settings.add(new IdLabel(R.drawable.ic_outline_rate_review_24, getResources().getString(R.string.rate_app)));
        settings.add(new IdLabel(R.drawable.ic_outline_settings_24, getResources().getString(R.string.app_settings)));
        // Clears earlier rows so a recreated view does not show the list twice.
        settingsList.removeAllViews();
        for (int i = 0; i < settings.size(); i++) {
            // Inflated without a parent; the row gets its layout params when addView puts it into
            // settingsList.
            View itemView = LayoutInflater.from(requireContext()).inflate(R.layout.settings_view, null);
            ImageView imageView = itemView.findViewById(R.id.imageView);
            TextView textView = itemView.findViewById(R.id.textView);
            TextView desc = itemView.findViewById(R.id.tvHelp);
            // Subheadings are chosen by position, not by label. Inserting a row anywhere shifts
            // every subheading after it unless this chain is updated too.
            if (i == 0){
                desc.setText(R.string.help_subheading);
            } else if (i == 1){
                desc.setText(R.string.support_subheading);
            } else if (i == 2){
                desc.setText(R.string.faq_subheading);
            } else if (i == 3){
                desc.setText(R.string.privacy_policy_subheading);
            } else if (i == 4){
                desc.setText(R.string.terms_and_conditions_subheading);
            } else if (i == 5){
                desc.setText(R.string.rate_app_subheading);
            } else if (i == 6){
                desc.setText(R.string.app_settings_subheading);
            }
            IdLabel item = settings.get(i);
            imageView.setImageResource(item.id);
            textView.setText(item.name);
            // item is captured per iteration, so each row's listener sees its own label.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // Matching is done on the displayed text against the same string resources
                    // used to build the list, so label and target stay tied together.
                    if (item.name.equals(getResources().getString(R.string.help))) {
                        intent = new Intent(requireContext(), HelpNew.class);
                    } else if (item.name.equals(getResources().getString(R.string.support))) {
                        intent = new Intent(requireContext(), Support.class);
                    } else if (item.name.equals(getResources().getString(R.string.faq))) {
                        intent = new Intent(requireContext(), FAQ.class);
                    } else if (item.name.equals(getResources().getString(R.string.privacy_policy))) {
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
                        intent.putExtra("Url", AppConstants.PRIVACY_POLICY_URL);
                    } else if (item.name.equals(getResources().getString(R.string.rate_app))) {
                        // Returns here because the Play Store helper launches on its own and no
                        // intent is built.
                        AppHelper.openPlayStore(requireContext());
                        return;
                    } else if (item.name.equals(getResources().getString(R.string.app_settings))) {
                        intent = new Intent(requireContext(), AppSettings.class);
                    } else if (item.name.equals(getResources().getString(R.string.terms_and_conditions))) {
                        intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                    } else {
                        // Reached only for a label that none of the branches above handles;
                        // nothing is launched.
                        return;
                    }
                    startActivity(intent);
                }
            });
            // Style is applied before the row is added to the list.
            ViewUtils.applyStyle(itemView);
            settingsList.addView(itemView);
        }

        return view;
    }

    /**
     * Can run twice for "DT"/"MD" users, first never and then from onResult, or again on later
     * callbacks. It rebuilds the grid from scratch each time and reads the four permission fields
     * as they are at that moment.
     */
    public void buildServiceGrid() {
        ArrayList<IdLabel> services = new ArrayList<>();
        // The debit-fund tile appears only when the user has the "DT"/"MD" prefix and at least one
        // of credit or debit access.
        if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")) {
            if (hasCreditAccess || hasDebitAccess) {
                services.add(new IdLabel(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }
        }
        services.add(new IdLabel(R.drawable.ic_my_commission, getResources().getString(R.string.my_commission)));
        services.add(new IdLabel(R.drawable.ic_bank_details, getResources().getString(R.string.bank_details)));
        // Member registration is shown only to "DT"/"MD" users, with no extra flag.
        if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")) {
            services.add(new IdLabel(R.drawable.ic_register, getResources().getString(R.string.member_registration)));
        }
        services.add(new IdLabel(R.drawable.ic_complaint, getResources().getString(R.string.dispute_settlement)));
        services.add(new IdLabel(R.drawable.ic_customer_care, getResources().getString(R.string.customer_care)));
        services.add(new IdLabel(R.drawable.ic_add_bank, getResources().getString(R.string.add_bank)));
        if (AppHelper.currentUser.getId().startsWith("DT") || AppHelper.currentUser.getId().startsWith("MD")) {
            // The package tile needs the prefix plus create or edit rights. Packages later
            // receives both flags to decide what it allows.
            if (canCreatePackage || canEditPackage) {
                services.add(new IdLabel(R.drawable.ic_create_package, getResources().getString(R.string.create_package)));
            }
        }
        services.add(new IdLabel(R.drawable.ic_gift, getResources().getString(R.string.rewards)));

        // Pad with hidden placeholders so the last row of three is full
        int itemsToAdd = (3 - services.size() % 3) % 3;
        // Example: a regular user has 6 tiles, 6 % 3 = 0, (3 - 0) % 3 = 0, so nothing is added. A
        // "DT" user with debit access but no package rights has 8 tiles, 8 % 3 = 2, (3 - 2) % 3 =
        // 1, so one placeholder is added.
        for (int i = 0; i < itemsToAdd; i++) {
            services.add(new IdLabel(0, ""));
        }

        // Clears the earlier tiles so a rebuild from onResult replaces them rather than appending.
        serviceGrid.removeAllViews();

        for (int i = 0; i < services.size(); i++) {
            View itemView = LayoutInflater.from(requireContext()).inflate(R.layout.gridview_item_1, null);

            ImageView imageView = itemView.findViewById(R.id.imageView);
            TextView textView = itemView.findViewById(R.id.textView);

            IdLabel item = services.get(i);

            imageView.setImageResource(item.id);
            textView.setText(item.name);

            // Placeholders are recognised by id 0. INVISIBLE keeps their grid cell and space while
            // hiding them, so the last row still lines up in thirds.
            if (item.id == 0){
                itemView.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // FundTransfer gets the current credit and debit rights, and is_dmt_wallet is
                    // fixed to false for entry from this screen.
                    if (item.name.equals(getResources().getString(R.string.add_debit_fund))) {
                        intent = new Intent(requireContext(), FundTransfer.class);
                        intent.putExtra("is_credit", hasCreditAccess);
                        intent.putExtra("is_debit", hasDebitAccess);
                        intent.putExtra("is_dmt_wallet", false);
                    } else if (item.name.equals(getResources().getString(R.string.my_commission))) {
                        intent = new Intent(requireContext(), MyCommission.class);
                    } else if (item.name.equals(getResources().getString(R.string.bank_details))) {
                        intent = new Intent(requireContext(), BankDetails.class);
                    } else if (item.name.equals(getResources().getString(R.string.member_registration))) {
                        intent = new Intent(requireContext(), MobileVerification.class);
                    } else if (item.name.equals(getResources().getString(R.string.dispute_settlement))) {
                        intent = new Intent(requireContext(), DisputeSummary.class);
                    } else if (item.name.equals(getResources().getString(R.string.customer_care))) {
                        intent = new Intent(requireContext(), DTHCustomerCare.class);
                    }  else if (item.name.equals(getResources().getString(R.string.add_bank))) {
                        intent = new Intent(requireContext(), CustomerBanks.class);
                    }  else if (item.name.equals(getResources().getString(R.string.create_package))) {
                        // Both package rights are forwarded so Packages can enable creating,
                        // editing or both.
                        intent = new Intent(requireContext(), Packages.class);
                        intent.putExtra("is_create_package", canCreatePackage);
                        intent.putExtra("is_edit_package", canEditPackage);
                    } else if (item.name.equals(getResources().getString(R.string.rewards))) {
                        intent = new Intent(requireContext(), Rewards.class);
                    } else if (item.name.equals(getResources().getString(R.string.edit_member))) {
                        intent = new Intent(requireContext(), MemberTransactionHistory.class);
                        intent.putExtra("isEditMember", true);
                    } else if (item.name.equals(getResources().getString(R.string.internal_payment_transfer))) {
                        intent = new Intent(requireContext(), RTToRTTransfer.class);
                    } else {
                        return;
                    }
                    startActivity(intent);
                }
            });

            ViewUtils.applyStyle(itemView);

            // A column weight of 1 on every tile makes GridLayout share spare width evenly between
            // columns.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            serviceGrid.addView(itemView, params);
        }

        // Runs after each layout pass. It sets exact cell widths once the grid's real width is
        // known, which is not available while the tiles are being added.
        serviceGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int totalWidth = serviceGrid.getWidth();
                int totalHeight = serviceGrid.getHeight();
                int columnCount = serviceGrid.getColumnCount();
                int rowCount = serviceGrid.getRowCount();

                // Example: a 1080 px wide grid with 3 columns gives 360. Each tile is then set to
                // 350 px wide, and its 5 px left and right margins bring it back to exactly 360.
                int maxCellWidth = totalWidth / columnCount;
                int maxCellHeight = totalHeight / rowCount;

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        // Row-major index into the children. It assumes every row is full, which
                        // the placeholder padding provides when the layout has three columns.
                        int index = i * columnCount + j;
                        View childView = serviceGrid.getChildAt(index);
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) childView.getLayoutParams();
                        if (params.width == maxCellWidth - 10) continue; // already sized: setting it again lays the grid out again, without end
                        params.width = maxCellWidth - 10;
                        // Only the width is fixed; the height follows each tile's content.
                        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                        params.setMargins(5, 5, 5, 5);
                        serviceGrid.getChildAt(index).setLayoutParams(params);
                    }
                }
            }
        });
    }

    /**
     * Only the first four flags are stored; the fund-transfer pair is received but not kept.
     */
    @Override
    public void onResult(Boolean hasCreditAccess, Boolean hasDebitAccess, Boolean canCreatePackage, Boolean canEditPackage, Boolean canAddFundTransfer, Boolean canEditFundTransfer) {
        // A result can arrive after onDetach has cleared context. Building then would call
        // requireContext and getResources on a detached fragment, so the update is dropped.
        if (context != null) {
            this.hasCreditAccess = hasCreditAccess;
            this.hasDebitAccess = hasDebitAccess;
            this.canCreatePackage = canCreatePackage;
            this.canEditPackage = canEditPackage;
            // Rebuilds the grid so tiles gated by the new flags appear or disappear.
            buildServiceGrid();
        }
    }

    /**
     * Needs HomeActivity as host for the cast to succeed, and locks its drawer while this screen
     * is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing context here makes onResult ignore any result delivered after the fragment
        // leaves its activity.
        context = null;
    }
}
