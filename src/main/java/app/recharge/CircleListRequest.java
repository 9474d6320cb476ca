/*
 * Fetches the circle list with no parameters and turns the JSON array reply into Circle objects
 * built from id and name. The callback is called once per request, whatever the outcome, with
 * whatever circles were read.
 */
package app.recharge;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.Circle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiRequest;
import app.core.CirclesCallback;
import core.ApiUrls;

/**
 * Loads the telecom circles and hands them to the screen through {@link CirclesCallback}; a reply
 * that fails or cannot be read gives an empty list.
 */
public final class CircleListRequest {
    public final Context context;
    public final Activity activity;
    public final CirclesCallback callback;
    public final int mode;

    public CircleListRequest(Context context, Activity activity, CirclesCallback callback, int mode) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        this.mode = mode;
    }

    public void execute() {
        new ApiRequest(context, activity, ApiUrls.CIRCLE_LIST, new HashMap<String, String>(), (response, isError) -> {
            ArrayList<Circle> circles = new ArrayList<>();
            // On an error reply parsing is skipped and the callback still receives the empty list.
            if (!isError) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        circles.add(new Circle(object.getString("circle_id"), object.getString("circle_name")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            callback.onCirclesReceived(circles);
        }, true).execute();
    }
}
