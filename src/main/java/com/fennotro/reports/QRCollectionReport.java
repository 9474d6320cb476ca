/*
 * Shows a paginated list of QR collection records together with a column chart of amounts per day.
 * onCreate starts two independent requests, one for the list and one for the chart, with a shimmer
 * placeholder shown meanwhile. displayReports takes each page of records: the first page builds
 * the adapter, the paging helper and the empty-state observer, and later pages are appended.
 * loadedCount and totalCount are shared between displayReports, the paging callback and
 * loadNextPage, which sends loadedCount as the offset. onResponse parses a JSON object of date
 * keys and amount values into the chart's bars.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anychart.AnyChart;
import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.chart.common.dataentry.ValueDataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.Tooltip;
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
import java.util.List;
import java.util.Locale;

import adapter.DataAdapter;
import adapter.ItemList;
import adapter.RecyclerAdapterBase;
import paging.PaginatedLoadingHolder;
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

public class QRCollectionReport extends AppCompatActivity implements EmptyMarker, QrReportView, ResponseListener {

    public ShimmerFrameLayout shimmerView;
    public RelativeLayout emptyView;
    public EmptyRecyclerView reportList;
    public AnyChartView barChart;

    /**
     * Every record loaded so far. The first page replaces it with a fresh list, and later pages
     * are appended to it.
     */
    public ItemList<QRCollection> items;
    public DataAdapter adapter;
    public PaginatedLoadingHolder loadMoreHelper;

    /**
     * Number of records displayed. Zero tells displayReports that the adapter has not been built
     * yet, and loadNextPage sends it as the offset.
     */
    public int loadedCount = 0;
    /**
     * Compared with the loaded size to decide whether more pages exist. For example, with 10
     * loaded out of 25, scrolling asks for another page, and with 25 out of 25 nothing is
     * requested.
     */
    public int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report);

        getSupportActionBar().setTitle(R.string.qr_collection_report);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        items = new ItemList<>();

        reportList = findViewById(R.id.rvReport);
        shimmerView = findViewById(R.id.shimmerReportView);
        emptyView = findViewById(R.id.empty_view);

        barChart = findViewById(R.id.barChart);

        // The empty view is linked before any data arrives, so updateEmptyState can switch to it
        // when the adapter reports no rows.
        reportList.setEmptyView(emptyView);

        // The shimmer placeholder shows until the first page arrives, when displayReports swaps it for
        // the list.
        shimmerView.setVisibility(View.VISIBLE);
        reportList.setVisibility(View.GONE);

        // The list request and the chart request below run side by side, so neither the list nor
        // the chart waits for the other.
        new OperatorListRequest(this, this, this, false, 4).execute();
        new ApiRequest(this, this, ApiUrls.qrCollectionChart, new HashMap<>(), this, false).execute();
    }

    public void displayReports(ArrayList<QRCollection> reportList) {
        // First page: the adapter, layout manager, paging helper and observer are created once
        // here. Running this branch again would add a second divider decoration and a second
        // observer.
        if(loadedCount == 0) {

            adapter = new DataAdapter();
            this.reportList.setAdapter(adapter);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            // Fixed size lets the RecyclerView skip re-measuring itself when rows are inserted.
            this.reportList.setHasFixedSize(true);
            this.reportList.setLayoutManager(layoutManager);
            items = new ItemList<>();
            items.addAll(reportList);
            RecyclerAdapterBase adapter1 = new QrCollectionAdapter(this);
            adapter.addDelegate(adapter1);
            adapter.setItemList(items);
            loadMoreHelper = new PaginatedLoadingHolder(this.reportList, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // More is requested only while fewer records are held than totalCount, which
                    // stops requests after the last page.
                    if (items.size() < totalCount) {
                       loadNextPage();
                    }
                }
            };
            adapter.setLoadingHolder(loadMoreHelper);
            // Keep the empty view in sync with the adapter contents
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    QRCollectionReport.this.reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    QRCollectionReport.this.reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    QRCollectionReport.this.reportList.updateEmptyState();
                }

                @Override
                public void onChanged() {
                    QRCollectionReport.this.reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    QRCollectionReport.this.reportList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    onItemRangeChanged(positionStart, itemCount);
                    QRCollectionReport.this.reportList.updateEmptyState();
                }
            });
            this.reportList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        } else {
            // Later pages are appended to the same list. setLoaded clears the helper's in-progress
            // state so that the next scroll to the bottom can fire onLoadMore again.
            items.addAll(reportList);
            loadMoreHelper.setLoaded();
            adapter.notifyDataSetChanged();
        }
        // Updated after either branch. For example, a first page of 10 followed by a page of 10
        // gives 20, which becomes the next offset.
        loadedCount = items.size();

        this.reportList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Once every item is loaded, or a page brings none, the paging helper is told there is
        // nothing more to load.
        if (loadedCount >= totalCount || reportList.isEmpty()) {
            loadMoreHelper.setAllLoaded();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error the chart view is left without a chart.
        if(!isError) {
            List<DataEntry> data = new ArrayList<>();
            // Neither format is given a locale, so the month name in "dd MMM" follows the device's
            // default locale.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM");
            try {
                JSONObject jsonObject = new JSONObject(response);
                Iterator<String> keys = jsonObject.keys();

                // Each key becomes one bar, in the order the JSONObject's keys are iterated.
                while(keys.hasNext()) {
                    String key = keys.next();
                    String x = jsonObject.getString(key);

                    String labelFormatted = null;
                    try {
                        // A key that does not parse as yyyy-MM-dd leaves the label null, and that
                        // entry is skipped below.
                        Date date = inputFormat.parse(key);
                        labelFormatted = outputFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    BigDecimal value;
                    try {
                        // A value that is not numeric becomes zero. For example, "abc" is still
                        // drawn as a bar of height 0.0.
                        value = new BigDecimal(x);
                    } catch (Exception e) {
                        value = BigDecimal.ZERO;
                    }

                    if (labelFormatted != null) {
                        data.add(new ValueDataEntry(labelFormatted, Double.valueOf(value.doubleValue())));
                    }
                }
            } catch (Exception e) {
                // A JSON error stops the loop, but the bars collected before it are still charted
                // below.
                e.printStackTrace();
            }

            // The chart is configured through AnyChart's chart API
            Cartesian barChart1 = AnyChart.column();

            Column column = barChart1.column(data);
            column.color(getResources().getString(R.string.theme_color));
            Tooltip tooltip = column.tooltip();
            // {%X} makes the tooltip title show the bar's formatted day label.
            tooltip.titleFormat("{%X}");
            tooltip.position(Position.CENTER_BOTTOM);
            tooltip.anchor(Anchor.CENTER_BOTTOM);
            tooltip.offsetX(0d);
            tooltip.offsetY(5d);
            tooltip.format("\u20B9{%Value}{groupsSeparator: }");
            barChart1.animation(false);
            barChart1.credits().enabled(false);
            // Pins the y scale to start at 0, so bar heights stay comparable to each other.
            barChart1.yScale().minimum(0d);
            barChart1.yAxis(0).labels().format("\u20B9{%Value}{groupsSeparator: }");
            barChart1.tooltip().positionMode(TooltipPositionMode.POINT);
            // Hovering highlights by x position, and the tooltip follows the hovered point.
            barChart1.interactivity().hoverMode(HoverMode.BY_X);

            // A new chart is built and handed to the view on every successful response.
            barChart.setChart(barChart1);
        }
    }

    public void loadNextPage() {
        HashMap<String, String> postData = new HashMap<>();
        // The offset is the count already loaded, passed as a string through
        // AppHelper.encryptString. For example, with 20 records held, "20" is encrypted and sent.
        postData.put("offset", AppHelper.encryptString(String.valueOf(loadedCount)));
        new ResponseHandler(this, this,
                ApiUrls.qrCollectionReport, postData, this, false, 3).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action first, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
