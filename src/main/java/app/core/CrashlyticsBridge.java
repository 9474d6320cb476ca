package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.ad_2;
import com.google.android.gms.internal.firebase_auth_api.mc_2;
import com.google.android.gms.internal.firebase_auth_api.pa_2;
import com.google.android.gms.internal.firebase_auth_api.pb_2;
import com.google.android.gms.internal.measurement.k4_2;
import com.google.android.gms.internal.measurement.v4_2;
import com.google.android.gms.internal.measurement.x4_2;
import com.google.android.gms.measurement.internal.h3_2;
import com.google.android.gms.measurement.internal.i4_2;
import com.google.android.gms.measurement.internal.o4_2;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.crashlytics.internal.common.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.click.FormUtils;

/**
 * Multi-role adapter: the meaning of payload depends on type and on which interface method is
 * called, so each method casts payload to the type it expects.
 */
public final class CrashlyticsBridge implements q5.n_2, pb_2, x4_2, q5.c_2, s6.d_2, w8.b_2, x8.b_2 {
    public static Context appContext;
    public static CrashlyticsBridge instance;
    public final int type;
    public Object payload;

    @Override
    public final void a(Object result) {

        // Type 6 forwards only the response's c field to a pa_2 listener; every other type
        // forwards the whole mc_2 response to a pb_2.
        switch (type) {
            case 6: {
                final ad_2 response = (ad_2) result;
                ((pa_2) payload).a(response.c);
                break;
            }
            default: {
                final mc_2 response = (mc_2) result;
                ((pb_2) payload).a(response);
            }
        }
    }

    @Override
    public final void b(final Object client, final Object completion) {
        final s5.s_2 settings = (s5.s_2) payload;

        // The client is cast to u5.d_2 and used through its s5.b_2 view; any other client type
        // throws ClassCastException.
        final s5.b_2 binder = (u5.d_2) client;

        final s6.h_2 callback = (s6.h_2) completion;

        final c6.a_2 service = (u5.a_2) binder.v();
        final Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(service.c);

        int i = f6.b_2.a;
        // A leading 0 marks null settings and 1 marks that parcelled settings follow, so the
        // receiving side can tell them apart.
        if (settings == null) {
            obtain.writeInt(0);
        } else {
            obtain.writeInt(1);
            settings.writeToParcel(obtain, 0);
        }
        try {
            // Flag 1 is a one-way transaction: no reply parcel is read, so the callback below
            // completes without a result from the service.
            service.b.transact(1, obtain, null, 1);
        } catch (RemoteException e) {
            // The RemoteException passes through unchanged, undeclared, and the callback is never
            // completed on that path.
            throw rethrow(e);
        } finally {
            obtain.recycle();
        }

        callback.b(null);
    }

    @Override
    public final void c(final Exception exception) {
        // Only network failures reschedule a refresh; any other exception is ignored here.
        if (exception instanceof FirebaseNetworkException) {
            v5.a_2 logger = s8.k_2.f;
            logger.e("Failure to refresh token; scheduling refresh after failure");
            final s8.k_2 refresher = (s8.k_2) ((q5.k0_2) payload).f;
            long b = refresher.b;
            int current = (int) b;
            // Doubles the retry delay up to 960 seconds; any other value resets it to 30.
            switch (current) {
                case 30:
                case 60:
                case 120:
                case 240:
                case 480: {
                    long previous = refresher.b;
                    b = previous + previous;
                    refresher.b = b;
                    break;
                }
                case 960: {
                    b = 960L;
                    refresher.b = b;
                    break;
                }
                default: {
                    b = 30L;
                    refresher.b = b;
                    break;
                }
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Example: with a delay of 60 seconds this becomes 120, so the next refresh is due
            // 120000 ms after now.
            refresher.a = currentTimeMillis + (b*1000);
            String message = FormUtils.concat("Scheduling refresh for ", refresher.a);
            logger.e(message);
            final long delay = refresher.b * 1000;
            refresher.d.postDelayed(refresher.e, delay);
        }
    }

    @Override
    public final void d(final String s) {

        // Type 6 turns the string into a Status for a pa_2 listener; every other type passes the
        // raw string to a pb_2.
        switch (type) {
            case 6: {
                final Status status = s8.j_2.a(s);
                ((pa_2) payload).c(status);
                break;
            }
            default: {
                ((pb_2) payload).d(s);
            }
        }
    }

    @Override
    public final void e(final x8.a_2 breadcrumbSender) {
        // Replaces any previously registered sender; g() sends breadcrumbs only once this has run.
        payload = breadcrumbSender;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null);
        }
    }

    @Override
    public final void f(final Object response) {
        final k6.f_2 result = (k6.f_2) response;
        final Status status  = result.c;
        // Success delivers a wrapped result; a resolvable status yields ResolvableApiException so
        // the caller can offer a resolution, otherwise ApiException.
        if (status.R0()) {
            ((s6.h_2) payload).b(new k6.e(result));
        }
        else if (status.Q0()) {
            final ResolvableApiException ex = new ResolvableApiException(status);
            ((s6.h_2) payload).a(ex);
        }
        else {
            final ApiException ex2 = new ApiException(status);
            ((s6.h_2) payload).a(ex2);
        }
    }

    @Override
    public final void g(final String s, final Bundle bundle) {
        x8.a_2 breadcrumbSender = (x8.a_2) payload;
        // Events arriving before a sender is registered are dropped.
        if (breadcrumbSender != null) {
            try {
                // The "$A$:" prefix is placed before the JSON text of the event.
                breadcrumbSender.a("$A$:" + buildEventJson(s, bundle));
            }
            catch (JSONException ex) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null);
            }
        }
    }

    public CrashlyticsBridge(Context context) {
        type = 0;
        // Stored statically so initSettingsStore can reach the application context; a later
        // construction replaces it for all instances.
        appContext = context;
        payload = initSettingsStore();
        return;
    }

    public CrashlyticsBridge(c9.d_2 fileStore) {
        type = 14;
        // Type 14 keeps the settings File that readCachedSettings reads.
        payload = fileStore.b("com.crashlytics.settings.json");
    }

    public CrashlyticsBridge(y7.j_2 source, Object a, int i) {
        type = i;
        payload = a;
    }

    public CrashlyticsBridge(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    public CrashlyticsBridge() {
        type = 13;
    }

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls do not build two.
     */
    public static synchronized CrashlyticsBridge getInstance(Context context) {
        if (instance == null) {
            instance = new CrashlyticsBridge(context);
        }
        return instance;
    }

    public static String buildEventJson(String name, Bundle params) throws JSONException {
        JSONObject event = new JSONObject();
        JSONObject paramsJson = new JSONObject();
        // Parameter values go into JSON as they are; a JSONException propagates to the caller.
        for (String key : params.keySet()) {
            paramsJson.put(key, params.get(key));
        }
        event.put("name", name);
        event.put("parameters", paramsJson);
        return event.toString();
    }

    /**
     * Returns null when the file is missing or cannot be read or parsed; payload must hold a File.
     */
    public final JSONObject readCachedSettings() {
        Exception e;
        JSONObject json;

        FileInputStream fis;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        fis = null;
        try {
            File f = (File) payload;
            if (f.exists()) {
                fis = new FileInputStream((File)payload);
                json = new JSONObject(CommonUtils.m(fis));
            }
            else {
                json = null;
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
            }
        } catch (Exception e2) {
            e = e2;
            json = null;
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
            return json;
        } finally {
            // Runs on every path, including when the stream was never opened and fis is still
            // null.
            CommonUtils.a(fis, "Error while closing settings cache file.");
        }
        return json;
    }

    public final s2.g initSettingsStore() {
        // Creates the store only once, then reuses the cached payload.
        if ((s2.g) payload == null) {
            payload = t2.n_2.a(appContext.getApplicationContext());
        }
        return (s2.g) payload;
    }

    public final void logEvent(int version, String eventName, List eventParams, boolean logAllParams,
                               boolean dimensionsOnly) {

        Object v;
        // Version selects the field of d(): 1 gives B, 2 and 5 split three ways by the flags, 4
        // gives C, and every other value gives A.
        switch ((version - 1)) {
            case 0: {
                v = ((o4_2) ((i4_2) payload).c).d().B;
                break;
            }
            default:
                if ((version - 1) != 1) {
                    if ((version - 1) != 3) {
                        if ((version - 1) != 4) {
                            v = ((o4_2) ((i4_2) payload).c).d().A;

                        } else {
                            if (logAllParams) {
                                v = ((o4_2) ((i4_2) payload).c).d().y;
                            } else if (!dimensionsOnly) {
                                v = ((o4_2) ((i4_2) payload).c).d().z;
                            } else {
                                v = ((o4_2) ((i4_2) payload).c).d().x;
                            }

                        }
                    } else {
                        v = ((o4_2) ((i4_2) payload).c).d().C;

                    }
                } else {
                    if (logAllParams) {
                        v = ((o4_2) ((i4_2) payload).c).d().v;
                    } else if (!dimensionsOnly) {
                        v = ((o4_2) ((i4_2) payload).c).d().w;
                    } else {
                        v = ((o4_2) ((i4_2) payload).c).d().u;
                    }

                }
        }

        // Lists with more than three elements, like empty ones, log only the event name.
        switch (eventParams.size()) {
            case 3: {
                ((h3_2) v).d(eventName, eventParams.get(0), eventParams.get(1), eventParams.get(2));
                break;
            }
            case 2: {
                ((h3_2) v).c(eventName, eventParams.get(0), eventParams.get(1));
                break;
            }
            case 1: {
                ((h3_2) v).b(eventName, eventParams.get(0));
                break;
            }
            default: {
                ((h3_2) v).a(eventName);
            }
        }
    }

    @Override
    public final Object zza() {
        Context context = (Context) payload;
        Object state = v4_2.f;
        return k4_2.a(context);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
