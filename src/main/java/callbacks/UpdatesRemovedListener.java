package callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Answers the end of a location-updates removal; nothing follows from it.
 */
public final class UpdatesRemovedListener implements OnCompleteListener<Void>, OnSuccessListener<Void> {

    /**
     * Both callbacks do nothing, so registering this changes nothing on success or failure.
     */
    @Override
    public void onComplete(Task<Void> task) {
    }

    @Override
    public void onSuccess(Void result) {
    }
}
