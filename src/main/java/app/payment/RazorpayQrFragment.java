package app.payment;

import app.share.QrCodeFragment;
import core.ApiUrls;

/**
 * The Razorpay QR tab: the same screen as the user's own QR code, with the code asked from the
 * Razorpay QR address.
 */
public class RazorpayQrFragment extends QrCodeFragment {

    /**
     * Only the address differs. Layout and reply handling come from QrCodeFragment.
     */
    @Override
    public String qrUrl() {
        return ApiUrls.generateRazorpayQR;
    }
}
