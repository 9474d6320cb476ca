/*
 * Keeps a ghost view in the parent's overlay while a transition runs. Pausing removes it, and
 * resuming puts it back. At the end the save tag is cleared, the ghost is removed and the listener
 * detaches itself.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

import com.sr_plus.R;

public final class OverlayAnimator
        extends TransitionListenerAdapter {

        public final ViewGroup parent;
        public final View ghostView;
        public final View viewToSave;
        public final WhatsAppClickListener transition;

        public OverlayAnimator(WhatsAppClickListener transition, ViewGroup parent, View ghostView, View viewToSave) {
            this.transition = transition;
            this.parent = parent;
            this.ghostView = ghostView;
            this.viewToSave = viewToSave;
        }

        @Override
        public final void onTransitionEnd(Transition transition) {
            viewToSave.setTag(R.id.save_overlay_view, null);
            parent.getOverlay().remove(ghostView);
            transition.removeListener(this);
        }

        @Override
        public final void onTransitionResume(Transition resumed) {
            // A ghost that already has a parent cannot be added to the overlay again, so the
            // stored transition object is cancelled instead.
            if (ghostView.getParent() == null) {
                parent.getOverlay().add(ghostView);
            } else {
                transition.cancel();
            }
        }

        @Override
        public final void onTransitionPause(Transition paused) {
            parent.getOverlay().remove(ghostView);
        }
    }
