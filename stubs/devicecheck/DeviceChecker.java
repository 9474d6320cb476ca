// Stand-in for the virtual-device (emulator) detector library: judges the device from its Build values.
package devicecheck;

import android.content.Context;
import android.os.Build;

public final class DeviceChecker {

    public interface Listener {
        void onResult(boolean isVirtualDevice);
    }

    public static DeviceChecker instance;

    public final Context context;
    /** Also look at the telephony-backed values (kept for callers; the Build checks always run). */
    public boolean enabled;
    public boolean debug;

    public DeviceChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isVirtualDevice() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || product.equals("google_sdk") || product.startsWith("sdk_gphone") || product.startsWith("sdk_x86")
                || hardware.equals("goldfish") || hardware.equals("ranchu");
    }
}
