/*
 * Handles the result of creating a short dynamic link for the referral screen. The progress dialog
 * is dismissed in both outcomes. On success the referral image is loaded and handed, together with
 * the link, to a share target; on failure a toast is shown.
 */
package profile.listeners;

import android.app.Dialog;
import android.net.Uri;

import com.fennotro.profile.ReferAndEarn;
import com.squareup.picasso.Picasso;
import com.sr_plus.R;

import core.ApiUrls;
import app.core.AppHelper;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ReferralLinkListener implements OnCompleteListener<ShortDynamicLink> {

    public final ReferAndEarn referAndEarn;
    public final Dialog progressDialog;

    public ReferralLinkListener(ReferAndEarn referAndEarn, Dialog progressDialog) {
        this.referAndEarn = referAndEarn;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onComplete(Task<ShortDynamicLink> task) {
        if(task.isSuccessful()) {
            progressDialog.dismiss();
            Uri uri = task.getResult().getShortLink();
            String link = uri.toString();
            try {
                // The image URL is the API base URL followed by the screen's referImageUrl path;
                // any exception while building it or starting the load is printed, and sharing
                // does not start.
                String imageUrl = ApiUrls.baseUrl + referAndEarn.referImageUrl;
                // The target is stored in shareTarget because Picasso keeps only weak references
                // to targets; without this strong reference it could be collected before the image
                // arrives.
                Picasso.get().load(imageUrl).into(referAndEarn.shareTarget = new ReferAndEarnShareTarget(referAndEarn, link));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            progressDialog.dismiss();
            AppHelper.showToast(referAndEarn, referAndEarn.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
