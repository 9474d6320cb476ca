/*
 * Bundles several unrelated behaviours in one class, with the int mode and the untyped fields
 * data, target and extra meaning different things per behaviour. Mode 0 holds a deep-link
 * request's URI, action and MIME type and prints them. The reflection helpers read a method name
 * from extra, parameter types from target and an optional required return type from data, then
 * find and call a public method. Mode 1 keeps an ArgHolder in data that execute fills before
 * buildResult runs. startFlow sends a network request with this object as listener, and onResponse
 * uses the same mode to pick how the reply is parsed and delivered.
 */
package androidx.navigation;

import android.content.Intent;
import android.net.Uri;
import android.widget.ArrayAdapter;

import com.fennotro.money_transfer.dmt.BeneficiarySuggestionClickListener;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.sr_plus.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.MoneyTransferBank;
import app.core.ResponseListener;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.SixBooleanListener;
import app.core.StatusCodes;
import holder.ArgHolder;

public class i_2 implements ResponseListener {

    public i_2(Intent intent) {
        // Argument order is (data, extra, target, mode), so the URI goes to data, the action to
        // extra and the MIME type to target.
        this(intent.getData(), intent.getAction(), intent.getType(), 0);
    }

    // Selects which of the behaviours below this instance performs
    public int mode;

    @Override
    public final String toString() {
        // Only mode 0 gets the custom text: with only a URI set the result is "NavDeepLinkRequest{
        // uri=... }", and null parts are left out.
        switch (mode) {
            case 0:
                StringBuilder sb = new StringBuilder("NavDeepLinkRequest");
                sb.append("{");
                if ((Uri) data != null) {
                    sb.append(" uri=");
                    sb.append(((Uri) data).toString());
                }
                if ((String) extra != null) {
                    sb.append(" action=");
                    sb.append((String) extra);
                }
                if ((String) target != null) {
                    sb.append(" mimetype=");
                    sb.append((String) target);
                }
                sb.append(" }");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public Object data;
    public Object target;
    public Object extra;

    /**
     * Returns null for a null class, a missing method or a non-public result. Non-public classes
     * are passed over by recursing to the superclass, and getMethod also finds public methods that
     * are inherited.
     */
    public static Method findPublicMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes) {
        if (clazz == null) {
            return null;
        } else {
            Method meth;

            try {
                // A non-public class is skipped in favour of its superclass
                if ((clazz.getModifiers() & Modifier.PUBLIC) == 0) {
                    return findPublicMethod(clazz.getSuperclass(), methodName, parameterTypes);
                }
                meth = clazz.getMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                return null;
            }

            if ((meth.getModifiers() & Modifier.PUBLIC) == 0) {
                return null;
            }

            return meth;
        }
    }

    /**
     * A null data accepts any return type. Otherwise data must be assignable from it: with data
     * set to CharSequence, a method returning String is kept and one returning Object gives null.
     */
    public final Method findMethod(Class<?> cls) {
        String methodName = (String) extra;
        if (methodName == null) {
            return null;
        }

        Method method = findPublicMethod(cls, methodName, (Class[]) this.target);
        return (method == null ||
                data != null && !((Class<?>) data).isAssignableFrom(method.getReturnType())) ? null : method;
    }

    /**
     * A runtime exception thrown by the called method is rethrown unchanged, and a checked one is
     * wrapped in an AssertionError with it as cause.
     */
    public final Object invokeMethodSafely(Object obj, Object... args) {
        try {
            return this.invokeMethod(obj, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                AssertionError assertionError = new AssertionError((Object) "Unexpected exception");
                assertionError.initCause(cause);
                throw (AssertionError) assertionError;
            }
        }
    }

    /**
     * Differs from invokeMethod in that a missing method or an IllegalAccessException yields null
     * instead of an error. obj must be non-null because getClass is called on it.
     */
    public final Object invokeMethodQuietly(Object obj, Object... args) {
        Object result = null;
        try {
            final Method method = findMethod(obj.getClass());
            Object retVal = method != null ? method.invoke(obj, args) : null;
            result = retVal;
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getTargetException();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                AssertionError err = new AssertionError((Object) "Unexpected exception");
                err.initCause(cause);
                throw err;
            }
        }
        return result;
    }

    /**
     * InvocationTargetException is passed to the caller, while a missing method or an access
     * failure becomes an AssertionError.
     */
    public final Object invokeMethod(Object obj, Object... args) throws InvocationTargetException {
        final Method method = findMethod(obj.getClass());
        if (method == null) {
            throw new AssertionError("Method " + (String) extra + " not supported for object " + obj);
        }
        Object result = null;
        try {
            result = method.invoke(obj, args);
        } catch (IllegalAccessException ex) {
            AssertionError err = new AssertionError((Object) ("Unexpectedly could not call: " + method));
            err.initCause(ex);
            throw err;
        }
        return result;
    }

    /**
     * By default the holder is ignored and target is returned, which is null when the no-argument
     * constructor was used.
     */
    public Object buildResult(ArgHolder args) {
        return target;
    }

    public final Object execute(Object first, Object second) {
        // The same holder from data is reused on every call, and its first and second are
        // overwritten each time.
        ArgHolder args = (ArgHolder) data;
        // data must be an ArgHolder, which only the two mode-1 constructors guarantee.
        args.first = first;
        args.second = second;
        return buildResult(args);
    }

    public i_2() {
        this.mode = 1;
        this.data = new ArgHolder();
        this.target = null;
    }

    public i_2(Object obj) {
        this.mode = 1;
        this.data = new ArgHolder();
        this.target = obj;
    }

    /**
     * Sets every field as given, so the caller must match the field meanings to the chosen mode.
     */
    public i_2(Object data, Object extra, Object target, int mode) {
        this.mode = mode;
        this.data = data;
        this.extra = extra;
        this.target = target;
    }

    @Override
    public final void onResponse(String responseString, boolean hasError) {
        switch (this.mode) {
            case 5:
                // An error reply leaves the activity's bank list and field as they were.
                if (hasError)
                    break;
                ArrayList<MoneyTransferBank> banks = new ArrayList<>();
                // If parsing fails part way, the banks read so far are still installed. For
                // example, if the third entry lacks "ifsc_required", the field shows the first
                // two.
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String bankCode = jsonObject.getString("bank_code");
                        String acVerification = jsonObject.getString("ac_verification");
                        String ifscRequired = jsonObject.getString("ifsc_required");
                        banks.add(new MoneyTransferBank(id, name, bankCode, acVerification, ifscRequired));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DMTAddBeneficiary activity = (DMTAddBeneficiary) this.target;
                activity.banks = banks;
                // ArrayAdapter shows each MoneyTransferBank through its toString in the txt view
                // of list_item.
                ArrayAdapter<MoneyTransferBank> adapter = new ArrayAdapter<>(activity, R.layout.list_item, R.id.txt, activity.banks);
                activity.bankField.setAdapter(adapter);
                activity.bankField.setOnItemClickListener(new BeneficiarySuggestionClickListener(activity));
                break;
            default:
                // An error reply reaches no listener, so SixBooleanListener.onResult is not
                // called.
                if (!hasError) {
                    Boolean has201 = false, has202 = false, has73 = false, has72 = false, has217 = false, has216 = false;
                    // A reply of exactly "1" is not parsed, so all six flags are reported as
                    // false.
                    if (!responseString.equals("1")) {
                        try {
                            JSONArray jo = new JSONArray(responseString);
                            for (int i = 0; i < jo.length(); i++) {
                                JSONObject jsonObj = jo.getJSONObject(i);
                                // Codes that match none of the six StatusCodes are ignored, and a
                                // repeated code just sets its flag again. A parse error keeps the
                                // flags found before it.
                                String statusCodeString = jsonObj.getString("access_code");

                                if (statusCodeString.equals(StatusCodes.STATUS_201.toString())) {
                                    has201 = true;
                                } else if (statusCodeString.equals(StatusCodes.STATUS_202.toString())) {
                                    has202 = true;
                                } else if (statusCodeString.equals(StatusCodes.STATUS_73.toString())) {
                                    has73 = true;
                                } else if (statusCodeString.equals(StatusCodes.STATUS_72.toString())) {
                                    has72 = true;
                                } else if (statusCodeString.equals(StatusCodes.STATUS_217.toString())) {
                                    has217 = true;
                                } else if (statusCodeString.equals(StatusCodes.STATUS_216.toString())) {
                                    has216 = true;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ((SixBooleanListener) this.target).onResult(has201, has202, has73, has72, has217, has216);
                    break;
                }
        }
    }

    public final void startFlow() {
        // data must be a Context and extra an Activity. Passing this as the listener sends the
        // reply to onResponse, where the same mode is read again. Mode 5 asks for BANK_LIST, every
        // other mode asks for ACCESS_CODES, and both send an empty parameter map.
        switch (this.mode) {
            case 5:
                new ApiRequest((android.content.Context) this.data, (android.app.Activity) this.extra, ApiUrls.BANK_LIST, new HashMap(), this, true).send();
                return;
            default:
                new ApiRequest((android.content.Context) this.data, (android.app.Activity) this.extra, ApiUrls.ACCESS_CODES, new HashMap(), this, true).send();
                return;
        }

    }
}
