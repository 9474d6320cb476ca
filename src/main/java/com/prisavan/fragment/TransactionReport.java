/*
 * Shows the transactions for one day chosen by the user in a date picker. onCreateView restores
 * the token, creates the progress dialog and calls inti, which makes the floating button open
 * dateFun. When a date is picked, it is stored as dd/MM/yyyy in currentDateStart and callReportApi
 * runs. callReportApi fetches the report in the background with the token and that date, then
 * parses it on the main thread. It either fills dataList and calls setdata to show the rows in the
 * RecyclerView, or shows the noData image. The token, currentDateStart, dataList and
 * progressDialog are shared between the fragment and the task.
 */
package com.prisavan.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.CallWebService;
import com.prisavan.R;
import com.prisavan.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransactionReport extends Fragment {

  /**
   * A new dialog is built on every button tap in dateFun, so this holds only the latest one.
   */
  public DatePickerDialog datePickerDialog;
  /**
   * year, month and dayOfMonth are the picker's initial selection, read from the calendar in the
   * constructor; month is zero-based, as Calendar gives it.
   */
  private int year;
  private int month;
  private int dayOfMonth;
  private Calendar calendar;
  /**
   * hour and minute are filled in the constructor and are only reached through their accessors
   * here.
   */
  private int hour;
  private int minute;
  public ImageView noData;
  public FloatingActionButton fabCalBtn;
  public TransReportAdapter reportAdapter;
  public RecyclerView recyclerView;
  /**
   * Replaced by a fresh list on each non-empty report, so earlier results are dropped rather than
   * appended to.
   */
  public ArrayList<Report> dataList;
  /**
   * The date sent with the request, in dd/MM/yyyy form; inti presets it to today and each date
   * pick overwrites it.
   */
  public String currentDateStart;
  public String currentDateEnd;
  /**
   * Sent with each report request and kept across recreation through the "token" key of the saved
   * state.
   */
  private String token;
  /**
   * Shown before each request; every path through onPostExecute dismisses it.
   */
  public ProgressDialog progressDialog;

  public final DatePickerDialog getDatePickerDialog() {
    return this.datePickerDialog;
  }

  public final void setDatePickerDialog(DatePickerDialog datePickerDialog) {
    this.datePickerDialog = datePickerDialog;
  }

  public final int getYear() {
    return this.year;
  }

  public final void setYear(int year) {
    this.year = year;
  }

  public final int getMonth() {
    return this.month;
  }

  public final void setMonth(int month) {
    this.month = month;
  }

  public final int getDayOfMonth() {
    return this.dayOfMonth;
  }

  public final void setDayOfMonth(int dayOfMonth) {
    this.dayOfMonth = dayOfMonth;
  }

  public final Calendar getCalendar() {
    return this.calendar;
  }

  public final void setCalendar(Calendar calendar) {
    this.calendar = calendar;
  }

  public final int getHour() {
    return this.hour;
  }

  public final void setHour(int hour) {
    this.hour = hour;
  }

  public final int getMinute() {
    return this.minute;
  }

  public final void setMinute(int minute) {
    this.minute = minute;
  }

  public final ImageView getNoData() {
    return this.noData;
  }

  public final void setNoData(ImageView noData) {
    this.noData = noData;
  }

  public final FloatingActionButton getFabCalBtn() {
    return this.fabCalBtn;
  }

  public final void setFabCalBtn(FloatingActionButton fabCalBtn) {
    this.fabCalBtn = fabCalBtn;
  }

  public final TransReportAdapter getReportAdapter() {
    return this.reportAdapter;
  }

  public final void setReportAdapter(TransReportAdapter reportAdapter) {
    this.reportAdapter = reportAdapter;
  }

  public final RecyclerView getRecyclerView() {
    return this.recyclerView;
  }

  public final void setRecyclerView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  public final ArrayList<Report> getDataList() {
    return this.dataList;
  }

  public final void setDataList(ArrayList<Report> dataList) {
    this.dataList = dataList;
  }

  public final String getCurrentDateStart() {
    return this.currentDateStart;
  }

  public final void setCurrentDateStart(String currentDateStart) {
    this.currentDateStart = currentDateStart;
  }

  public final String getCurrentDateEnd() {
    return this.currentDateEnd;
  }

  public final void setCurrentDateEnd(String currentDateEnd) {
    this.currentDateEnd = currentDateEnd;
  }

  public final String getToken() {
    return this.token;
  }

  public final void setToken(String token) {
    this.token = token;
  }

  public final ProgressDialog getProgressDialog() {
    return this.progressDialog;
  }

  public final void setProgressDialog(ProgressDialog progressDialog) {
    this.progressDialog = progressDialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.aeps_transaction_report, container, false);
      if (savedInstanceState != null) {
        // Falls back to the current field, which is the empty string when the system used the
        // no-argument constructor.
        this.token = savedInstanceState.getString("token", this.token);
      }
      this.progressDialog = new ProgressDialog(this.getContext());
      this.inti(root);
      return root;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Lets onCreateView of a recreated fragment get back the token that the no-argument
    // constructor left empty.
    outState.putString("token", this.token);
  }

  private final void inti(View root) {
    // Fixes the default date at the moment the view is built, using the same pattern that
    // onDateSet produces.
    String today = (new SimpleDateFormat("dd/MM/yyyy")).format(new Date());
    this.currentDateStart = today;
    View found = root.findViewById(R.id.report_rcy_view);
    // The casts rely on the layout giving these ids these view types; a mismatch throws
    // ClassCastException here.
    this.recyclerView = (RecyclerView) found;
    found = root.findViewById(R.id.no_data);
    this.noData = (ImageView) found;
    found = root.findViewById(R.id.fab);
    this.fabCalBtn = (FloatingActionButton) found;
    FloatingActionButton button = this.fabCalBtn;

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        TransactionReport.this.dateFun();
      }
    });
  }

  private final void dateFun() {
    this.datePickerDialog = new DatePickerDialog(this.requireContext(), new DatePickerDialog.OnDateSetListener() {
      @Override
      public final void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
        // Picker months are zero-based; month and day are padded to match dd/MM/yyyy
        int monthNumber = selectedMonth + 1;
        String monthText = monthNumber < 10 ? "0" + String.valueOf(monthNumber) : String.valueOf(monthNumber);
        String dayText = selectedDay < 10 ? "0" + String.valueOf(selectedDay) : String.valueOf(selectedDay);
        TransactionReport.this.setCurrentDateStart(dayText + "/" + monthText + "/" + String.valueOf(selectedYear));
        // The date is stored before this check, so a pick made while offline still replaces
        // currentDateStart but sends no request.
        if (!Util.Companion.isConnected(TransactionReport.this.requireContext())) {
          Toast.makeText(TransactionReport.this.requireContext(),
                  TransactionReport.this.getString(R.string.no_internet), 0).show();
        } else {
          TransactionReport.this.getProgressDialog()
                  .setMessage(TransactionReport.this.getString(R.string.plasewait));
          // Not cancelable, so the user can't act until onPostExecute dismisses it.
          TransactionReport.this.getProgressDialog().setCancelable(false);
          TransactionReport.this.getProgressDialog().show();
          // The task ignores its parameters and reads the token and date from the fragment's
          // fields.
          new callReportApi().execute(new String[0]);
        }
      }
    }, this.year, this.month, this.dayOfMonth);
    DatePicker datePicker = this.datePickerDialog.getDatePicker();
    // Stops the user from choosing a date later than now.
    datePicker.setMaxDate(System.currentTimeMillis());
    Dialog dialog = this.datePickerDialog;

    dialog.show();
  }

  private final void setdata() {
    // A new adapter is built on each call, so a reload replaces the old adapter rather than
    // updating it.
    this.reportAdapter = new TransReportAdapter(this.requireContext());
    RecyclerView list = this.recyclerView;

    // Orientation 1 is vertical, and false keeps the items in normal order.
    list.setLayoutManager(new LinearLayoutManager(this.requireContext(), 1, false));
    list = this.recyclerView;

    list.setAdapter(this.reportAdapter);
    TransReportAdapter adapter = this.reportAdapter;

    adapter.setHistoryListItems(this.requireContext(), this.dataList);
    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this.requireContext(), R.anim.layout_animation_down_to_up);
    list = this.recyclerView;

    list.setLayoutAnimation(controller);
    list = this.recyclerView;

    RecyclerView.Adapter currentAdapter = list.getAdapter();

    // Refreshes the adapter set above, and then scheduleLayoutAnimation makes the rows animate in
    // from the bottom.
    currentAdapter.notifyDataSetChanged();
    list = this.recyclerView;

    list.scheduleLayoutAnimation();
  }


  /**
   * The constructor the system uses when it recreates this fragment; onCreateView then takes the
   * token back from the saved state.
   */
  public TransactionReport() {
    this("");
  }

  public TransactionReport(String token) {
    super();
    this.token = token;
    this.calendar = Calendar.getInstance();
      // Calendar field numbers: 1 is YEAR, 2 is the zero-based MONTH and 5 is DAY_OF_MONTH.
      this.year = this.calendar.get(1);
      this.month = this.calendar.get(2);
      this.dayOfMonth = this.calendar.get(5);
      // 11 is HOUR_OF_DAY, on the 24-hour clock, and 12 is MINUTE.
      this.hour = this.calendar.get(11);
      this.minute = this.calendar.get(12);
  }

  /**
   * Inner, not static, so both callbacks can reach the fragment's token, date, list and views.
   */
  public final class callReportApi extends AsyncTask<String, String, String> {
    @Override
    public String doInBackground(String... params) {
      CallWebService callWebService = new CallWebService();
      String method = Util.Companion.getMETHOD_GetTxnreport();
      // Runs off the main thread; the string it gets back is handed to onPostExecute on the main
      // thread.
      String result = callWebService.callGetTransactionReport(method, TransactionReport.this.getToken(), TransactionReport.this.getCurrentDateStart());
      Log.v("response", "response==" + result);
      return result;
    }

    @Override
    public void onPostExecute(String response) {
      super.onPostExecute(response);
      Log.v("response", "OnPostresponse==" + response);

      try {
          // A response that is not valid JSON throws here and goes to the catch below.
          JSONObject js = new JSONObject(response);
        if ( response == null) {
            TransactionReport.this.getProgressDialog().dismiss();
          Log.i("onEmptyResponse", "Returned empty response");
          Toast.makeText(TransactionReport.this.getContext(), "Fail!!", Toast.LENGTH_SHORT).show();
          return;
        } else {
            TransactionReport.this.getProgressDialog().dismiss();

          // Status 1 means a Report array is present; any other value shows the server's
          // ErrorMessage instead.
          if (js.getInt("Status") == 1) {
            JSONArray report = js.getJSONArray("Report");
            // An empty array hides the list and shows the noData image.
            if (report.length() > 0) {
                TransactionReport.this.setDataList(new ArrayList<Report>());
                TransactionReport.this.getNoData().setVisibility(View.GONE);
                TransactionReport.this.getRecyclerView().setVisibility(View.VISIBLE);
              int data_size = report.length();

              for(int i = 0; i < data_size; ++i) {
                  // getString throws if any key is missing, which abandons the whole loop; setdata
                  // is then never reached, so the partly built list isn't shown.
                  JSONObject item = report.getJSONObject(i);
                Report entry = new Report();
                entry.setTransDate(item.getString("TransDate"));
                entry.setRefundDate(item.getString("RefundDate"));
                entry.setName(item.getString("Name"));
                entry.setUserID(item.getString("UserID"));
                entry.setSubscriber(item.getString("Subscriber"));
                entry.setOperator(item.getString("Operator"));
                entry.setTransID(item.getString("TransID"));
                entry.setRechType(item.getString("RechType"));
                entry.setOpRefno(item.getString("OpRefno"));
                entry.setReqID(item.getString("ReqID"));
                entry.setStatus(item.getString("Status"));
                entry.setAmount(item.getString("Amount"));
                  entry.setNetAmount( item.getString("Bankname"));
                  entry.setRefno(item.getString("RefNo"));
                ArrayList<Report> list = TransactionReport.this.getDataList();

                list.add(entry);
              }

                // Binds the list only after every entry has been parsed.
                TransactionReport.this.setdata();
            } else {
                TransactionReport.this.getNoData().setVisibility(View.VISIBLE);
                TransactionReport.this.getRecyclerView().setVisibility(View.GONE);
            }
          } else {
            Toast.makeText(TransactionReport.this.getContext(), js.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
          }
        }
      } catch (Exception e) {
        // The user only sees the dialog close, with no message.
        e.printStackTrace();
          TransactionReport.this.getProgressDialog().dismiss();
      }

    }
  }
}
