/*
 * Click handler that shows the same prebuilt popup menu on every click.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.PopupMenu;

public final class PopupMenuShowListener implements View.OnClickListener {
    public final PopupMenu menu;

    public PopupMenuShowListener(PopupMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        menu.show();
    }
}
