// Stand-in for the virtual-device detector library's background check: runs the check, reports to the listener.
package devicecheck;

public final class DeviceCheckTask implements Runnable {

    public final DeviceChecker checker;
    public final DeviceChecker.Listener listener;

    public DeviceCheckTask(DeviceChecker checker, DeviceChecker.Listener listener) {
        this.checker = checker;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onResult(checker.isVirtualDevice());
    }
}
