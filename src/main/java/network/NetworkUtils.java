package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Connection checks and the device's IP address; also holds the capture settings (PidOptions)
 * the AEPS screens set before a fingerprint capture.
 */
public class NetworkUtils {
    /**
     * Static and shared by every screen, so a value set by one screen stays for the next capture
     * until overwritten.
     */
    public static String fCount, fType, iCount, format, timeout, posh, env;
    public static String primaryFlag, secondaryFlag, tertiaryFlag, quaternaryFlag, timeoutMillis, extraValue, environment;

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as not connected rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isConnected(context);
    }

    /** The first non-loopback IPv4 address of the device, or "0.0.0.0" when it has none. */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /** The PidOptions XML from fCount, fType, iCount, format, timeout, posh and env. */
    public String buildPidOptions() {
        // An instance method reading only static fields, so every instance builds the same XML.
        return pidOptions(fCount, fType, iCount, format, timeout, posh, env);
    }

    /** The PidOptions XML from the primary..quaternary flags, timeoutMillis, extraValue and environment. */
    public String applyConfig() {
        return pidOptions(primaryFlag, secondaryFlag, tertiaryFlag, quaternaryFlag, timeoutMillis, extraValue, environment);
    }

    private static String pidOptions(String fCount, String fType, String iCount, String format, String timeout, String posh, String env) {
        // Only posh has a fallback (null or "" gives UNKNOWN); any other null field is written as
        // the text null. pidVer is always 2.0.
        return "<PidOptions ver=\"1.0\"><Opts env=\"" + env + "\" fCount=\"" + fCount + "\" fType=\"" + fType
                + "\" iCount=\"" + iCount + "\" format=\"" + format + "\" pidVer=\"2.0\" timeout=\"" + timeout
                + "\" posh=\"" + (posh == null || posh.isEmpty() ? "UNKNOWN" : posh) + "\" /></PidOptions>";
    }
}
