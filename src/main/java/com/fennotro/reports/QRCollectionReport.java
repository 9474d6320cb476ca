package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anychart.AnyChartView;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.data.QRCollection;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import requests.OperatorListRequest;

import app.response.ResponseHandler;

import org.json.JSONObject;

import app.core.QrCollectionAdapter;
import app.core.EmptyMarker;
import app.core.QrReportView;
import app.core.ApiRequest;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;

/**
 * Activity that lists QR collections page by page under a bar chart of daily totals; it is its own
 * empty-view marker, report view and response listener.
 */
public class QRCollectionReport extends AppCompatActivity implements EmptyMarker, QrReportView, ResponseListener {

    public ShimmerFrameLayout shimmerView;
    public RelativeLayout emptyView;
    public EmptyRecyclerView reportList;
    public AnyChartView barChart;

    public ah.d_2<QRCollection> items;
    public ah.e adapter;
    public dh.a_2 loadMoreHelper;

    /**
     * Number of items held after the last page was shown; it also serves as the offset sent for
     * the next page.
     */
    public int loadedCount = 0;
    /**
     * Expected total number of items; paging stops once loadedCount reaches it. It stays 0 unless
     * set elsewhere.
     */
    public int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report);

        getSupportActionBar().setTitle(R.string.qr_collection_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        items = new ah.d_2<>();

        reportList = findViewById(R.id.rvReport);
        shimmerView = findViewById(R.id.shimmerReportView);
        emptyView = findViewById(R.id.empty_view);

        barChart = findViewById(R.id.barChart);

        reportList.setEmptyView(emptyView);

        // The shimmer placeholder shows until the first page arrives, when showReport swaps it for
        // the list.
        shimmerView.setVisibility(View.VISIBLE);
        reportList.setVisibility(View.GONE);

        new OperatorListRequest(this, this, this, false, 4).execute();
        // Chart data is requested with an empty body. Its reply comes back through onComplete.
        new ApiRequest(this, this, ApiUrls.qrCollectionChart, new HashMap<>(), this, false).execute();
    }

    /**
     * Shows one page of results. The first call (loadedCount == 0) builds the adapter, the paging
     * helper and the empty-view observer; later calls only append rows and refresh.
     */
    public void showReport(ArrayList<QRCollection> reportList) {
        if(loadedCount == 0) {

            adapter = new ah.e();
            this.reportList.setAdapter(adapter);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            this.reportList.setHasFixedSize(true);
            this.reportList.setLayoutManager(layoutManager);
            // Replaces any list made in onCreate so the adapter is bound to the list that gets
            // filled here.
            items = new ah.d_2<>();
            items.o(reportList);
            ah.a_2 adapter1 = new QrCollectionAdapter(this);
            adapter.e(adapter1);
            adapter.a(items);
            loadMoreHelper = new dh.a_2(this.reportList, R.layout.item_loading) {
                @Override
                public void c() {
                    // Only asks for another page while fewer items are held than totalCount.
                    if (items.q() < totalCount) {
                       loadNextPage();
                    }
                }
            };
            adapter.f(loadMoreHelper);
            // Keep the empty view in sync with the adapter contents
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void b() {
                    QRCollectionReport.this.reportList.checkIfEmpty();
                }

                @Override
                public void e(int positionStart, int itemCount) {
                    QRCollectionReport.this.reportList.checkIfEmpty();
                }

                @Override
                public void f(int positionStart, int itemCount) {
                    QRCollectionReport.this.reportList.checkIfEmpty();
                }

                @Override
                public void a() {
                    QRCollectionReport.this.reportList.checkIfEmpty();
                }

                @Override
                public void d(int positionStart, int itemCount) {
                    QRCollectionReport.this.reportList.checkIfEmpty();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    b();
                    QRCollectionReport.this.reportList.checkIfEmpty();
                }
            });
            this.reportList.g(adapter.c, -1);

            eh.a_2 decoration = new eh.a_2(adapter, this);
            // The decoration list may not exist yet; create it before adding so the add cannot
            // fail on null.
            if (adapter1.a == null) {
                adapter1.a = new ArrayList<>();
            }
            adapter1.a.add(decoration);
        } else {
            items.o(reportList);
            // Notifies the paging helper that the requested page has arrived before the list is
            // redrawn.
            loadMoreHelper.b();
            adapter.notifyDataSetChanged();
        }
        // Taken after appending, so the next request asks for the offset just past the rows now
        // shown.
        loadedCount = items.q();

        this.reportList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Once every item is loaded, the paging helper is told there is nothing more to load. This
        // only matches on exact equality with totalCount.
        if (loadedCount == totalCount) {
            loadMoreHelper.a();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            ArrayList<w2.a_2> data = new ArrayList<>();
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM");
            try {
                JSONObject jsonObject = new JSONObject(response);
                Iterator<String> keys = jsonObject.keys();

                while(keys.hasNext()) {
                    String key = keys.next();
                    String x = jsonObject.getString(key);

                    // If a key is not a date, the label stays null and that entry is dropped
                    // further down.
                    String labelFormatted = null;
                    try {
                        Date date = inputFormat.parse(key);
                        labelFormatted = outputFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    BigDecimal value;
                    try {
                        value = new BigDecimal(x);
                    } catch (Exception e) {
                        // An amount that does not parse is drawn as a zero-height bar instead of
                        // dropping the day.
                        value = BigDecimal.ZERO;
                    }

                    if (labelFormatted != null) {
                        data.add(new w2.b_2(labelFormatted, Double.valueOf(value.doubleValue())));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The chart is configured by emitting AnyChart JavaScript calls
            y2.a_2 barChart1 = new y2.a_2();

            v2.e column = new b3.c_2(String.format(Locale.US, barChart1.a + ".column(%s)", v2.e.a(data)));
            com.anychart.a_2.b().a(String.format(Locale.US, column.a + ".color(%s);",
                    v2.e.b(getResources().getString(R.string.theme_color))));
            v2.e tooltip = new c3.c_2(column.a + ".tooltip()");
            com.anychart.a_2.b().a(String.format(Locale.US, tooltip.a + ".titleFormat(%s);", v2.e.b("{%X}")));
            com.anychart.a_2.b().a(String.format(Locale.US, tooltip.a + ".position(%s);",
                    Position.CENTER_BOTTOM.getJsBase()));
            com.anychart.a_2.b().a(String.format(Locale.US, tooltip.a + ".anchor(%s);",
                    Anchor.CENTER_BOTTOM.getJsBase()));
            // Together with the bottom-centre anchor, this places the tooltip centred 5 units off
            // the bar's bottom edge.
            com.anychart.a_2.b().a(String.format(Locale.US, tooltip.a + ".offsetX(%s);", 0d));
            com.anychart.a_2.b().a(String.format(Locale.US, tooltip.a + ".offsetY(%s);", 5d));
            // Formats values as rupee amounts; the groupsSeparator setting in the format string
            // controls digit grouping.
            com.anychart.a_2.b().a(String.format(Locale.US, tooltip.a + ".format(%s);",
                    v2.e.b("\u20B9{%Value}{groupsSeparator: }")));
            com.anychart.a_2.b().a(String.format(Locale.US, barChart1.a + ".animation(%s);", false));
            v2.e credits = new c3.a_2(barChart1.a + ".credits()");
            com.anychart.a_2.b().a(String.format(Locale.US, credits.a + ".enabled(%s);", false));
            v2.e yScale = new e3.b_2(barChart1.a + ".yScale()");
            // The value axis starts at zero, so small totals are not exaggerated by an auto-scaled
            // baseline.
            com.anychart.a_2.b().a(String.format(Locale.US, yScale.a + ".minimum(%s);", 0d));
            v2.e yAxis = new a3.a_2(String.format(Locale.US, barChart1.a + ".yAxis(%s)", 0));
            v2.e labels = new c3.b_2(yAxis.a + ".labels()");
            com.anychart.a_2.b().a(String.format(Locale.US, labels.a + ".format(%s);",
                    v2.e.b("\u20B9{%Value}{groupsSeparator: }")));
            v2.e chartTooltip = new c3.c_2(barChart1.a + ".tooltip()");
            com.anychart.a_2.b().a(String.format(Locale.US, chartTooltip.a + ".positionMode(%s);",
                    TooltipPositionMode.POINT.getJsBase()));
            v2.e interactivity = new d3.a_2(barChart1.a + ".interactivity()");
            com.anychart.a_2.b().a(String.format(Locale.US, interactivity.a + ".hoverMode(%s);",
                    HoverMode.BY_X.getJsBase()));

            barChart.setChart(barChart1);
        }
    }

    public void loadNextPage() {
        HashMap<String, String> postData = new HashMap<>();
        // The offset is sent encrypted as the string form of loadedCount, for example "20" after
        // two pages of ten.
        postData.put("offset", AppHelper.encryptString(String.valueOf(loadedCount)));
        new ResponseHandler(this, this,
                ApiUrls.qrCollectionReport, postData, this, false, 3).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
