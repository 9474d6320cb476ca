// Stand-in for the OTP view library's completion callback (no registry serves it).
package otpview;

/**
 * Told when every box of an OtpView has been filled.
 */
public interface OtpCompletionListener {
    void onOtpCompleted();
}
