/*
 * Runs a form screen for one service whose input fields are defined at run time by the server.
 * onCreate loads the service's operators. Choosing an operator, whether through a picker, intent
 * extras or a number lookup, calls fetchServiceDetails; its reply becomes serviceParameters, and
 * buildParameterViews turns that into one row per parameter plus optional helper buttons. Every
 * ApiRequest reply arrives in onServiceResponse and is routed by requestState, which each caller
 * sets just before starting its request. Row i of parametersLayout belongs to entry i of the
 * parameter list, and lookup, validation and saving all rely on that pairing; savedParams carries
 * entered values across rebuilds.
 */
package com.fennotro.services;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.BalanceListener;
import app.core.CirclesCallback;
import app.core.MessageCallback;
import app.core.ResponseStatus;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.tracker.ApiResponseHandler;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.recharge.CircleListRequest;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Circle;
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.Operator;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobilePlansActivity;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;
import com.sr_plus.R;

import callbacks.LocationUpdatesRemovedListener;
import callbacks.UpdatesRemovedFailureListener;

import formatting.UnitFormatter;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentMenuListener;

import listeners.BankTransferClickListener;
import listeners.CollectPayClickListener;
import listeners.DateSetListener;
import listeners.IciciClickListener;
import listeners.PaymentGatewayClickListener;
import listeners.RechargeItemClickListener;
import listeners.ResponseDialogListener;
import listeners.UpiAppsClickListener;
import listeners.UpiPaymentClickListener;
import listeners.VpaClickListener;

/**
 * Acts as the callback target for its own requests and dialogs, so server replies, circle lists,
 * wallet-balance messages and payment-menu data all come back into this one activity. Shared state
 * lives in the public fields below, and the parameter rows themselves serve as the store for what
 * the user typed until a save method writes it out.
 */
public class Service extends AppCompatActivity implements ApiResponseCallback, MessageCallback, CirclesCallback, BalanceListener, PaymentMenuListener {

    public static final int DEFAULT_OPTION = 0;

    public TextView operatorIdText, planText, walletBalanceText, operatorLabel, operatorRemarkText;
    public EditText operatorInput;
    public RelativeLayout walletBalanceLayout;
    public LinearLayout parametersLayout, recentRechargeLayout;
    public Button proceedButton;
    public GridLayout buttonGrid;
    /**
     * Filled from the service-operators reply, with each entry starting without an icon. Each
     * entry is replaced once its icon download finishes. AppHelper.getOperatorImage reads bitmaps
     * from here for the plan screens, the confirm screen and the success dialog, so an icon that
     * is still downloading is simply not available yet.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Rebuilt from each box-packages reply after a set-top box is picked, and handed whole to the
     * package picker behind extra_parameter 5. It stays empty until that reply arrives, so opening
     * the package picker first shows no packages.
     */
    public ArrayList<DTHBoxPackage> dthBoxPackages = new ArrayList<>();
    public ServiceParameters serviceParameters;
    public String serviceId;
    /**
     * Selects how onServiceResponse reads the next reply. Each ApiRequest started here sets it to
     * one of the six state constants right before execute(), and a reply is handled under whatever
     * state is current when it arrives. The initial 0 matches no branch, so a reply received in
     * that state is ignored.
     */
    public Integer requestState = 0;
    public final Integer stateServiceDetails = 1, stateServiceInfo = 2, stateLookupNumber = 3, stateBillFetch = 4, stateAddMoney = 5, stateBoxPackages = 6;
    /**
     * String resource id taken from the ServiceName extra and used as the action bar title. That
     * title text is later sent as service_name to the confirm screen by both the bill-fetch path
     * and the proceed path.
     */
    public int serviceNameRes = 0;
    /**
     * Becomes true while building rows when any parameter's backend name is latitude or longitude.
     * It is reset at the start of every build, so rebuilding for an operator without those rows
     * does not ask for location.
     */
    public Boolean needsLocation = false;

    /**
     * Created in fetchCurrentLocation. The callback removes its own updates on the first result,
     * so each call to that method applies a single fix.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    // Looks up the operator and circle of a typed mobile number
    public TextWatcher numberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every edit, so each change that leaves the field holding a valid mobile
        // number starts a new NUMBER_LOOKUP. An empty or invalid value sends nothing. The reply is
        // handled in the stateLookupNumber branch, which may set the operator and circle and then
        // rebuild every row.
        @Override
        public void afterTextChanged(Editable s) {
            String number = s.toString();
            if (number.length() > 0) {
                if (AppHelper.isValidMobile(number)) {
                    HashMap<String, String> params = new HashMap<>();
                    // Request values pass through AppHelper.encryptString before sending, as they
                    // do in every request built in this class.
                    params.put("number", AppHelper.encryptString(s.toString()));
                    params.put("service_type", AppHelper.encryptString(serviceId));
                    requestState = stateLookupNumber;
                    new ApiRequest(Service.this, Service.this, ApiUrls.NUMBER_LOOKUP, params, Service.this, true).execute();
                }
            }
        }
    };

    /**
     * Holds values captured by saveParameterValuesQuietly before the rows are torn down.
     * buildParameterViews matches them onto new rows by backend name, so a value survives an
     * operator change only when the new operator has a parameter with the same backend name.
     */
    public ArrayList<ServiceParametersDetails> savedParams = new ArrayList<>();

    /**
     * Appends one row per parameter to parametersLayout in list order, then adds helper buttons to
     * buttonGrid, restores saved values, starts location if needed and applies Number/Amount
     * intent extras. It assumes both containers were emptied first, which fetchServiceDetails
     * does. Appending to leftover rows would shift the index pairing that every other method uses
     * to find a parameter's row.
     */
    public final void buildParameterViews() {

        needsLocation = false;

        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
        for (int i = 0; i < paramsList.size(); i++) {
            ServiceParametersDetails param = paramsList.get(i);

            // Select and date rows get their own layouts, which include the hidden tvParameterID
            // used for select ids. Every other field type, including hidden, uses the plain
            // layout.
            int layoutId;
            String field = param.getField();
            if (field.equals("select")) {
                layoutId = R.layout.service_parameter_select_view;
            } else if (field.equals("date")) {
                layoutId = R.layout.service_parameter_date_view;
            } else {
                layoutId = R.layout.service_parameter_view;
            }

            View view = LayoutInflater.from(this).inflate(layoutId, null);
            TextView tvParameter = view.findViewById(R.id.tvParameter);
            EditText txtParameter = view.findViewById(R.id.txtParameter);
            ImageView ivParameter = view.findViewById(R.id.ivParameter);
            TextView tvParameterRemark = view.findViewById(R.id.tvParameterRemark);

            tvParameter.setText(param.getParamName());

            // The amount row gets the currency icon and, when present, the amount remark. A remark
            // equal to the literal text "null" is skipped like an empty one, since org.json's
            // getString turns a JSON null into that text.
            if (param.getBackendName().equals("amount")) {
                ivParameter.setImageResource(R.drawable.ic_baseline_currency_rupee_24);

                if (!serviceParameters.getAmount_remark().equals("") && !serviceParameters.getAmount_remark().equals("null")) {
                    tvParameterRemark.setText(serviceParameters.getAmount_remark());
                    tvParameterRemark.setVisibility(View.VISIBLE);
                }
            } else if (param.getBackendName().equals("latitude") || param.getBackendName().equals("longitude")) {
                needsLocation = true;
            }

            if (param.getRequired().equals("1")) {
                AppHelper.appendRequiredMark(tvParameter);
            }

            // A missing, empty or non-numeric maxlength leaves 0, which means no length filter.
            // For example, "10" adds a ten-character limit, while "abc" or "0" adds none.
            int maxLength = 0;

            try {
                maxLength = Integer.parseInt(param.getMaxlength());
            } catch (Exception e) {
            }

            ArrayList<InputFilter> inputFilters = new ArrayList<>();
            if (maxLength > 0) {
                inputFilters.add(new InputFilter.LengthFilter(maxLength));
            }
            if (param.getCapital().equals("1")) {
                inputFilters.add(new InputFilter.AllCaps());
            }

            // setFilters replaces every filter on the field. It is therefore called only when at
            // least one filter applies, and the layout's own filters stay untouched otherwise.
            if (inputFilters.size() > 0) {
                txtParameter.setFilters(inputFilters.toArray(new InputFilter[inputFilters.size()]));
            }
            if (param.getIs_number().equals("1")) {
                txtParameter.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Select rows are not typed into. A tap opens a picker chosen by extra_parameter, and
            // that picker's result, handled in onActivityResult, fills this row's label and its
            // hidden tvParameterID. Values other than 1 to 5 make the tap do nothing.
            if (field.equals("select")) {
                txtParameter.setHint("Select " + param.getParamName());
                txtParameter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (param.getExtra_parameter().equals("1")) {
                            // Value 1 loads the circle list. onCirclesReceived then opens the
                            // circle picker under request code 1654, whose result fills the row
                            // found by findExtraParameterIndex("1").
                            new CircleListRequest(Service.this, Service.this, Service.this, 11).execute();
                        } else if (param.getExtra_parameter().equals("2")) {
                            Intent intent = new Intent(Service.this, SelectBillingUnit.class);
                            startActivityForResult(intent, 9999);
                        } else if (param.getExtra_parameter().equals("3")) {
                            startActivityForResult(new Intent(Service.this, SelectVIPNumber.class), 8888);
                        } else if (param.getExtra_parameter().equals("4")) {
                            // Value 4 needs an operator first because the set-top-box picker is
                            // given the operator id. An empty id and "0" both count as no
                            // operator.
                            if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
                                AppHelper.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                            } else {
                                Intent intent = new Intent(Service.this, SelectSetTopBox.class);
                                FormUtils.putTextExtra(operatorIdText, intent, "OperatorID");
                                startActivityForResult(intent, 7777);
                            }
                        } else if (param.getExtra_parameter().equals("5")) {
                            Intent intent = new Intent(Service.this, SelectDTHBoxPackage.class);
                            // Value 5 hands over whatever packages were loaded after a box was
                            // picked under 7777. Before that the list is empty.
                            intent.putExtra("PackageList", dthBoxPackages);
                            startActivityForResult(intent, 5555);
                        }
                    }
                });
                ViewUtils.applyEffect(txtParameter);
            } else if (field.equals("date")) {
                txtParameter.setHint("Enter " + param.getParamName());
                txtParameter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog edits the date parameter of the row that was tapped.
                        ArrayList<ServiceParametersDetails> params = serviceParameters.getParamsList();
                        EditText dateField = null;
                        int pos = -1;
                        // The row is found by identity (==) with this parameter object rather than
                        // by name. Two parameters with equal fields therefore still map to their
                        // own rows, and the index picks the child at the same position in
                        // parametersLayout.
                        for (int i = 0; i < params.size(); i++) {
                            if (params.get(i) == param) {
                                pos = i;
                                break;
                            }
                        }

                        if (pos > -1) {
                            dateField = parametersLayout.getChildAt(pos).findViewById(R.id.txtParameter);
                        }

                        if (dateField != null) {
                            final Calendar calendar = Calendar.getInstance();
                            // An empty field opens the picker on today. Otherwise the text is
                            // parsed as dd/MM/yyyy, and a parse failure uses the date returned by
                            // FormUtils.fallbackDate. Calendar.MONTH is zero-based, which
                            // DatePickerDialog also expects, so the month passes through
                            // unchanged; DateSetListener writes the chosen date back into this
                            // field.
                            if (!InputHelper.inputEquals(dateField, "")) {
                                Date date = null;
                                try {
                                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dateField.getText().toString().trim());
                                } catch (ParseException e) {
                                    date = FormUtils.fallbackDate(e);
                                }
                                calendar.setTime(date);
                            }
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog pickerDialog = new DatePickerDialog(Service.this, new DateSetListener(dateField), year, month, day);
                            InputHelper.setMaxDateAndShow(pickerDialog.getDatePicker(), pickerDialog);
                        }
                    }
                });
            } else if (field.equals("hidden")) {
                // Hidden rows still exist in parametersLayout, which keeps the indexes aligned.
                // They are validated when required and sent with their values like any other row,
                // and are left out only of the success summary.
                txtParameter.setHint("Enter " + param.getParamName());
                view.setVisibility(View.GONE);
            } else {
                txtParameter.setHint("Enter " + param.getParamName());
            }

            // Only parameters flagged operator_check get the lookup watcher. Typing a valid number
            // into one of them can switch the operator and rebuild the form.
            if (param.getOperator_check().equals("1")) {
                txtParameter.addTextChangedListener(numberWatcher);
            }

            // An amount that is not editable is disabled and hidden. The 8888 and 5555 results and
            // the Number/Amount intent extras make the row visible again once they fill it, while
            // bill services get the amount from the bill-fetch flow instead.
            if (param.getBackendName().equals("amount")) {
                if (serviceParameters.getAmount_editable().equals("0")) {
                    txtParameter.setEnabled(false);
                    view.setVisibility(View.GONE);
                }
            }

            // Only for service ids 1 and 2, the number row gets a contacts icon at its right end,
            // and tapping that icon opens the contact picker.
            if (serviceParameters.getService_id().equals(String.valueOf(1)) || serviceParameters.getService_id().equals(String.valueOf(2))) {
                if (param.getBackendName().equals("number")) {
                    txtParameter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_contacts_24, 0);

                    txtParameter.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Index 2 of getCompoundDrawables is the right drawable, in the
                                // order left, top, right, bottom. A release whose screen x is at
                                // least the field's right edge minus the icon width counts as a
                                // tap on the icon; for example, with a right edge of 1000 and an
                                // icon 48 wide, that means 952 or more. That touch is consumed,
                                // while other touches return false so normal editing continues.
                                int DRAWABLE_RIGHT = 2;

                                // Touch on the contacts icon at the right edge
                                if (event.getRawX() >= (txtParameter.getRight() - txtParameter.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                                    // Without READ_CONTACTS the picker waits for the permission
                                    // reply under code 6571. onRequestPermissionsResult opens it
                                    // on grant and shows a toast on denial.
                                    if (ContextCompat.checkSelfPermission(Service.this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                                            ActivityCompat.requestPermissions(Service.this, new String[]{android.Manifest.permission.READ_CONTACTS}, 6571);
                                        } else {
                                            ActivityCompat.requestPermissions(Service.this, new String[]{android.Manifest.permission.READ_CONTACTS}, 6571);
                                        }
                                    } else {
                                        pickContact();
                                    }
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            }

            parametersLayout.addView(view);
        }

        // The wallet balance panel appears only when the operator has at least one parameter row.
        if (parametersLayout.getChildCount() > 0) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
        }

        // The plan button needs an operator and a circle. Its result comes back under 5477 and
        // fills the amount row and the plan text.
        if (serviceParameters.getHas_plan().equals("1")) {
            View view = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
            TextView button = view.findViewById(R.id.button);

            button.setText(R.string.view_plan);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The circle comes from the extra_parameter 1 row's hidden id and its label.
                    // Without such a row, the preset id "13" and an empty name are used. An id of
                    // "" or "0" stops the tap with a toast.
                    String operatorCircle = "";
                    String operatorCircleId = "13";
                    int pos = findExtraParameterIndex("1");
                    if (pos > -1) {
                        View child = parametersLayout.getChildAt(pos);
                        TextView tvOperatorCircleId = child.findViewById(R.id.tvParameterID);
                        EditText txtOperatorCircle = child.findViewById(R.id.txtParameter);

                        operatorCircleId = InputHelper.getTrimmedText(tvOperatorCircleId);
                        operatorCircle = FormUtils.readText(txtOperatorCircle);
                    }

                    if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
                        AppHelper.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                    } else if (operatorCircleId.equals("") || operatorCircleId.equals("0")) {
                        AppHelper.showToast(Service.this, getResources().getString(R.string.please_select_circle));
                    } else {
                        Intent intent = new Intent(Service.this, MobilePlansActivity.class);
                        FormUtils.putTextExtra(operatorIdText, intent, "OperatorID");
                        intent.putExtra("Operator", operatorInput.getText().toString().trim());
                        intent.putExtra("CircleID", operatorCircleId);
                        intent.putExtra("Circle", operatorCircle);

                        // The operator icon is looked up by the current operator id and sent as
                        // bytes, so the plan screen can show it without downloading it again.
                        intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString())));
                        intent.putExtra("IsDynamicService", true);
                        startActivityForResult(intent, 5477);
                    }
                }
            });
            ViewUtils.applyEffect(button);

            // Width 0 with a column weight of 1 makes every button share the grid width equally;
            // for example, three buttons each take a third. Each button below is set up the same
            // way.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;

            buttonGrid.addView(view, params);
        }

        // The R Offer button needs an operator and a number row holding exactly ten characters in
        // phone format. If the operator has no number row, the tap does nothing at all.
        if (serviceParameters.getHas_roffer().equals("1")) {
            View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
            TextView button = view.findViewById(R.id.button);

            button.setText("R Offer");

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = findParameterIndex("number");
                    EditText txtParameter = null;
                    if (pos > -1) {
                        View c = parametersLayout.getChildAt(pos);
                        txtParameter = c.findViewById(R.id.txtParameter);
                    }

                    if (txtParameter != null) {
                        if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
                            AppHelper.showToast(Service.this, getResources().getString(R.string.please_select_operator));
                        } else {
                            if (InputHelper.inputEquals(txtParameter, "")) {
                                txtParameter.setError(getResources().getString(R.string.please_enter_mobile_number));
                                txtParameter.requestFocus();
                            } else if (FormUtils.getLength(txtParameter) != 10 || !FormUtils.isPhoneFormat(txtParameter)) {
                                txtParameter.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                txtParameter.requestFocus();
                            } else {
                                Intent intent = new Intent(Service.this, PlansActivity.class);
                                InputHelper.putTrimmedExtra(txtParameter, intent, "MobileNumber");
                                FormUtils.putTextExtra(operatorIdText, intent, "OperatorID");
                                InputHelper.putTrimmedExtra(operatorInput, intent, "Operator");
                                intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString())));
                                intent.putExtra("IsDynamicService", true);
                                startActivityForResult(intent, 5477);
                            }
                        }
                    }
                }
            });
            ViewUtils.applyEffect(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;

            buttonGrid.addView(view, params);
        }

        // Service id 4 gets the customer-info label, and every other service gets the view-bill
        // label. Validation here passes false so the amount is not required, because the amount is
        // expected from the bill.
        if (serviceParameters.getHas_bill().equals("1")) {
            View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_2, null);
            TextView button = view.findViewById(R.id.button);

            if (serviceParameters.getService_id().equals(String.valueOf(4))) {
                button.setText(R.string.customer_info);
            } else {
                button.setText(R.string.view_bill);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation

                    if (validateInputs(false)) {
                        try {
                            // Values are written into serviceParameters first, because the loop
                            // below reads each parameter's value from there and the confirm screen
                            // later receives the same object.
                            saveParameterValues();

                            HashMap<String, String> params = new HashMap<>();
                            params.put("service_type", AppHelper.encryptString(serviceId));
                            params.put("operator_id", AppHelper.encryptString(operatorIdText.getText().toString().trim()));
                            ArrayList<ServiceParametersDetails> serviceParamsList = serviceParameters.getParamsList();
                            for (int i = 0; i < serviceParamsList.size(); i++) {
                                ServiceParametersDetails d = serviceParamsList.get(i);
                                // Amount is never sent for a bill fetch. Select rows send only the
                                // key part of their stored {"key","value"} JSON. Date rows are
                                // reformatted by UnitFormatter.formatDateValue according to the
                                // parameter's bill_fetch setting, and all other rows are sent as
                                // typed.
                                if (!d.getBackendName().equals("amount")) {
                                    if (d.getField().equals("select")) {
                                        JSONObject jsonObject = new JSONObject(d.getValue());
                                        params.put(d.getBackendName(), AppHelper.encryptString(jsonObject.getString("key")));
                                    } else if (d.getField().equals("date")) {
                                        String date = UnitFormatter.formatDateValue(d.getBill_fetch(), d.getValue());
                                        params.put(d.getBackendName(), AppHelper.encryptString(date));
                                    } else {
                                        params.put(d.getBackendName(), AppHelper.encryptString(d.getValue()));
                                    }
                                }
                            }

                            requestState = stateBillFetch;
                            new ApiRequest(Service.this, Service.this, ApiUrls.BILL_FETCH, params, Service.this, true).execute();
                        } catch (Exception e) {
                            // Any failure while building the request, such as a select value that
                            // is not valid JSON, is printed, and no request is sent.
                            e.printStackTrace();
                        }
                    }
                }
            });

            ViewUtils.applyEffect(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;

            buttonGrid.addView(view, params);
        }

        // services is an optional JSON object of flags, and each known key equal to "1" adds a
        // button. A parse failure skips every button in this block. heavyRefresh opens a screen
        // with the service id. mobileToDTHID opens a screen whose result comes back under 6666
        // with the operator and customer number.
        if (!serviceParameters.getServices().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(serviceParameters.getServices());

                if (jsonObject.has("heavyRefresh")) {
                    if (jsonObject.getString("heavyRefresh").equals("1")) {
                        View view = LayoutInflater.from(this).inflate(R.layout.service_button_view, null);
                        TextView button = view.findViewById(R.id.button);

                        button.setText(R.string.heavy_refresh);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Service.this, HeavyRefresh.class);
                                intent.putExtra("service_id", serviceId);
                                startActivity(intent);
                            }
                        });

                        ViewUtils.applyEffect(button);

                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        params.width = 0;

                        buttonGrid.addView(view, params);
                    }
                }

                if (jsonObject.has("mobileToDTHID")) {
                    if (jsonObject.getString("mobileToDTHID").equals("1")) {
                        View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_1, null);
                        TextView button = view.findViewById(R.id.button);

                        button.setText(R.string.mobile_number_to_dth_id);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Service.this, MobileToDTHID.class);
                                intent.putExtra("service_id", serviceId);
                                intent.putExtra("IsDynamicService", true);
                                startActivityForResult(intent, 6666);
                            }
                        });

                        ViewUtils.applyEffect(button);

                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                        params.width = 0;

                        buttonGrid.addView(view, params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The plan-sheet button appears when plan_sheet is neither empty nor the text "null", and
        // it passes that value as PlanImage.
        if (!serviceParameters.getPlan_sheet().equals("") && !serviceParameters.getPlan_sheet().equals("null")) {
            View view = LayoutInflater.from(this).inflate(R.layout.service_button_view_3, null);
            TextView button = view.findViewById(R.id.button);

            button.setText(R.string.plan_sheet);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Service.this, DTHPlanImage.class);
                    intent.putExtra("PlanImage", serviceParameters.getPlan_sheet());
                    startActivity(intent);
                }
            });
            ViewUtils.applyEffect(button);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.width = 0;

            buttonGrid.addView(view, params);
        }

        // The button grid stays hidden, as fetchServiceDetails left it, unless at least one helper
        // button was added.
        if (buttonGrid.getChildCount() > 0) {
            buttonGrid.setVisibility(View.VISIBLE);
        }

        // Restore values entered before the parameter views were rebuilt
        try {
            // Each saved entry is matched to the first current parameter with the same backend
            // name, and entries with no match are dropped. Any exception, such as a saved select
            // value that is not JSON, ends the whole restore with earlier rows already filled.
            for (int n = 0; n < savedParams.size(); n++) {
                ServiceParametersDetails d = savedParams.get(n);

                ArrayList<ServiceParametersDetails> serviceParamsList = serviceParameters.getParamsList();
                for (int i = 0; i < serviceParamsList.size(); i++) {
                    ServiceParametersDetails a = serviceParamsList.get(i);
                    if (!d.getBackendName().equals(a.getBackendName())) {
                        continue;
                    }

                    View child = parametersLayout.getChildAt(i);
                    EditText txtParameter = child.findViewById(R.id.txtParameter);

                    // The lookup watcher is detached while the number is written back. A lookup
                    // reply saves values and rebuilds the rows, which would restore the number and
                    // start another lookup in a loop. It is re-attached only when the new
                    // parameter asks for operator_check, so it ends up attached exactly once.
                    if (a.getBackendName().equals("number")) {
                        txtParameter.removeTextChangedListener(numberWatcher);
                    }

                    String value = d.getValue();
                    // Select values are stored as JSON. The key goes back into the hidden id view
                    // and the value becomes the visible label.
                    if (a.getField().equals("select")) {
                        TextView tvParameterID = child.findViewById(R.id.tvParameterID);
                        JSONObject jsonObject = new JSONObject(value);

                        tvParameterID.setText(jsonObject.getString("key"));
                        value = jsonObject.getString("value");
                    }
                    txtParameter.setText(value);

                    if (a.getBackendName().equals("number")) {
                        if (a.getOperator_check().equals("1")) {
                            txtParameter.addTextChangedListener(numberWatcher);
                        }
                    }

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Location is requested only after the rows exist, because the fix is written into the
        // latitude and longitude rows found by index.
        if (needsLocation) {
            requestLocationPermission();
        }

        Intent intent = getIntent();
        // When the screen is opened with both Number and Amount extras, the extra_parameter 3 row
        // and the amount row are filled and locked. The amount row is shown even if
        // amount_editable hid it. This runs on every rebuild, so the values are applied again
        // after an operator change.
        if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            String number = intent.getStringExtra("Number"), amount = intent.getStringExtra("Amount");
            try {
                int pos = findExtraParameterIndex("3");
                if (pos > -1) {
                    View c = parametersLayout.getChildAt(pos);
                    EditText txtParameter = c.findViewById(R.id.txtParameter);
                    TextView tvParameterID = c.findViewById(R.id.tvParameterID);
                    tvParameterID.setText(number);
                    txtParameter.setText(number);
                    txtParameter.setEnabled(false);
                }

                pos = findParameterIndex("amount");
                if (pos > -1) {
                    View c = parametersLayout.getChildAt(pos);
                    EditText txtParameter = c.findViewById(R.id.txtParameter);
                    txtParameter.setText(amount);
                    c.setVisibility(View.VISIBLE);
                    txtParameter.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the operator first, then each required parameter in list order, and stops at the
     * first failure with a toast or a field error. Optional parameters are never checked. With
     * checkAmount false, as in bill fetch, the amount is skipped. With true, as in proceed, the
     * amount must parse above zero: "abc" and "0" fail, while "0.5" passes.
     */
    public final Boolean validateInputs(Boolean checkAmount) {
        Boolean isValid = true;
        if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
            isValid = false;
        } else {
            ArrayList<ServiceParametersDetails> serviceParamsList = serviceParameters.getParamsList();
            for (int i = 0; i < serviceParamsList.size(); i++) {
                ServiceParametersDetails d = serviceParamsList.get(i);
                if (d.getRequired().equals("1")) {
                    // The row is taken by the same index as the parameter, which relies on
                    // buildParameterViews having added exactly one row per parameter.
                    View c = parametersLayout.getChildAt(i);
                    if (d.getField().equals("select")) {
                        TextView tvParameterID = c.findViewById(R.id.tvParameterID);
                        // A select counts as chosen only when its hidden id is neither empty nor
                        // "0". Lookup failures set the id to "0" on purpose so the circle must be
                        // chosen again.
                        if (InputHelper.textEquals(tvParameterID, "") || InputHelper.textEquals(tvParameterID, "0")) {
                            AppHelper.showToast(this, "Please select " + d.getParamName() + ".");
                            isValid = false;
                            break;
                        }
                    } else {
                        EditText txtParameter;
                        if (d.getField().equals("date")) {
                            txtParameter = c.findViewById(R.id.txtParameter);

                            if (InputHelper.inputEquals(txtParameter, "")) {
                                AppHelper.showToast(this, "Please enter " + d.getParamName() + ".");
                                isValid = false;
                                break;
                            }
                        } else {
                            if (d.getBackendName().equals("amount")) {
                                txtParameter = c.findViewById(R.id.txtParameter);
                                // A blank or non-numeric amount falls back to 0.0, so it fails the
                                // positive check instead of throwing.
                                Double amount = 0.0;
                                try {
                                    amount = Double.parseDouble(txtParameter.getText().toString().trim());
                                } catch (Exception e) {
                                }
                                if (checkAmount) {
                                    if (amount.compareTo(0.0) <= 0) {
                                        isValid = false;
                                        txtParameter.setError("Please enter " + d.getParamName() + ".");
                                        txtParameter.requestFocus();
                                        break;
                                    }
                                }
                            } else {
                                txtParameter = c.findViewById(R.id.txtParameter);
                                if (InputHelper.inputEquals(txtParameter, "")) {
                                    isValid = false;
                                    txtParameter.setError("Please enter " + d.getParamName() + ".");
                                    txtParameter.requestFocus();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Without fine-location permission, this asks under code 101, and the answer arrives in
     * onRequestPermissionsResult. With the permission already granted, it goes straight to
     * fetchCurrentLocation.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(Service.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                ActivityCompat.requestPermissions(Service.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        } else {
            fetchCurrentLocation();
        }
    }

    /**
     * Checks that device settings allow a high-accuracy request, then starts updates, and the
     * first result ends them. Settings that need user action show the system prompt under code
     * 100. Its result either retries this method or shows the location-required dialog.
     */
    public final void fetchCurrentLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed as soon as a result arrives, so this request serves a single
                // fix. The success and failure listeners are only given the activity and do not
                // affect the coordinates written below.
                locationClient.removeLocationUpdates(locationCallback).addOnSuccessListener(Service.this, new LocationUpdatesRemovedListener()).addOnFailureListener(Service.this, new UpdatesRemovedFailureListener());

                if (location == null) {
                    AppHelper.showToast(Service.this, getResources().getString(R.string.unable_to_fetch_location));
                } else {
                    // The coordinates are written as Double.toString text into the latitude and
                    // longitude rows when those rows exist. A null last location only shows a
                    // toast and leaves both rows as they were.
                    Double longitude = location.getLongitude(), latitude = location.getLatitude();
                    int pos = findParameterIndex("latitude");
                    if (pos > -1) {
                        View child = parametersLayout.getChildAt(pos);
                        EditText txtParameter = child.findViewById(R.id.txtParameter);
                        txtParameter.setText(latitude.toString());
                    }

                    pos = findParameterIndex("longitude");
                    if (pos > -1) {
                        View child = parametersLayout.getChildAt(pos);
                        EditText txtParameter = child.findViewById(R.id.txtParameter);
                        txtParameter.setText(longitude.toString());
                    }
                }
            }
        };

        LocationRequest requestLocation = LocationRequest.create();
        // The interval is 10 000 ms, with 5 000 ms as the fastest. These values matter only for
        // the settings check and the first fix, since updates stop after one result.
        requestLocation.setInterval(10000);
        requestLocation.setFastestInterval(5000);
        requestLocation.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(requestLocation);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();
        Task<LocationSettingsResponse> checkSettings = client.checkLocationSettings(locationSettingsRequest);

        checkSettings.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Looper.myLooper() is the looper of the thread running this listener. For a
                // listener tied to the activity that is the main thread, so the location callback
                // can update views directly.
                locationClient.requestLocationUpdates(requestLocation, locationCallback, Looper.myLooper());
            }
        });

        checkSettings.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only the two settings status codes are handled. Any other status leaves the
                // location rows empty without a message.
                switch (((ApiException) e).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(Service.this, 100);
                        } catch (IntentSender.SendIntentException ex) {
                            AppHelper.showToast(Service.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppHelper.showToast(Service.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Builds the payment-option dialog from the add-money options reply. Any required key missing
     * from data throws JSONException, which is caught, so no dialog appears at all. Several values
     * accept two key names, chosen with has(); for example, the debit flag is read from
     * pgw_debit_card when present and otherwise from pgw_card.
     */
    public final void showAddMoneyDialog(String data) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Service.this);
            JSONObject response = new JSONObject(data);

            Boolean isActiveUPI = response.getString("upi").equals("1");
            Boolean isActiveUPIApps = response.getString("upi_apps").equals("1");
            Boolean isActivePGWStatus = response.getString("pgw_status").equals("1");
            Boolean isActivePGNetBanking = response.getString("pgw_netbanking").equals("1");
            Boolean isActivePGUPI = response.getString("pgw_upi").equals("1");
            Boolean isActivePGDebit = response.getString(response.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean isActivePGCredit = response.getString("pgw_credit_card").equals("1");
            Boolean isActivePGWallet = response.getString("pgw_wallet").equals("1");
            String upiMsg = response.getString("upi_msg");
            String upiAppMsg = response.getString("upi_app_msg");
            String pgwMsg = response.getString("pgw_msg");
            String pgUPIMsg = response.getString(response.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String pgCCMsg = response.getString(response.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            // The debit-card message falls back to the general gateway message when pg_dc_message
            // is absent.
            String pgDCMsg = response.has("pg_dc_message") ? response.getString("pg_dc_message") : pgwMsg;
            String pgNBMsg = response.getString(response.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String pgWalletMsg = response.getString(response.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");

            // The VPA flag, its message and the VPA address are optional. They default to off, ""
            // and "", which leaves the VPA row hidden.
            Boolean isActiveVPA = false;
            if (response.has("cashfree_vpa")) {
                isActiveVPA = response.getString("cashfree_vpa").equals("1");
            }

            String cashfreeVPAMsg = "";
            if (response.has("cashfree_vpa_msg")) {
                cashfreeVPAMsg = response.getString("cashfree_vpa_msg");
            }

            String vpa = "";
            if (response.has("vpa")) {
                vpa = response.getString("vpa");
            }

            final String finalVPA = vpa;

            LayoutInflater inflater = LayoutInflater.from(Service.this);
            View view = inflater.inflate(R.layout.add_money_dialog_1, null);
            RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
            RoundRectView UPIAppsLayout = view.findViewById(R.id.upi_apps_layout);
            RoundRectView ICICILayout = view.findViewById(R.id.icici_layout);
            RoundRectView collectPayRequestLayout = view.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pgUPILayout = view.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCCLayout = view.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDCLayout = view.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNBLayout = view.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWalletLayout = view.findViewById(R.id.pg_wallet_layout);
            RoundRectView VPALayout = view.findViewById(R.id.vpa_layout);
            TextView tvUPIMsg = view.findViewById(R.id.tvUPIMsg);
            TextView tvBankMsg = view.findViewById(R.id.tvBankMsg);
            TextView tvUPIAppMsg = view.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = view.findViewById(R.id.tvICICIMsg);
            TextView tvPGUPIMsg = view.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = view.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = view.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = view.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = view.findViewById(R.id.tvPGWalletMsg);
            TextView tvVPAMsg = view.findViewById(R.id.tvVPAMsg);

            tvUPIMsg.setText(upiMsg);
            tvUPIAppMsg.setText(upiAppMsg);
            tvICICIMsg.setText("");
            tvPGUPIMsg.setText(pgUPIMsg);
            tvPGCCMsg.setText(pgCCMsg);
            tvPGDCMsg.setText(pgDCMsg);
            tvPGNBMsg.setText(pgNBMsg);
            tvPGWalletMsg.setText(pgWalletMsg);
            tvVPAMsg.setText(cashfreeVPAMsg);

            // The bank row's visibility is never changed here, so it keeps whatever the layout
            // sets. The ICICI and collect-pay rows are always hidden in this dialog.
            if (isActiveUPI) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (isActiveUPIApps) {
                UPIAppsLayout.setVisibility(View.VISIBLE);
            } else {
                UPIAppsLayout.setVisibility(View.GONE);
            }

            ICICILayout.setVisibility(View.GONE);
            collectPayRequestLayout.setVisibility(View.GONE);

            // A gateway method is shown only when the gateway switch pgw_status is "1" and its own
            // flag is "1". For example, pgw_status "0" hides all five methods even if their own
            // flags are "1".
            if (isActivePGWStatus) {
                if (isActivePGUPI) {
                    pgUPILayout.setVisibility(View.VISIBLE);
                } else {
                    pgUPILayout.setVisibility(View.GONE);
                }

                if (isActivePGCredit) {
                    if (isActivePGCredit) {
                        pgCCLayout.setVisibility(View.VISIBLE);
                    } else {
                        pgCCLayout.setVisibility(View.GONE);
                    }
                } else {
                    pgCCLayout.setVisibility(View.GONE);
                }

                if (isActivePGDebit) {
                    pgDCLayout.setVisibility(View.VISIBLE);
                } else {
                    pgDCLayout.setVisibility(View.GONE);
                }

                if (isActivePGNetBanking) {
                    pgNBLayout.setVisibility(View.VISIBLE);
                } else {
                    pgNBLayout.setVisibility(View.GONE);
                }

                if (isActivePGWallet) {
                    pgWalletLayout.setVisibility(View.VISIBLE);
                } else {
                    pgWalletLayout.setVisibility(View.GONE);
                }
            } else {
                pgUPILayout.setVisibility(View.GONE);
                pgCCLayout.setVisibility(View.GONE);
                pgDCLayout.setVisibility(View.GONE);
                pgNBLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            if (isActiveVPA) {
                VPALayout.setVisibility(View.VISIBLE);
            } else {
                VPALayout.setVisibility(View.GONE);
            }

            builder.setView(view);
            final AlertDialog dialog = builder.create();
            // A transparent window background makes only the inflated layout's own shapes visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Each option dismisses the dialog before starting its screen. The five gateway
            // options open the same screen, each with one boolean extra naming the method.
            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoney.class);
                    startActivity(intent);
                }
            });

            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, FundRequest.class);
                    startActivity(intent);
                }
            });

            UPIAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            ICICILayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(Service.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });

            collectPayRequestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });

            pgUPILayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pgCCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            VPALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfreeVPA.class);
                    // The VPA read from the reply is passed along, or "" when the reply had none.
                    intent.putExtra("vpa", finalVPA);
                    startActivity(intent);
                }
            });

            // The touch effect is applied to every row, including rows that are currently hidden.
            ViewUtils.applyEffect(upiLayout, bankLayout, UPIAppsLayout, ICICILayout, collectPayRequestLayout, pgUPILayout, pgCCLayout, pgDCLayout, pgNBLayout, pgWalletLayout, VPALayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This dialog cannot be cancelled by touch or Back; enable asks for permission again and cancel
     * closes it. show() is guarded because this can run after the activity has started to close.
     */
    public final void showLocationRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Service.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        // A null listener still closes the dialog, because AlertDialog buttons dismiss it by
        // default.
        builder.setNegativeButton(android.R.string.cancel, null);
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceResponse(String response, boolean hasError) {
        if (!hasError) {
            if (requestState.compareTo(stateServiceDetails) == 0) {
                // The reply "1" means no package is assigned and only shows a toast. The
                // OperatorID/OperatorName extras below are still applied afterward.
                if (response.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    operators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("operator_id");
                            String name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");

                            Operator operator = new Operator(id, name, image_name, null);
                            operators.add(operator);

                            // Each operator starts with a null bitmap and gets its own download
                            // task. When the download finishes, the task swaps in a copy that
                            // carries the icon.
                            new OperatorImageTask().execute(operator);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = getIntent();
                // When the screen is opened with both operator extras, that operator is
                // preselected and its parameters are fetched at once. This happens only after the
                // operator list has arrived, so icons can be looked up.
                if (intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName")) {
                    operatorIdText.setText(intent.getStringExtra("OperatorID"));
                    operatorInput.setText(intent.getStringExtra("OperatorName"));
                    fetchServiceDetails();
                }
            } else if (requestState.compareTo(stateServiceInfo) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String operatorId = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String operatorCode = jsonObject.getString("operator_code");
                    String serviceId = jsonObject.getString("service_id");
                    String icon = jsonObject.getString("icon");
                    String hasPlan = jsonObject.getString("has_plan");
                    String hasROffer = jsonObject.getString("has_roffer");
                    String hasPromo = jsonObject.getString("has_promo");
                    String hasBill = jsonObject.getString("has_bill");
                    String status = jsonObject.getString("status");
                    String parameters = jsonObject.getString("parameters");
                    String services = jsonObject.getString("services");
                    String amountEditable = jsonObject.getString("amount_editable");

                    // plan_sheet, operator_remark and amount_remark are optional and default to
                    // "", which buildParameterViews and the remark check treat like "null".
                    String plansheet = "";
                    if (jsonObject.has("plan_sheet")) {
                        plansheet = jsonObject.getString("plan_sheet");
                    }

                    String operatorRemark = "";
                    if (jsonObject.has("operator_remark")) {
                        operatorRemark = jsonObject.getString("operator_remark");
                    }

                    String amountRemark = "";
                    if (jsonObject.has("amount_remark")) {
                        amountRemark = jsonObject.getString("amount_remark");
                    }

                    ArrayList<ServiceParametersDetails> paramsList = new ArrayList<>();
                    JSONArray jsonParams = new JSONArray(parameters);

                    for (int i = 0; i < jsonParams.length(); i++) {
                        JSONObject param = jsonParams.getJSONObject(i);
                        String paramName = param.getString("paramName");
                        String backendName = param.getString("backendName");
                        String field = param.getString("field");
                        String required = param.getString("required");

                        // Optional per-parameter keys default to "0" for flags that are compared
                        // with "1", and to "" for bill_fetch, bill_pay and capital. A parameter
                        // without these keys therefore behaves as plain, non-numeric, unchecked
                        // text with no length limit.
                        String maxLength = "0";
                        if (param.has("maxlength")) {
                            maxLength = param.getString("maxlength");
                        }

                        String isNumber = "0";
                        if (param.has("is_number")) {
                            isNumber = param.getString("is_number");
                        }

                        String extraParameter = "0";
                        if (param.has("extra_parameter")) {
                            extraParameter = param.getString("extra_parameter");
                        }

                        String operatorCheck = "0";
                        if (param.has("operator_check")) {
                            operatorCheck = param.getString("operator_check");
                        }

                        String billFetch = "";
                        if (param.has("bill_fetch")) {
                            billFetch = param.getString("bill_fetch");
                        }

                        String billPay = "";
                        if (param.has("bill_pay")) {
                            billPay = param.getString("bill_pay");
                        }

                        String capital = "";
                        if (param.has("capital")) {
                            capital = param.getString("capital");
                        }

                        ServiceParametersDetails parametersDetails = new ServiceParametersDetails(paramName, backendName, field, required, maxLength, isNumber, extraParameter, operatorCheck, billFetch, billPay, capital);
                        paramsList.add(parametersDetails);
                    }

                    serviceParameters = new ServiceParameters(operatorId, operatorName, operatorCode, serviceId, icon, hasPlan, hasROffer, hasPromo, hasBill, status, paramsList, services, amountEditable, plansheet, operatorRemark, amountRemark);
                    // When the operator has a bill and a fixed amount, the proceed button is
                    // hidden. The bill button then leads to the confirm screen with the fetched
                    // bill instead.
                    if (hasBill.equals("1") && serviceParameters.getAmount_editable().equals("0")) {
                        proceedButton.setVisibility(View.GONE);
                    } else {
                        proceedButton.setVisibility(View.VISIBLE);
                    }

                    // Rows are built only after serviceParameters is replaced, because
                    // buildParameterViews reads every setting from it. The containers were already
                    // emptied by fetchServiceDetails.
                    buildParameterViews();

                    if (!serviceParameters.getOperator_remark().equals("") && !serviceParameters.getOperator_remark().equals("null")) {
                        operatorRemarkText.setText(serviceParameters.getOperator_remark());
                        operatorRemarkText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateLookupNumber) == 0) {
                // NOT_FOUND and "1" both clear the circle row to id "0" and an empty label.
                // Validation then reports the circle as not selected.
                if (response.equals(ResponseStatus.NOT_FOUND.toString())) {
                    AppHelper.showToast(Service.this, getResources().getString(R.string.record_not_found));
                    try {
                        int pos = findExtraParameterIndex("1");
                        if (pos > -1) {
                            View c = parametersLayout.getChildAt(pos);
                            EditText txtParameter = c.findViewById(R.id.txtParameter);
                            TextView tvParameterID = c.findViewById(R.id.tvParameterID);
                            tvParameterID.setText("0");
                            txtParameter.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.equals("1")) {
                    AppHelper.showToast(Service.this, getResources().getString(R.string.unable_to_fetch_operator));
                    try {
                        int pos = findExtraParameterIndex("1");
                        if (pos > -1) {
                            View c = parametersLayout.getChildAt(pos);
                            EditText txtParameter = c.findViewById(R.id.txtParameter);
                            TextView tvParameterID = c.findViewById(R.id.tvParameterID);
                            tvParameterID.setText("0");
                            txtParameter.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String operatorId = jsonObject.getString("operator_id"), operatorName = jsonObject.getString("operator_name");
                        String circleId = jsonObject.getString("circle_id"), circleName = jsonObject.getString("circle_name");

                        // The operator fields and circle row are filled before the values are
                        // saved. fetchServiceDetails then clears the rows, and the rebuild
                        // restores the typed number and the new circle by backend name.
                        operatorIdText.setText(operatorId);
                        operatorInput.setText(operatorName);

                        try {
                            int pos = findExtraParameterIndex("1");
                            if (pos > -1) {
                                View c = parametersLayout.getChildAt(pos);
                                EditText txtParameter = c.findViewById(R.id.txtParameter);
                                TextView tvParameterID = c.findViewById(R.id.tvParameterID);
                                tvParameterID.setText(circleId);
                                txtParameter.setText(circleName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        saveParameterValuesQuietly();
                        fetchServiceDetails();
                    } catch (JSONException e) {
                        // A malformed lookup reply also resets the circle row, so a stale circle
                        // is not kept for what may be a different operator.
                        e.printStackTrace();
                        try {
                            int pos = findExtraParameterIndex("1");
                            if (pos > -1) {
                                View c = parametersLayout.getChildAt(pos);
                                EditText txtParameter = c.findViewById(R.id.txtParameter);
                                TextView tvParameterID = c.findViewById(R.id.tvParameterID);
                                tvParameterID.setText("0");
                                txtParameter.setText("");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else if (requestState.compareTo(stateBillFetch) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Status "1" opens the confirm screen with the bill JSON under request code
                    // 2001. Any other status shows the server's message.
                    if (status.equals("1")) {
                        JSONObject billParameters = jsonObject.getJSONObject("bill");

                        Intent intent = new Intent(Service.this, ServiceConfirm.class);
                        intent.putExtra("service_id", serviceId);
                        intent.putExtra("service_name", getSupportActionBar().getTitle().toString());
                        intent.putExtra("operator_id", operatorIdText.getText().toString().trim());
                        intent.putExtra("operator_name", operatorInput.getText().toString().trim());
                        intent.putExtra("operator_image", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString())));
                        intent.putExtra("service_parameters", serviceParameters);
                        // The plan description is added only for operators with plans or R offers
                        // and only when one was picked. An empty plan text adds nothing.
                        if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                            String plan = planText.getText().toString().trim();
                            if (!plan.equals("")) {
                                intent.putExtra("plan", plan);
                            }
                        }
                        intent.putExtra("bill", billParameters.toString());
                        startActivityForResult(intent, 2001);
                    } else {
                        String message = jsonObject.getString("message");
                        AppHelper.showToast(Service.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(stateAddMoney) == 0) {
                showAddMoneyDialog(response);
            } else if (requestState.compareTo(stateBoxPackages) == 0) {
                // Each reply creates a new list, so packages from an earlier box are not mixed
                // with the current one.
                dthBoxPackages = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String package_name = jsonObject.getString("package_name");
                        String amount = jsonObject.getString("amount");
                        String description = jsonObject.getString("description");
                        String key = jsonObject.getString("package_key");

                        DTHBoxPackage d = new DTHBoxPackage(package_name, description, amount, key);
                        dthBoxPackages.add(d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9876 is the operator picker. The new operator triggers a reload, and values saved by
        // openOperatorSelection are restored into rows with matching backend names.
        if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorId = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    operatorIdText.setText(operatorId);
                    operatorInput.setText(operatorName);

                    fetchServiceDetails();
                }
            }
        } else if (requestCode == 1654) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 1654 is the circle picker. Its id goes into the hidden view that validation
                    // and bill fetch read, and its name becomes the visible label.
                    String circleId = data.getStringExtra("CircleID");
                    String circleName = data.getStringExtra("CircleName");

                    try {
                        int pos = findExtraParameterIndex("1");
                        if (pos > -1) {
                            View child = parametersLayout.getChildAt(pos);
                            EditText txtParameter = child.findViewById(R.id.txtParameter);
                            TextView tvParameterID = child.findViewById(R.id.tvParameterID);
                            tvParameterID.setText(circleId);
                            txtParameter.setText(circleName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 5477) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String amount = data.getStringExtra("Amount"), description = data.getStringExtra("Description");

                    try {
                        // 5477 is the plan and R Offer screens. The plan text is filled and shown
                        // only when the operator has an amount row.
                        int pos = findParameterIndex("amount");
                        if (pos > -1) {
                            View c = parametersLayout.getChildAt(pos);
                            EditText txtParameter = c.findViewById(R.id.txtParameter);
                            txtParameter.setText(amount);
                            planText.setText(description);
                            planText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response"), amount = data.getStringExtra("Amount");
                    // Only a SUCCESS response shows the summary dialog. Any other response text
                    // does nothing here.
                    if (response.equals(ResponseStatus.SUCCESS.toString())) {
                        String title = getResources().getString(R.string.payment_request_submitted);
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Service.this);
                            builder.setCancelable(false);
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View dialogView = inflater.inflate(R.layout.dialog_view, null);
                            TextView tvTitle = dialogView.findViewById(R.id.tvTitle), tvNumber = dialogView.findViewById(R.id.tvNumber), tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle), tvAmount = dialogView.findViewById(R.id.tvAmount);
                            ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                            Button btnOk = dialogView.findViewById(R.id.btnOk);

                            tvTitle.setText(title);
                            ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString()));

                            ArrayList<ServiceParametersDetails> serviceParamsList = serviceParameters.getParamsList();

                            // Non-amount, non-hidden values are joined with newlines, and select
                            // rows contribute their label. For example, a number row "A" and a
                            // circle stored as {"key":"5","value":"B"} give "A\nB". This relies on
                            // a save method having stored the values before the confirm screen
                            // opened.
                            String numbers = "";
                            for (int i = 0; i < serviceParamsList.size(); i++) {
                                ServiceParametersDetails d = serviceParamsList.get(i);
                                if (!d.getBackendName().equals("amount") && !d.getField().equals("hidden")) {
                                    if (!numbers.equals("")) {
                                        numbers += "\n";
                                    }
                                    if (d.getField().equals("select")) {
                                        JSONObject jsonObject = new JSONObject(d.getValue());
                                        numbers += jsonObject.getString("value");
                                    } else {
                                        numbers += d.getValue();
                                    }
                                }
                            }

                            tvNumber.setText(numbers);
                            tvOperatorCircle.setText(operatorInput.getText().toString());
                            // The amount from the confirm screen is shown prefixed with the rupee
                            // string resource.
                            tvAmount.setText(getResources().getString(R.string.rupee) + amount);

                            builder.setView(dialogView);
                            final AlertDialog dialog = builder.create();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();

                            btnOk.setOnClickListener(new ResponseDialogListener(Service.this, dialog));
                            ViewUtils.applyEffect(btnOk);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 9999 is the billing-unit picker, which returns only an id, so the same text
                    // serves as both the hidden id and the label.
                    String unitId = data.getStringExtra("UnitID");
                    try {
                        int pos = findExtraParameterIndex("2");
                        if (pos > -1) {
                            View child = parametersLayout.getChildAt(pos);
                            EditText txtParameter = child.findViewById(R.id.txtParameter);
                            TextView tvParameterID = child.findViewById(R.id.tvParameterID);
                            tvParameterID.setText(unitId);
                            txtParameter.setText(unitId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 6666) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 6666 is the mobile-to-DTH lookup. It sets the operator and the customer
                    // number, then saves and reloads so the number survives the rebuild.
                    String operatorId = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    operatorIdText.setText(operatorId);
                    operatorInput.setText(operatorName);

                    try {
                        int pos = findParameterIndex("number");
                        if (pos > -1) {
                            View child = parametersLayout.getChildAt(pos);
                            EditText txtParameter = child.findViewById(R.id.txtParameter);
                            String customerNumber = data.getStringExtra("CustomerNumber");
                            txtParameter.setText(customerNumber);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    saveParameterValuesQuietly();
                    fetchServiceDetails();
                }
            }
        } else if (requestCode == 8888) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 8888 is the VIP-number picker. The number fills the extra_parameter 3 row,
                    // and the value returned as Amount fills the amount row, which is made visible
                    // even when amount_editable hid it.
                    String vipno = data.getStringExtra("Number"), status = data.getStringExtra("Amount");

                    try {
                        int pos = findExtraParameterIndex("3");
                        if (pos > -1) {
                            View child = parametersLayout.getChildAt(pos);
                            EditText txtParameter = child.findViewById(R.id.txtParameter);
                            TextView tvParameterID = child.findViewById(R.id.tvParameterID);
                            tvParameterID.setText(vipno);
                            txtParameter.setText(vipno);
                        }

                        pos = findParameterIndex("amount");
                        if (pos > -1) {
                            View c = parametersLayout.getChildAt(pos);
                            EditText txtParameter = c.findViewById(R.id.txtParameter);
                            txtParameter.setText(status);
                            c.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 2002 passes its Response text to AppHelper.showRechargePopup with this
                    // activity in both callback positions.
                    String response = data.getStringExtra("Response");
                    AppHelper.showRechargePopup(response, Service.this, Service.this);
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri contactData = data.getData();
                    // The picked contact's URI is queried, and the first row's phone-number column
                    // is read. A null or empty cursor leaves the number row unchanged.
                    Cursor contactCursor = getContentResolver().query(contactData, null, null, null, null);
                    if (contactCursor != null && contactCursor.moveToFirst()) {
                        String mobileNumber = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        mobileNumber = PhoneNumberUtils.stripSeparators(mobileNumber);

                        // Strip the country code
                        if (mobileNumber.length() != 10) {
                            if (mobileNumber.startsWith("+91")) {
                                mobileNumber = mobileNumber.substring(3);
                            } else if (mobileNumber.startsWith("91")) {
                                mobileNumber = mobileNumber.substring(2);
                            }
                        }

                        int pos = findParameterIndex("number");
                        EditText txtParameter = null;
                        if (pos > -1) {
                            View c = parametersLayout.getChildAt(pos);
                            txtParameter = c.findViewById(R.id.txtParameter);
                        }

                        if (txtParameter != null) {
                            txtParameter.setText(mobileNumber);
                        }
                    }
                }
            }
        } else if (requestCode == 7777) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 7777 is the set-top-box picker. Its name fills both the label and the hidden
                    // id, and its BoxID starts the box-packages request whose reply refills
                    // dthBoxPackages.
                    String name = data.getStringExtra("Name"), key = data.getStringExtra("BoxID");
                    try {
                        int pos = findExtraParameterIndex("4");
                        if (pos > -1) {
                            View child = parametersLayout.getChildAt(pos);
                            EditText txtParameter = child.findViewById(R.id.txtParameter);
                            TextView tvParameterID = child.findViewById(R.id.tvParameterID);
                            tvParameterID.setText(name);
                            txtParameter.setText(name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    requestState = stateBoxPackages;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("box_id", AppHelper.encryptString(key));
                    new ApiRequest(this, this, ApiUrls.BOX_PACKAGES, params, this, true).execute();
                }
            }
        } else if (requestCode == 5555) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 5555 is the package picker. It fills the row with the package name, shows a
                    // remark such as "Key: k" followed by a newline and the description, and puts
                    // the package amount into the amount row, making it visible.
                    String name = data.getStringExtra("Name"), amount = data.getStringExtra("Amount"), key = data.getStringExtra("Key"), description = data.getStringExtra("Description");

                    try {
                        int pos = findExtraParameterIndex("5");
                        if (pos > -1) {
                            View child = parametersLayout.getChildAt(pos);
                            EditText txtParameter = child.findViewById(R.id.txtParameter);
                            TextView tvParameterID = child.findViewById(R.id.tvParameterID);
                            TextView tvParameterRemark = child.findViewById(R.id.tvParameterRemark);
                            tvParameterID.setText(name);
                            txtParameter.setText(name);

                            String remark = "Key: " + key + "\n" + description;
                            tvParameterRemark.setText(remark);
                            tvParameterRemark.setVisibility(View.VISIBLE);
                        }

                        pos = findParameterIndex("amount");
                        if (pos > -1) {
                            View c = parametersLayout.getChildAt(pos);
                            EditText txtParameter = c.findViewById(R.id.txtParameter);
                            txtParameter.setText(amount);
                            c.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 100) {
            // 100 is the result of the location-settings prompt. Acceptance retries
            // fetchCurrentLocation, a refusal shows the location-required dialog, and any other
            // code does nothing.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    fetchCurrentLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationRequiredDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the index of the first parameter with this backend name, or -1 when none exists.
     * Because rows are added in list order, the index is also the row's child position in
     * parametersLayout.
     */
    public final int findParameterIndex(String backendName) {
        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
        int pos = -1;
        for (int i = 0; i < paramsList.size(); i++) {
            ServiceParametersDetails d = paramsList.get(i);
            if (d.getBackendName().equals(backendName)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Works like findParameterIndex but matches the extra_parameter flag, which identifies the
     * picker-backed row of each kind (circle, billing unit, VIP number, box, package).
     */
    public final int findExtraParameterIndex(String extraParameter) {
        ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
        int pos = -1;
        for (int i = 0; i < paramsList.size(); i++) {
            ServiceParametersDetails d = paramsList.get(i);
            if (d.getExtra_parameter().equals(extraParameter)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Clears the form and requests the current operator's details, and the reply rebuilds
     * everything in the stateServiceInfo branch. Callers that want typed values kept must call
     * saveParameterValuesQuietly before this, because the rows are removed immediately.
     */
    public final void fetchServiceDetails() {
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planText.setVisibility(View.GONE);
        // Both containers must be emptied here because buildParameterViews only appends. Leftover
        // rows would shift every index used to pair parameters with rows.
        parametersLayout.removeAllViews();
        buttonGrid.removeAllViews();
        planText.setText("");

        requestState = stateServiceInfo;
        HashMap<String, String> params = new HashMap<>();
        params.put("operator_id", AppHelper.encryptString(operatorIdText.getText().toString().trim()));
        new ApiRequest(Service.this, Service.this, ApiUrls.OPERATOR_DETAILS, params, Service.this, true).execute();
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    /**
     * Saves the current values before the picker opens, so the rows rebuilt for the new operator
     * can restore them. On the first call, before any details have loaded, serviceParameters is
     * null; the save's exception is caught and nothing is stored. The picker's result returns
     * under 9876.
     */
    public final void openOperatorSelection() {
        saveParameterValuesQuietly();
        Intent intent = new Intent(this, SelectOperatorNew.class);
        intent.putExtra("OperatorList", operators);
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdText = findViewById(R.id.tvOperatorID);
        operatorInput = findViewById(R.id.txtOperator);
        walletBalanceLayout = findViewById(R.id.walletBalanceLayout);
        proceedButton = findViewById(R.id.btnProceed);
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        parametersLayout = findViewById(R.id.parametersLayout);
        buttonGrid = findViewById(R.id.glButton);
        planText = findViewById(R.id.tvPlan);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorLabel = findViewById(R.id.tvOperator);
        operatorRemarkText = findViewById(R.id.tvOperatorRemark);

        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planText.setVisibility(View.GONE);
        AppHelper.appendRequiredMark(operatorLabel);

        Intent intent = getIntent();
        // ServiceName is read as an int resource id, not as text. Both extras must be present for
        // either the service id or the title to be set.
        if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            serviceNameRes = intent.getIntExtra("ServiceName", -1);

            getSupportActionBar().setTitle(serviceNameRes);
        }

        // This first request runs under stateServiceDetails. Its reply fills operators and may
        // preselect an operator from intent extras.
        requestState = stateServiceDetails;
        HashMap<String, String> params = new HashMap<>();
        params.put("service_id", AppHelper.encryptString(serviceId));
        new ApiRequest(Service.this, Service.this, ApiUrls.SERVICE_OPERATORS, params, Service.this, true).execute();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelection();
            }
        });

        ViewUtils.applyEffect(proceedButton);

        HashMap<String, String> pm = new HashMap<>();
        pm.put("service_type", AppHelper.encryptString(serviceId));
        new OperatorListRequest(this, this, this, pm, 5).execute();
    }

    public void onProceedRechargeClick(View view) {
        // Unlike bill fetch, proceeding requires a positive amount. The confirm screen's answer
        // returns under 2001 and may show the success summary.
        if (validateInputs(true)) {
            try {
                Intent intent = new Intent(Service.this, ServiceConfirm.class);
                intent.putExtra("service_id", serviceId);
                intent.putExtra("service_name", getSupportActionBar().getTitle().toString());
                intent.putExtra("operator_id", operatorIdText.getText().toString().trim());
                intent.putExtra("operator_name", operatorInput.getText().toString().trim());
                intent.putExtra("operator_image", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString())));

                // Values are written into serviceParameters before it is attached, so the confirm
                // screen receives what was entered in each row.
                saveParameterValues();
                intent.putExtra("service_parameters", serviceParameters);
                if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = planText.getText().toString().trim();
                    if (!plan.equals("")) {
                        intent.putExtra("plan", plan);
                    }
                }

                startActivityForResult(intent, 2001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a picker limited to phone-number contacts, and the chosen contact returns under 1001.
     * When no app can handle the pick, a toast replaces the crash.
     */
    public final void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppHelper.showToast(Service.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 6571:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;

            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchCurrentLocation();
                } else {
                    showLocationRequiredDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Downloads one operator icon off the main thread and swaps it into the operators list. One
     * task is started per operator, so icons arrive independently and in any order.
     */
    public final class OperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = (Operator) objects[0];
            Bitmap image = null;
            // An empty image name skips the network and yields a null bitmap. Download or decode
            // errors are printed and also yield null.
            if (!operator.getImage_name().equals("")) {
                String path = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();

                URL url = null;
                try {
                    url = new URL(path);
                    // The stream is opened through FirebasePerfUrlConnection, which wraps the
                    // standard URL connection so the request is measured.
                    InputStream stream = FirebasePerfUrlConnection.openStream(url);
                    image = BitmapFactory.decodeStream(stream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return image;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);
            // The operator's position is looked up by id when the download finishes rather than
            // taken from when it started. The entry is then replaced by a new Operator that
            // carries the bitmap.
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            int pos = AppHelper.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(pos, op);
        }
    }

    @Override
    public final void onCirclesReceived(ArrayList<Circle> circles) {
        Intent intent = new Intent(Service.this, SelectCircle.class);
        intent.putExtra("CircleList", circles);
        intent.putExtra("IsDynamicService", true);
        startActivityForResult(intent, 1654);
    }

    @Override
    public final void onResume() {
        // Starts ApiResponseHandler with this activity as the callback on every resume, including
        // each return from a child screen.
        super.onResume();

        new ApiResponseHandler(Service.this, Service.this, this, false, 3).execute();
    }

    @Override
    public final void onMessage(String msg) {
        walletBalanceText.setText(msg);
    }

    public void onAddMoneyClick(View view) {
        // The options request takes no parameters. Its reply goes to showAddMoneyDialog through
        // the stateAddMoney branch.
        requestState = stateAddMoney;
        new ApiRequest(Service.this, Service.this, ApiUrls.ADD_MONEY_OPTIONS, new HashMap<String, String>(), Service.this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void showPaymentMenu(Boolean isActiveUPI, Boolean isActiveUPIApps, Boolean isActivePG, Boolean isActiveICICI, Boolean isActiveCollectPay, Boolean isActiveVPA, String upiMsg, String upiAppMsg, String vpaMsg, String iciciMsg, Boolean isActiveCashfreeStatus, String cashfreeMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Service.this);
        LayoutInflater inflater = LayoutInflater.from(Service.this);
        View view = inflater.inflate(R.layout.add_money_dialog, null);
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
        RoundRectView UPIAppsLayout = view.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = view.findViewById(R.id.payment_gateway_layout);
        RoundRectView ICICILayout = view.findViewById(R.id.icici_layout);
        RoundRectView collectPayRequestLayout = view.findViewById(R.id.collect_pay_request_layout);
        RoundRectView VPALayout = view.findViewById(R.id.vpa_layout);
        TextView tvUPIMsg = view.findViewById(R.id.tvUPIMsg);
        TextView tvBankMsg = view.findViewById(R.id.tvBankMsg);
        TextView tvUPIAppMsg = view.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = view.findViewById(R.id.tvICICIMsg);
        TextView tvVPAMsg = view.findViewById(R.id.tvVPAMsg);

        tvUPIMsg.setText(upiMsg);
        tvUPIAppMsg.setText(upiAppMsg);
        tvPaymentGatewayMsg.setText(cashfreeMsg);
        tvICICIMsg.setText(iciciMsg);
        tvVPAMsg.setText("");

        if (isActiveUPI) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (isActiveUPIApps) {
            UPIAppsLayout.setVisibility(View.VISIBLE);
        } else {
            UPIAppsLayout.setVisibility(View.GONE);
        }

        if (isActiveCashfreeStatus) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if (isActiveICICI) {
            ICICILayout.setVisibility(View.VISIBLE);
        } else {
            ICICILayout.setVisibility(View.GONE);
        }

        if (isActiveCollectPay) {
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }

        // The VPA row stays hidden whatever the flags say, and it is left out of the touch effect
        // below.
        VPALayout.setVisibility(View.GONE);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        upiLayout.setOnClickListener(new UpiPaymentClickListener(Service.this, dialog));
        bankLayout.setOnClickListener(new BankTransferClickListener(Service.this, dialog));
        UPIAppsLayout.setOnClickListener(new UpiAppsClickListener(Service.this, dialog));
        paymentGatewayLayout.setOnClickListener(new PaymentGatewayClickListener(Service.this, dialog));
        ICICILayout.setOnClickListener(new IciciClickListener(Service.this, dialog));
        collectPayRequestLayout.setOnClickListener(new CollectPayClickListener(Service.this, dialog));
        VPALayout.setOnClickListener(new VpaClickListener(dialog));
        ViewUtils.applyEffect(upiLayout, bankLayout, UPIAppsLayout, paymentGatewayLayout, ICICILayout, collectPayRequestLayout);
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber), tvAmount = view.findViewById(R.id.tvRechargeAmount), tvDate = view.findViewById(R.id.tvRechargeDate), tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = recentRecharges.get(i);
            String id = recentRecharge.get("recharge_id");
            String operatorId = recentRecharge.get("operator_id");
            String operatorImage = recentRecharge.get("operator_image");
            String number = recentRecharge.get("number");
            String amount = recentRecharge.get("amount");
            String date = recentRecharge.get("date");
            String status = recentRecharge.get("status");

            AppHelper.loadBannerImage(this, ivOperator, operatorImage);
            tvNumber.setText(number);
            tvAmount.setText(amount);
            tvDate.setText(date);

            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // The click listener gets the recharge's status and id for the item it was built for.
            view.setOnClickListener(new RechargeItemClickListener(Service.this, status, id));
            ViewUtils.applyEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Writes each row's current text into its parameter as the value that bill fetch, the confirm
     * screen and the success summary read. Select rows store {"key": hidden id, "value": label},
     * while other rows store their trimmed text. Any exception stops the loop, and earlier
     * parameters keep their new values.
     */
    public final void saveParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> serviceParamsList = serviceParameters.getParamsList();
            for (int i = 0; i < serviceParamsList.size(); i++) {
                ServiceParametersDetails d = serviceParamsList.get(i);
                View c = parametersLayout.getChildAt(i);
                EditText txtParameter = c.findViewById(R.id.txtParameter);

                String value = "";
                if (d.getField().equals("select")) {
                    TextView tvParameterID = c.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", tvParameterID.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());
                    // For a circle row with id "5" and label "B" this stores
                    // {"key":"5","value":"B"}. Bill fetch later sends "5", while the summary shows
                    // "B".
                    value = jsonObject.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }

                d.setValue(value);
                serviceParamsList.set(i, d);
                serviceParameters.setParamsList(serviceParamsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Keeps the entered values so they can be restored after the views are rebuilt
    public final void saveParameterValuesQuietly() {
        // Reads the rows the same way as saveParameterValues but keeps the list in savedParams for
        // the next rebuild, without calling setParamsList. Errors are printed rather than shown.
        try {
            ArrayList<ServiceParametersDetails> serviceParamsList = serviceParameters.getParamsList();
            for (int i = 0; i < serviceParamsList.size(); i++) {
                ServiceParametersDetails d = serviceParamsList.get(i);
                View c = parametersLayout.getChildAt(i);
                EditText txtParameter = c.findViewById(R.id.txtParameter);

                String value = "";
                if (d.getField().equals("select")) {
                    TextView tvParameterID = c.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", tvParameterID.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());
                    value = jsonObject.toString();
                } else {
                    value = txtParameter.getText().toString().trim();
                }

                d.setValue(value);
                serviceParamsList.set(i, d);
            }
            // savedParams receives the details list as read from serviceParameters.
            // buildParameterViews later matches its entries by backend name against the list that
            // a new operator's details bring.
            savedParams = serviceParamsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
