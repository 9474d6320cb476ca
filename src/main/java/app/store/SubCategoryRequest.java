/*
 * Posts the caller's parameters to the caller's URL and parses a successful reply, a JSON array of
 * sub-category objects, into SubCategory entries for the view. Because url and params come from
 * outside, the same class serves any endpoint that returns this array shape.
 */
package app.store;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.data.SubCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiRequest;
import app.core.ResponseListener;
import store.SubCategoryListView;

/**
 * Loads the sub-categories of one category (a JSON array) and hands them to the screen. A bad
 * entry ends the parsing; the ones read before it are still shown.
 */
public final class SubCategoryRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final String url;
    public final HashMap<String, String> params;
    public final SubCategoryListView view;
    public final Boolean showProgress;

    public SubCategoryRequest(Context context, Activity activity, String url, HashMap<String, String> params, SubCategoryListView view, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.view = view;
        this.showProgress = showProgress;
    }

    public void execute() {
        new ApiRequest(context, activity, url, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply the view is not called at all, so it keeps whatever it showed before.
        if (!isError) {
            ArrayList<SubCategory> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Each of the five fields is read with getString, so a missing key throws and
                    // ends the loop at that entry.
                    list.add(new SubCategory(o.getString("sub_category_id"), o.getString("sub_category_name"),
                            o.getString("sub_category_img"), o.getString("category_id"), o.getString("category_name")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached even when parsing fails partway, so a reply that is not an array
            // still shows an empty list.
            view.showSubCategories(list);
        }
    }
}
