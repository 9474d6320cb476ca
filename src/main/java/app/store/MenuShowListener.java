/*
 * Click listener that shows a given PopupMenu; the product rows use it to open their variant
 * picker.
 */
package app.store;

import android.view.View;
import android.widget.PopupMenu;

public final class MenuShowListener implements View.OnClickListener {
   public final PopupMenu menu;

   public MenuShowListener(PopupMenu menu) {
      this.menu = menu;
   }

   @Override
   public final void onClick(View view) {
      this.menu.show();
   }
}
