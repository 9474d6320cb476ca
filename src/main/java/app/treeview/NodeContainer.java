package app.treeview;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sr_plus.R;

/**
 * Wraps one tree node's view: the node's own view goes into container, its children's views
 * into the node_items list under it. A non-zero style is applied to the node's own container.
 */
public class NodeContainer extends LinearLayout {

    public final RelativeLayout container;
    public final LinearLayout items;

    public NodeContainer(Context context, int containerStyle) {
        super(context);
        setOrientation(VERTICAL);
        // The style wraps only the node's own container; the children list keeps the plain
        // context.
        container = new RelativeLayout(containerStyle != 0 ? new ContextThemeWrapper(context, containerStyle) : context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        items = new LinearLayout(context);
        // The id lets the children list be found as R.id.node_items.
        items.setId(R.id.node_items);
        items.setOrientation(VERTICAL);
        // Starts GONE, so a node shows collapsed until its items are made visible.
        items.setVisibility(GONE);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
