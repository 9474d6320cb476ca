package treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tree.Node;

/**
 * Holder of the tree's root: it has no row of its own, and its children go straight into the
 * container it is given.
 */
public class ItemsViewHolder extends Node.NodeViewHolder {

    /**
     * view and itemsView are both the container, so getView never builds a wrapper and
     * createNodeView is never called.
     */
    public ItemsViewHolder(Context context, ViewGroup container) {
        super(context);
        view = container;
        itemsView = container;
    }

    @Override
    public View createNodeView(Node node, Object value) {
        return null;
    }

    /**
     * The container itself serves as the row.
     */
    @Override
    public View getNodeView() {
        return view;
    }
}
