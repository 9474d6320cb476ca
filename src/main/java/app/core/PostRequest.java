package app.core;

import android.content.Context;

import java.util.Map;

/**
 * A form POST whose reply nobody waits for: the screen that sends it reports the request as
 * submitted at once and may close before the reply comes.
 */
public class PostRequest {
    public final Context context;
    public final String url;
    public final Map<String, String> params;

    public PostRequest(Context context, String url, Map<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public void execute() {
        // false means no progress is shown. The empty listener discards both the reply and any
        // failure, so neither is reported.
        new ApiRequest(context, null, url, params, (response, isError) -> { }, false).execute();
    }

    /**
     * Same as execute.
     */
    public void send() {
        execute();
    }

    /**
     * Same as execute.
     */
    public void submit() {
        execute();
    }
}
