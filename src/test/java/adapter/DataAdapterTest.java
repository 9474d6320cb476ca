/*
 * Exercises a DataAdapter by calling createViewHolder and bindViewHolder directly instead of
 * laying out the RecyclerView. One delegate claims String items and writes them into a TextView,
 * and a PaginatedLoadingHolder counts each onLoadMore in pagesAsked.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import paging.PaginatedLoadingHolder;

/** Paged lists: rows by their binder, a loading row that asks once per page until the last page. */
@RunWith(RobolectricTestRunner.class)
public class DataAdapterTest {

    /**
     * Counts onLoadMore calls; JUnit builds a fresh instance per test, so it starts at zero.
     */
    private int pagesAsked;

    @Test
    public void loadingRowAsksOncePerPageUntilTheLastPage() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        DataAdapter adapter = new DataAdapter();
        ItemList<String> items = new ItemList<>();
        items.addAll(Arrays.asList("a", "b"));
        adapter.addDelegate(new RecyclerAdapterBase() {
            public boolean isViewType(Object item) {
                return item instanceof String;
            }

            public ViewHolderBase createViewHolder(ViewGroup p) {
                return new ViewHolderBase<String>(new TextView(p.getContext()));
            }

            public void bindViewHolder(ViewHolderBase holder, Object item) {
                ((TextView) holder.itemView).setText((String) item);
            }
        });
        adapter.setItemList(items);
        PaginatedLoadingHolder holder = new PaginatedLoadingHolder(list, R.layout.item_loading) {
            public void onLoadMore() {
                pagesAsked++;
            }
        };
        adapter.setLoadingHolder(holder);

        // Two items plus the loading row give 3, with the loading row at position 2.
        assertEquals(3, adapter.getItemCount());
        ViewHolderBase row = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("b", ((TextView) row.itemView).getText().toString());

        ViewHolderBase loading = adapter.createViewHolder(parent, adapter.getItemViewType(2));
        adapter.bindViewHolder(loading, 2);
        // A second bind before any new data must not ask again, so the count stays 1.
        adapter.bindViewHolder(loading, 2);
        // Idling the main looper runs anything the holder handed to it before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pagesAsked);

        items.addAll(Arrays.asList("c"));
        // With a third item added and setLoaded called, the loading row moves to position 3, and
        // binding it asks for the next page.
        holder.setLoaded();
        adapter.bindViewHolder(loading, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pagesAsked);

        // After setAllLoaded the count is 3 again, which is three items and no loading row.
        holder.setAllLoaded();
        assertEquals(3, adapter.getItemCount());
    }
}
