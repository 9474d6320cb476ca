// Stand-in for the list library's view holder (no registry serves it): one row of a DataAdapter list.
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the views of one row that shows an item of type T.
 */
public class ViewHolderBase<T> extends RecyclerView.ViewHolder {

    public ViewHolderBase(View itemView) {
        super(itemView);
    }
}
