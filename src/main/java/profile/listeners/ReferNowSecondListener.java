/*
 * Handles the result of a Firebase short dynamic link request and closes the given dialog whether
 * it succeeds or fails. On success the short link becomes the share text of a new share target,
 * and Picasso loads the referral image from BASE_URL plus the activity's image path into it. On
 * failure a toast reports that the referral link could not be created.
 */
package profile.listeners;

import core.ApiUrls;
import app.core.AppHelper;

import android.app.Dialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import android.net.Uri;

import com.fennotro.profile.ReferAndEarn2;
import com.squareup.picasso.Picasso;
import com.sr_plus.R;

public final class ReferNowSecondListener implements OnCompleteListener<ShortDynamicLink> {
    
    public final ReferAndEarn2 activity;
    public final Dialog dialog;
    
    public ReferNowSecondListener(ReferAndEarn2 activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public final void onComplete(Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            this.dialog.dismiss();
            Uri link = task.getResult().getShortLink();
            ReferAndEarn2 referActivity = activity;
            String linkText = link.toString();
            try {
                String imageUrl = ApiUrls.BASE_URL + referActivity.referImageUrl;
                // Storing the target on the activity keeps it reachable, because Picasso
                // references targets only weakly and could lose an unstored target before the load
                // ends.
                Picasso.get().load(imageUrl).into(referActivity.shareTarget = new ReferAndEarn2ShareTarget(referActivity, linkText));
            } catch (Exception e) {
                // Exceptions from building the URL or starting the load are only printed, and
                // nothing is shown to the user.
                e.printStackTrace();
            }
        } else {
            this.dialog.dismiss();
            // No share happens on this path, only the failure toast.
            AppHelper.showToast(activity, activity.getResources().getString(R.string.failed_to_create_referral_link));
        }
    }
}
