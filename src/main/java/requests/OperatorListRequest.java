/*
 * Each instance serves one request. execute, or any of its aliases, posts to the endpoint chosen
 * by kind and passes itself as the reply listener. onResponse then switches on the same kind to
 * parse the reply and hand the result to target, cast to the type that kind expects. Because
 * target and flagOrParams are untyped, pairing a kind with the wrong target or argument fails only
 * at run time with a ClassCastException. Kind 7 looks up a beneficiary's name with the map in
 * flagOrParams and fills the DMT add-beneficiary form.
 */
package requests;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.fennotro.data.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.BalanceListener;
import app.core.ProfileListener;
import app.core.ResponseListener;
import core.ApiUrls;

/**
 * A request whose kind picks the endpoint and the listener type that gets the reply (the request
 * role of app.transition.OperatorListRequest). Kind 4: the QR collection count, then the report's
 * first page (QRCollectionReport); kind 5: recent recharges (flagOrParams: the
 * parameters) for a {@link BalanceListener}; kind 6: the customer profile into
 * AppHelper.currentUser (flagOrParams: showProgress) for a {@link ProfileListener}; kind 8: an
 * order's cancellation charges, then the cancel confirmation (OrdersDetailsActivity); kind 9: the
 * customer's name and photo for the drawer header (the shop home in HomeActivity).
 */
public final class OperatorListRequest implements ResponseListener {
    /**
     * Selects both the endpoint in execute and the branch in onResponse, so a new kind needs a
     * case in each. Kinds 4 to 9 are handled.
     */
    public final int kind;
    public final Context context;
    public final Activity activity;
    /**
     * Receives the parsed result. Its required type depends on kind: BalanceListener,
     * QRCollectionReport, ProfileListener, DMTAddBeneficiary, OrdersDetailsActivity, or a
     * Fragment.
     */
    public final Object target;
    /**
     * Holds a HashMap of parameters for kinds 5 and 7 and a Boolean showProgress for the other
     * kinds. The cast happens only when execute runs, so a wrong type fails there.
     */
    public final Object flagOrParams;

    public OperatorListRequest(Context context, Activity activity, Object target, Object flagOrParams, int kind) {
        this.kind = kind;
        this.context = context;
        this.activity = activity;
        this.target = target;
        this.flagOrParams = flagOrParams;
    }

    /**
     * Kind 5 sends flagOrParams as the parameters without a progress dialog (kind 7 with one); the other kinds send
     * an empty map and take showProgress from flagOrParams.
     */
    @SuppressWarnings("unchecked")
    public void execute() {
        // Each case builds a new ApiRequest with this object as listener, so the reply comes back
        // to onResponse under the same kind.
        switch (this.kind) {
            case 4:
                new ApiRequest(context, activity, ApiUrls.QR_COLLECTION_COUNT, new HashMap<String, String>(), this, (Boolean) flagOrParams).execute();
                break;
            case 5:
                new ApiRequest(context, activity, ApiUrls.RECENT_RECHARGES, (HashMap<String, String>) flagOrParams, this, false).execute();
                break;
            case 6:
                new ApiRequest(context, activity, ApiUrls.CUSTOMER_PROFILE, new HashMap<String, String>(), this, (Boolean) flagOrParams).execute();
                break;
            case 7:
                new ApiRequest(context, activity, ApiUrls.BENEFICIARY_NAME, (HashMap<String, String>) flagOrParams, this, true).execute();
                break;
            case 8:
                new ApiRequest(context, activity, ApiUrls.ORDER_CHARGES, new HashMap<String, String>(), this, (Boolean) flagOrParams).execute();
                break;
            case 9:
                new ApiRequest(context, activity, ApiUrls.CUSTOMER_NAME, new HashMap<String, String>(), this, (Boolean) flagOrParams).execute();
                break;
            default:
                // An unknown kind fails at once, before any request is sent.
                throw new IllegalArgumentException("OperatorListRequest kind " + kind);
        }
    }

    /**
     * send, start, fetch and load all delegate to execute; each call sends a new request.
     */
    public void send() {
        execute();
    }

    public void start() {
        execute();
    }

    public void fetch() {
        execute();
    }

    public void load() {
        execute();
    }

    /** A reply is handled only when isError is false. */
    @Override
    public void onResponse(String str, boolean isError) {
        // A failed request reaches no branch, so target is never notified of it.
        if (isError) {
            return;
        }
        switch (this.kind) {
            case 5: {
                // The list is created outside the try, so a reply that fails partway still reaches
                // showRecentRecharges with the rows parsed so far, or an empty list.
                ArrayList<HashMap<String, String>> recentRecharges = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(str);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        // getString throws when a key is missing, which ends the loop and drops
                        // that row and every later one.
                        String operatorID = jObject.getString("operator_id");
                        String operatorName = jObject.getString("operator_name");
                        String number = jObject.getString("number");
                        String amount = jObject.getString("recharge_amount");
                        String date = jObject.getString("recharge_date");
                        String status = jObject.getString("status");
                        String rechargeID = jObject.getString("recharge_id");
                        String image = jObject.getString("icon");

                        BigDecimal decimalValue;
                        try {
                            decimalValue = new BigDecimal(amount);
                        } catch (Exception e) {
                            decimalValue = BigDecimal.ZERO;
                        }
                        // "100.50" becomes "100.5" and "100.00" becomes "100". An amount that is
                        // not numeric shows as "0".
                        amount = decimalValue.stripTrailingZeros().toPlainString();

                        // Parses the server's 24-hour timestamp and rewrites it day first with a
                        // 12-hour clock and an AM/PM marker, using the default locale and time
                        // zone. A timestamp that does not parse throws and ends the loop.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        date = simpleFormat.format(simpleInputFormat.parse(date));

                        // The map keys differ from the JSON keys: operator_name is stored as
                        // "operator" and icon as "operator_image".
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("operator_id", operatorID);
                        hashMap.put("operator", operatorName);
                        hashMap.put("number", number);
                        hashMap.put("amount", amount);
                        hashMap.put("date", date);
                        hashMap.put("status", status);
                        hashMap.put("recharge_id", rechargeID);
                        hashMap.put("operator_image", image);

                        recentRecharges.add(hashMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((BalanceListener) this.target).showRecentRecharges(recentRecharges);
                break;
            }
            case 4: {
                // The QR collection report's total; a count that does not parse stays 0, and the
                // first page is still requested.
                int totalCount = 0;
                try {
                    // getString also accepts a JSON number, so {"count":12} gives 12. A missing
                    // key or non-numeric text leaves 0.
                    totalCount = Integer.parseInt(new JSONObject(str).getString("count"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.fennotro.reports.QRCollectionReport report = (com.fennotro.reports.QRCollectionReport) this.target;
                // The total is stored on the report before loadNextPage, so it is already in place
                // when the first page is requested.
                report.totalCount = totalCount;
                report.loadNextPage();
                break;
            }
            case 6:
                // parseProfile builds the User, stores it, and then notifies target.
                parseProfile(str);
                break;
            case 7: {
                // DMT account verification: the message as a toast; on SUCCESS the bank's name for
                // the account goes into the name field, which is then locked.
                com.fennotro.money_transfer.dmt.DMTAddBeneficiary activity = (com.fennotro.money_transfer.dmt.DMTAddBeneficiary) this.target;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    AppHelper.showToast(activity, jsonObject.getString("message"));
                    // The status must match ResponseStatus.SUCCESS's text exactly. Any other
                    // status leaves the name field editable, with only the toast shown.
                    if (jsonObject.getString("status").equals(app.core.ResponseStatus.SUCCESS.toString())) {
                        activity.nameField.setText(jsonObject.getString("name"));
                        activity.nameField.setEnabled(false);
                        activity.nameLayout.setBoxBackgroundColorResource(com.sr_plus.R.color.light_gray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 8:
                // The literal reply "1" means no cancellation charges; otherwise "2.5" shows as
                // "2.5%" for the percent type and "₹2.5" for a flat charge.
                try {
                    String charges = "₹0.00";
                    // The "1" check compares the raw body before any JSON parsing, so that reply
                    // keeps the default of "₹0.00".
                    if (!str.equals("1")) {
                        JSONObject jsonObject = new JSONObject(str);
                        charges = jsonObject.getString("charges");
                        // Any is_flat_percent value other than PERCENT's text gets the rupee
                        // prefix. A missing key throws, and confirmCancelOrder is then skipped.
                        charges = jsonObject.getString("is_flat_percent").equals(app.core.FlatPercentType.PERCENT.toString()) ? charges + "%" : "₹" + charges;
                    }
                    ((com.fennotro.ecommerce.OrdersDetailsActivity) this.target).confirmCancelOrder(charges);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                // The shop home hosted by HomeActivity puts the customer's name and photo in the
                // drawer header.
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // The two names are joined with one space. A JSON null in either field comes
                    // out as the text "null".
                    String fullName = jsonObject.getString("first_name") + " " + jsonObject.getString("last_name");
                    String photoFile = jsonObject.getString("photo_file");
                    androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) this.target;
                    // The view check skips a fragment whose view has gone by the time the reply
                    // arrives. The instanceof check skips any host other than HomeActivity, whose
                    // header views are static fields.
                    if (fragment.getView() != null && fragment.getActivity() instanceof com.fennotro.HomeActivity) {
                        com.fennotro.HomeActivity.customerNameView.setText(fullName);
                        AppHelper.loadImage(fragment.requireContext(), com.fennotro.HomeActivity.profileImageView, photoFile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void parseProfile(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // Every required field is read with getString, so one missing key aborts the whole
            // parse. AppHelper.currentUser and the form are then left unchanged.
            User user = new User();
            user.setId(jsonObject.getString("customer_display_id"));
            user.setType(jsonObject.getString("customer_type"));
            user.setFname(jsonObject.getString("first_name"));
            user.setLname(jsonObject.getString("last_name"));
            user.setAddress(jsonObject.getString("address"));

            // The birth date has its own try, so a missing or badly formed date leaves dob unset
            // while the rest of the profile still loads. The year-month-day value is rewritten as
            // day/month/year.
            try {
                String dateOfBirth = jsonObject.getString("date_of_birth");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date oldDate = sdf.parse(dateOfBirth);
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                user.setDob(sdf.format(oldDate));
            } catch (Exception e) {
                e.printStackTrace();
            }

            user.setPincode(jsonObject.getString("pincode"));
            // The server's "village" value is stored as the city.
            user.setCity(jsonObject.getString("village"));
            user.setDist(jsonObject.getString("district"));
            user.setState(jsonObject.getString("state"));
            user.setEmail(jsonObject.getString("email"));
            user.setMobile(jsonObject.getString("mobile"));
            user.setAdhar_no(jsonObject.getString("aadhaar_number"));
            user.setPan_no(jsonObject.getString("pan_number"));
            user.setTaluka(jsonObject.getString("taluka"));
            user.setBusiness_name(jsonObject.getString("business_name"));
            user.setGst_number(jsonObject.getString("gst_number"));
            user.setAdhar_file(jsonObject.getString("aadhaar_file"));
            user.setPan_file(jsonObject.getString("pan_file"));
            user.setPhoto_file(jsonObject.getString("photo_file"));
            user.setKyc_status(jsonObject.getString("kyc_status"));
            user.setAdhar_file_back(jsonObject.getString("aadhaar_back_file"));
            // Each optional field is set only when present and not a JSON null, which getString
            // returns as the text "null". Otherwise the User keeps its default for that field.
            if (jsonObject.has("middle_name") && !jsonObject.getString("middle_name").equals("null")) {
                user.setMiddle_name(jsonObject.getString("middle_name"));
            }
            if (jsonObject.has("bank_document") && !jsonObject.getString("bank_document").equals("null")) {
                user.setBank_document(jsonObject.getString("bank_document"));
            }
            if (jsonObject.has("kyc_location") && !jsonObject.getString("kyc_location").equals("null")) {
                user.setKyc_location(jsonObject.getString("kyc_location"));
            }
            if (jsonObject.has("kyc_time") && !jsonObject.getString("kyc_time").equals("null")) {
                user.setKyc_time(jsonObject.getString("kyc_time"));
            }
            if (jsonObject.has("ekyc_status") && !jsonObject.getString("ekyc_status").equals("null")) {
                user.setEkyc_status(jsonObject.getString("ekyc_status"));
            }
            if (jsonObject.has("gender") && !jsonObject.getString("gender").equals("null")) {
                user.setGender(jsonObject.getString("gender"));
            }
            if (jsonObject.has("marital_status") && !jsonObject.getString("marital_status").equals("null")) {
                user.setMarital_status(jsonObject.getString("marital_status"));
            }
            if (jsonObject.has("landmark") && !jsonObject.getString("landmark").equals("null")) {
                user.setLandmark(jsonObject.getString("landmark"));
            }
            if (jsonObject.has("occupation") && !jsonObject.getString("occupation").equals("null")) {
                user.setOccupation(jsonObject.getString("occupation"));
            }
            if (jsonObject.has("nominee_name") && !jsonObject.getString("nominee_name").equals("null")) {
                user.setNominee_name(jsonObject.getString("nominee_name"));
            }
            if (jsonObject.has("nominee_relation") && !jsonObject.getString("nominee_relation").equals("null")) {
                user.setNominee_relation(jsonObject.getString("nominee_relation"));
            }
            // paysrpint_onboard takes precedence. is_onboarded is read only when the first is
            // missing or null.
            if (jsonObject.has("paysrpint_onboard") && !jsonObject.getString("paysrpint_onboard").equals("null")) {
                user.setPaysrpint_onboard(jsonObject.getString("paysrpint_onboard"));
            } else if (jsonObject.has("is_onboarded") && !jsonObject.getString("is_onboarded").equals("null")) {
                user.setPaysrpint_onboard(jsonObject.getString("is_onboarded"));
            }
            if (jsonObject.has("is_premium") && !jsonObject.getString("is_premium").equals("null")) {
                user.setIs_premium(jsonObject.getString("is_premium"));
            }

            // currentUser is replaced only after every required field has parsed. populateFields
            // runs after this, so the screen reads the new user.
            AppHelper.currentUser = user;
            ((ProfileListener) this.target).populateFields();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
