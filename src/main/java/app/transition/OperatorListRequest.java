/*
 * Serves several unrelated roles chosen by kind, and the four Object fields change meaning with
 * that role. For kinds 4 to 8 and the default, runRequest sends one ApiRequest with this as
 * callback. onResult then parses the reply, either directly or through parseResponse, and hands
 * the result to the screen or listener held in target. Instances made by the scope constructor
 * form a chain of name tables that resolve, define, assign and isDefined walk from child to owner,
 * while evaluate and evaluateBlock pass nodes to the evaluator in store. addPrimitive fills the
 * concurrent map in store, and b casts all four fields whatever the kind.
 */
package app.transition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.f0_2;

import com.google.android.gms.internal.firebase_auth_api.d2_2;
import com.google.android.gms.internal.firebase_auth_api.e2_2;
import com.google.android.gms.internal.firebase_auth_api.s4;
import com.google.android.gms.internal.firebase_auth_api.s7_2;
import com.fennotro.HomeActivity;
import com.fennotro.data.User;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.ui.EcommerceFragmentNew;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.BalanceListener;
import app.core.ProfileListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ResultCodes;
import app.store.ChargeType;

public final class OperatorListRequest implements q5.n_2, ResponseListener {
    // Selects which role this instance plays; the object fields are read according to it.
    public final int kind;
    /**
     * For request kinds, owner is the Context and store the Activity given to ApiRequest, and
     * target is the callback receiver. cache is either the parameter map or a Boolean flag,
     * depending on the kind. Scope instances use owner as parent scope, store as evaluator, target
     * as the name table and cache as the guarded-name set.
     */
    public Object owner;
    public Object store;
    public Object target;
    public Object cache;

    /**
     * Builds a kind-0 instance whose owner, target, cache and store all start as fresh empty
     * containers.
     */
    public OperatorListRequest() {
        this.kind = 0;
        this.owner = new q.a_2();
        this.target = new SparseArray();
        this.cache = new q.d_2();
        this.store = new q.a_2();
    }

    /**
     * Copies the four objects in order and takes the kind as given. The caller must pass objects
     * that the switch cases for that kind can cast without a ClassCastException.
     */
    public OperatorListRequest(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.owner = obj;
        this.store = obj2;
        this.target = obj3;
        this.cache = obj4;
    }

    /**
     * Creates a kind-2 child scope with empty local tables. Lookups that miss locally fall through
     * to the parent passed here, and the child shares the parent's evaluator.
     */
    public OperatorListRequest(OperatorListRequest operatorListRequest, k2.h_2 evaluator) {
        this.kind = 2;
        this.cache = new HashMap();
        this.target = new HashMap();
        this.owner = operatorListRequest;
        this.store = evaluator;
    }

    /**
     * Kind-1 setup: store starts as an empty ConcurrentHashMap that addPrimitive fills, and target
     * stays null until a primary entry is set.
     */
    public OperatorListRequest(Class<?> cls) {
        this.kind = 1;
        this.store = new ConcurrentHashMap();
        this.owner = cls;
        this.cache = s4.b;
    }

    /**
     * Shared JSON decoder that onResult uses for kinds 4, 6 and 8. Kind 8 has no case of its own
     * here, so it lands in the default charges branch.
     */
    public final void parseResponse(String str) {
        switch (this.kind) {

            case 4: {
                // If the body is not JSON or lacks "count", the total stays 0 and loadNextPage is
                // still called. For example, "25" gives 25 and "abc" gives 0.
                Integer totalCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String strCount = jsonObject.getString("count");

                    try {
                        totalCount = Integer.parseInt(strCount);
                    } catch (Exception e) {
                        totalCount = 0;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                QRCollectionReport reportActivity = (QRCollectionReport) this.target;
                reportActivity.totalCount = totalCount;
                reportActivity.loadNextPage();
                break;
            }

            case 6:
                // Every plain getString here is required. One missing key throws JSONException,
                // which skips both the currentUser assignment and onProfileLoaded, so the listener
                // is never told.
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    User user = new User();
                    user.setId(jsonObject.getString("customer_display_id"));
                    user.setType(jsonObject.getString("customer_type"));
                    user.setFname(jsonObject.getString("first_name"));
                    user.setLname(jsonObject.getString("last_name"));
                    user.setAddress(jsonObject.getString("address"));

                    // Reformats year-month-day into day/month/year. A bad or missing value only
                    // leaves dob unset, and the rest of the profile still loads.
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
                    // Optional fields are set only when the key exists and its string form is not
                    // "null", so absent and JSON-null values both leave the setter uncalled.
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
                    // Onboarding status prefers "paysrpint_onboard" and uses "is_onboarded" only
                    // when the first is absent or "null".
                    if (jsonObject.has("paysrpint_onboard") && !jsonObject.getString("paysrpint_onboard").equals("null")) {
                        user.setPaysrpint_onboard(jsonObject.getString("paysrpint_onboard"));
                    } else if (jsonObject.has("is_onboarded") && !jsonObject.getString("is_onboarded").equals("null")) {
                        user.setPaysrpint_onboard(jsonObject.getString("is_onboarded"));
                    }
                    if (jsonObject.has("is_premium") && !jsonObject.getString("is_premium").equals("null")) {
                        user.setIs_premium(jsonObject.getString("is_premium"));
                    }

                    // The user is stored globally before the listener fires, so onProfileLoaded
                    // can read AppHelper.currentUser.
                    AppHelper.currentUser = user;
                    ((ProfileListener) this.target).onProfileLoaded();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // Formats the order charge from "charges" and "is_flat_percent". On any JSONException,
            // showCharges is not called.
            default:
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String charges = jsonObject.getString("charges");
                    // For example, charges "2.5" becomes "2.5%" when the type matches
                    // ChargeType.PERCENT and "₹2.5" otherwise.
                    if (jsonObject.getString("is_flat_percent").equals(ChargeType.PERCENT.toString())) {
                        charges = charges + "%";
                    } else {
                        charges = "₹" + charges;
                    }
                    ((OrdersDetailsActivity) this.target).showCharges(charges);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public final void onResult(String str, boolean z) {
        switch (this.kind) {

            case 4:
                if (!z) {
                    parseResponse(str);
                }
                break;

            case 5:
                if (!z) {
                    // Turns a JSON array of recharges into one map per row with renamed keys such
                    // as "operator" and "operator_image".
                    ArrayList<HashMap<String, String>> recentRecharges = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(str);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            String operatorID = jObject.getString("operator_id");
                            String operatorName = jObject.getString("operator_name");
                            String number = jObject.getString("number");
                            String amount = jObject.getString("recharge_amount");
                            String date = jObject.getString("recharge_date");
                            String status = jObject.getString("status");
                            String rechargeID = jObject.getString("recharge_id");
                            String image = jObject.getString("icon");

                            // Amounts are normalised through BigDecimal, so "100.00" becomes "100"
                            // and "1E+2" also becomes "100". An unparseable amount becomes "0".
                            BigDecimal decimalValue = BigDecimal.ZERO;
                            try {
                                decimalValue = new BigDecimal(amount);
                            } catch (Exception e) {
                                decimalValue = BigDecimal.ZERO;
                            }
                            amount = decimalValue.stripTrailingZeros().toPlainString();

                            // Converts the 24-hour server timestamp into day/month/year with a
                            // 12-hour clock and AM/PM marker. A parse failure throws out of the
                            // loop.
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                            date = simpleFormat.format(simpleInputFormat.parse(date));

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

                    ((BalanceListener) this.target).onRecentRecharges(recentRecharges);
                }
                break;

            case 6:
                if (!z) {
                    parseResponse(str);
                }
                break;
            case 7:
                // A "status" equal to ResponseStatus.SUCCESS fills in the beneficiary name. Any
                // other status, or a parse failure, leaves status false.
                if (!z) {
                    Boolean status = false;
                    String beneficiaryName = "", message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String beneficiaryStatus = jsonObject.getString("status");
                        message = jsonObject.getString("message");

                        if (beneficiaryStatus.equals(ResponseStatus.SUCCESS.toString())) {
                            status = true;
                            beneficiaryName = jsonObject.getString("name");
                        } else if (beneficiaryStatus.equals(ResponseStatus.FAILURE.toString())) {
                            status = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DMTAddBeneficiary activity = (DMTAddBeneficiary) this.target;
                    Integer messageType = ResultCodes.DEFAULT;
                    // The toast shows even on failure; message stays empty when the JSON could not
                    // be read.
                    AppHelper.showToast(activity, message);

                    if (status) {
                        // On success the field is filled and locked, and its box is greyed out.
                        activity.nameField.setText(beneficiaryName);
                        activity.nameField.setEnabled(false);
                        activity.nameLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    }
                }
                break;
            case 8:
            if (!z) {
                // A body of exactly "1" is shown as a zero charge without parsing. Anything else
                // goes through parseResponse's default charges branch.
                if (str.equals("1")) {
                    ((OrdersDetailsActivity) this.target).showCharges("₹0.00");
                } else {
                    parseResponse(str);
                }
            }
            break;

            default:
                // Default kind: builds "first last" from the reply and shows it with the photo in
                // HomeActivity's static header views.
                if (!z) {
                    try {
                        JSONObject jSONObject = new JSONObject(str);

                        String fname = jSONObject.getString("first_name");
                        String lname = jSONObject.getString("last_name");
                        String photoFile = jSONObject.getString("photo_file");

                        String fullName = fname + " " + lname;

                        EcommerceFragmentNew fragment =
                                (EcommerceFragmentNew) this.target;

                        // The UI is touched only while the fragment's view exists and it is hosted
                        // by HomeActivity, which avoids writing to views of another host.
                        if (fragment.rootView != null && fragment.getActivity() instanceof HomeActivity) {

                            HomeActivity.customerNameView.setText(fullName);

                            AppHelper.loadImage(
                                    fragment.requireContext(),
                                    HomeActivity.profileImageView,
                                    photoFile
                            );
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Builds and executes one ApiRequest whose endpoint depends on kind, always with this as the
     * callback, so the reply arrives in onResult with the same kind.
     */
    public final void runRequest() {
        switch (this.kind) {

            case 5: {
                // Kinds 5 and 7 send cache as the request parameters. Here the last argument is
                // fixed at false.
                ApiRequest apiRequest = new ApiRequest(
                        (Context) this.owner,
                        (Activity) this.store,
                        ApiUrls.RECENT_RECHARGES,
                        (HashMap<String, String>) this.cache,
                        this,
                        false
                );
                apiRequest.execute();
                break;
            }

            case 6: {
// Empty Map
                HashMap<String, String> map = new HashMap<>();
                // Kinds 6, 8 and 4 send an empty parameter map and use cache as the Boolean last
                // argument, so cache must hold a Boolean for these kinds.
                ApiRequest apiRequest = new ApiRequest(
                        (Context) this.owner,
                        (Activity) this.store,
                        ApiUrls.CUSTOMER_PROFILE,
                        map,   // ✅ Pass map
                        this,
                        (Boolean) this.cache
                );
                apiRequest.execute();
                break;
            }

            case 8: {

                // Empty Map
                HashMap<String, String> map = new HashMap<>();
                ApiRequest apiRequest = new ApiRequest(
                        (Context) this.owner,
                        (Activity) this.store,
                        ApiUrls.ORDER_CHARGES,
                        map,   // ✅ Pass map
                        this,
                        (Boolean) this.cache
                );
                apiRequest.execute();
                break;
            }

            case 4: {
// Empty Map
                HashMap<String, String> map = new HashMap<>();
                ApiRequest apiRequest = new ApiRequest(
                        (Context) this.owner,
                        (Activity) this.store,
                        ApiUrls.QR_COLLECTION_COUNT,
                        map,   // ✅ Pass map
                        this,
                        (Boolean) this.cache
                );
                apiRequest.execute();
                break;
            }

case 7:
// Sends cache as the request parameters, with the last argument fixed at true.
ApiRequest apiRequest2 = new ApiRequest((Context) this.owner,
        (Activity) this.store, ApiUrls.BENEFICIARY_NAME,
        (HashMap<String, String>) this.cache, this, true
    );
    apiRequest2.execute();
    break;

            default: {
                ApiRequest apiRequest;
                // Any other kind requests the customer name with no parameters. cache must be a
                // Boolean here.
                apiRequest = new ApiRequest((Context) this.owner, (Activity) this.store,
                        ApiUrls.CUSTOMER_NAME, new HashMap<>(),
                        this, (Boolean) this.cache);
                apiRequest.execute();
                break;
            }
}
    }

    @Override
    public final void b(Object client, Object taskSource) {
        k6.a_2 fusedLocationClient = (k6.a_2) this.owner;
        k6.m_2 locationCallback = (k6.m_2) this.store;
        q5.i_2 listenerHolder = (q5.i_2) this.target;
        com.google.android.gms.internal.location.r locationRequest = (com.google.android.gms.internal.location.r) this.cache;
        com.google.android.gms.internal.location.q_2 locationClient = (com.google.android.gms.internal.location.q_2) client;
        s6.h_2 resultCallback = (s6.h_2) taskSource;
        k6.l_2 statusCallback = new k6.l_2(resultCallback, new f0_2(fusedLocationClient, locationCallback, listenerHolder, 4));
        q5.i_2.a_2 listenerKey = listenerHolder.c;
        // A null key from the listener holder means nothing can be registered: the error is logged
        // and the method returns without calling the service.
        if (listenerKey == null) {
            Log.e("LocationClientImpl", "requested location updates on dead listener", new RuntimeException());
            return;
        }
        // The client lock is taken first, then the lock on map C. One m_2 is kept per listener
        // key, so repeated calls for the same key reuse the stored entry.
        synchronized (locationClient) {
            com.google.android.gms.internal.location.m_2 transport;
            synchronized (locationClient.C) {
                transport = (com.google.android.gms.internal.location.m_2) locationClient.C.get(listenerKey);
                if (transport == null) {
                    transport = new com.google.android.gms.internal.location.m_2(listenerHolder);
                    locationClient.C.put(listenerKey, transport);
                }
            }
            com.google.android.gms.internal.location.g service = (com.google.android.gms.internal.location.g) locationClient.v();
            String str = listenerKey.b;
            int identityHashCode = System.identityHashCode(listenerKey.a);
            int length = String.valueOf(str).length();
            // The tag is b + "@" + identity hash of a. Capacity is the length plus 12, enough for
            // "@" and the longest int text, "-2147483648", which is 11 characters. For example,
            // "cb" and 42 give "cb@42".
            service.I(new com.google.android.gms.internal.location.t_2(1, locationRequest, null, transport, null, statusCallback, new StringBuilder(length + 12).append(str).append("@").append(identityHashCode).toString()));
        }
    }

    /**
     * The new child scope has this as its parent and shares the same evaluator from store.
     */
    public final OperatorListRequest createChild() {
        return new OperatorListRequest(this, (k2.h_2) this.store);
    }

    /**
     * Hands one node to the evaluator together with this scope, so names in it resolve through
     * this chain.
     */
    public final com.google.android.gms.internal.measurement.o evaluate(com.google.android.gms.internal.measurement.o value) {
        return ((k2.h_2) this.store).l(this, value);
    }

    /**
     * Evaluates the block's entries in the order given by s(). It stops early once a result is an
     * instance of measurement.g, and returns the last result, or o.e when the block has no
     * entries.
     */
    public final com.google.android.gms.internal.measurement.o evaluateBlock(com.google.android.gms.internal.measurement.e block) {
        com.google.android.gms.internal.measurement.o value = com.google.android.gms.internal.measurement.o.e;
        Iterator it = block.s();
        while (it.hasNext()) {
            int intValue = ((Integer) it.next()).intValue();
            value = ((k2.h_2) this.store).l(this, block.q(intValue));
            if (value instanceof com.google.android.gms.internal.measurement.g) {
                break;
            }
        }
        return value;
    }

    /**
     * Walks up the owner chain, and the nearest scope holding the name wins. If the root also
     * lacks it, an IllegalArgumentException such as "x is not defined" is thrown.
     */
    public final com.google.android.gms.internal.measurement.o resolve(String str) {
        if (((Map) this.target).containsKey(str)) {
            return (com.google.android.gms.internal.measurement.o) ((Map) this.target).get(str);
        }
        Object obj = this.owner;
        if (obj != null) {
            return ((OperatorListRequest) obj).resolve(str);
        }
        throw new IllegalArgumentException(String.format("%s is not defined", str));
    }

    /**
     * Always writes to this scope's own table and never to a parent. Names present in the cache
     * map are silently left unchanged, and a null value removes the local entry.
     */
    public final void define(String str, com.google.android.gms.internal.measurement.o value) {
        if (((Map) this.cache).containsKey(str)) {
            return;
        }
        if (value == null) {
            ((Map) this.target).remove(str);
        } else {
            ((Map) this.target).put(str, value);
        }
    }

    /**
     * A name that is not local but is defined in an ancestor is forwarded to the owner, which
     * repeats the check. So if a parent holds "x", assigning "x" in the child updates the parent
     * instead of shadowing it. Otherwise it behaves like define.
     */
    public final void assign(String str, com.google.android.gms.internal.measurement.o value) {
        if (!((Map) this.target).containsKey(str)) {
            Object obj = this.owner;
            if (obj != null && ((OperatorListRequest) obj).isDefined(str)) {
                ((OperatorListRequest) this.owner).assign(str, value);
                return;
            }
        }
        if (((Map) this.cache).containsKey(str)) {
            return;
        }
        if (value == null) {
            ((Map) this.target).remove(str);
        } else {
            ((Map) this.target).put(str, value);
        }
    }

    /**
     * True when this scope or any ancestor holds the name in its local table.
     */
    public final boolean isDefined(String str) {
        if (((Map) this.target).containsKey(str)) {
            return true;
        }
        Object obj = this.owner;
        if (obj != null) {
            return ((OperatorListRequest) obj).isDefined(str);
        }
        return false;
    }


    /**
     * Adds one entry for an enabled key and returns this so calls can be chained. Entries that
     * share an output prefix are grouped under one map key.
     */
    public final OperatorListRequest addPrimitive(Object primitive, s7_2 key, boolean primary) throws GeneralSecurityException {
        ConcurrentMap primitives = (ConcurrentMap) this.store;
        byte[] identifierCopy = null;
        // A null store is treated as already built and rejected.
        if (primitives == null) {
            throw new IllegalStateException("addPrimitive cannot be called after build");
        }
        // Only a key whose z() returns 3 is accepted; any other value throws
        // GeneralSecurityException.
        if (key.z() != 3) {
            throw new GeneralSecurityException("only ENABLED key is allowed");
        }
        key.q().w();
        byte[] prefix;
        // key.A() minus 2 selects the prefix. Values 1, 2 and 4 give five bytes: a marker byte,
        // then key.p() in big-endian order. Value 3 uses pa.b_2.v_2. For example, A() = 3 and p()
        // = 258 give {1, 0, 0, 1, 2}.
        int prefixType = key.A() - 2;
        if (prefixType == 1) {
            prefix = ByteBuffer.allocate(5).put((byte) 1).putInt(key.p()).array();
        } else if (prefixType == 2) {
            prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(key.p()).array();
        } else if (prefixType == 3) {
            prefix = pa.b_2.v_2;
        } else if (prefixType == 4) {
            prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(key.p()).array();
        } else {
            throw new GeneralSecurityException("unknown output prefix type");
        }
        d2_2 entry = new d2_2(primitive, prefix, key.A());
        ArrayList arrayList = new ArrayList();
        arrayList.add(entry);
        // The entry's identifier is copied before it becomes the map key, so the key does not
        // share that array. A null identifier makes a key built from null.
        byte[] identifier = entry.b;
        if (identifier != null) {
            identifierCopy = Arrays.copyOf(identifier, identifier.length);
        }
        e2_2 prefixKey = new e2_2(identifierCopy);
        // The singleton list is stored first. If the key already had a list, it is replaced by the
        // old entries plus the new one, so same-prefix entries keep their insertion order. Each
        // stored list is unmodifiable.
        List list = (List) ((ConcurrentMap) this.store).put(prefixKey, Collections.unmodifiableList(arrayList));
        if (list != null) {
            ArrayList arrayList2 = new ArrayList();
            arrayList2.addAll(list);
            arrayList2.add(entry);
            ((ConcurrentMap) this.store).put(prefixKey, Collections.unmodifiableList(arrayList2));
        }
        // At most one primary entry is allowed; a second primary throws IllegalStateException.
        if (primary) {
            if (((d2_2) this.target) != null) {
                throw new IllegalStateException("you cannot set two primary primitives");
            }
            this.target = entry;
        }
        return this;
    }
}
