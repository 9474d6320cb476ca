package app.transition;

import androidx.transition.Visibility;

/**
 * A Visibility transition that its ghost view's overlay listener (OverlayAnimator) may cancel.
 */
public abstract class WhatsAppClickListener extends Visibility {

    @Override
    public void cancel() {
        // Made public so code outside the transition classes can cancel it.
        super.cancel();
    }
}
