package tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import treeview.NodeTreeView;

/**
 * Node of an expandable tree: its value, parent, children, whether it is open, the holder that
 * builds its row, and a listener told when the row is clicked.
 */
public class Node {
    public Object value;
    public Node parent;
    public final ArrayList<Node> children = new ArrayList<>();
    public boolean expanded;
    public NodeViewHolder viewHolder;
    public ClickListener clickListener;

    public Node(Object value) {
        this.value = value;
    }

    /**
     * Sets the child's parent and returns this node, so calls can be chained. The child is not
     * taken out of an earlier parent's list.
     */
    public Node addChild(Node child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    /**
     * Returns the live list rather than a copy, so changes through it change this node.
     */
    public List<Node> children() {
        return children;
    }

    /**
     * Links the holder back to this node so getView can read the node's value. Passing null leaves
     * the old holder's node link as it was.
     */
    public Node setViewHolder(NodeViewHolder holder) {
        viewHolder = holder;
        if (holder != null) {
            holder.node = this;
        }
        return this;
    }

    public interface ClickListener {
        void onClick(Node node, Object value);
    }

    /**
     * Builds a node's view: its own row from createNodeView, above a box that holds the rows of
     * its children.
     */
    public abstract static class NodeViewHolder {
        public Context context;
        public Node node;
        public View view;
        public ViewGroup itemsView;
        public NodeTreeView treeView;

        public NodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(Node node, Object value);

        /**
         * Built once and cached, so createNodeView runs only on the first call. The children's box
         * starts GONE, so children stay hidden until the node is opened.
         */
        public View getView() {
            if (view == null) {
                LinearLayout wrapper = new LinearLayout(context);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                // node must be linked before the first call, or reading node.value throws a
                // NullPointerException.
                View row = createNodeView(node, node.value);
                wrapper.addView(row);
                LinearLayout items = new LinearLayout(context);
                items.setOrientation(LinearLayout.VERTICAL);
                items.setVisibility(View.GONE);
                wrapper.addView(items);
                itemsView = items;
                view = wrapper;
            }
            return view;
        }

        /**
         * The row is child 0 of the wrapper. A holder whose view is not that wrapper must override
         * this.
         */
        public View getNodeView() {
            return ((ViewGroup) getView()).getChildAt(0);
        }

        public ViewGroup getNodeItemsView() {
            // Builds the view first so that itemsView is never null when it is returned.
            getView();
            return itemsView;
        }

        /**
         * Called after open or close with the new state. The default does nothing.
         */
        public void toggle(boolean expanded) {
        }
    }
}
