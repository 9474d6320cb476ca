/*
 * Turns a tree of Node objects into nested Android views through each node's NodeViewHolder.
 * addNode puts a holder's cached view into a container and wires its row click. Each expandNode
 * rebuilds the child rows, while collapseNode only hides them. Node.expanded is the state that
 * toggleNode reads and that both expand and collapse set.
 */
package treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import tree.Node;

/**
 * Shows a tree of nodes: opening a node adds its children's rows under it, closing it hides them.
 * A click on a row tells the node's listener, then opens or closes the node.
 */
public class NodeTreeView {
    public Context context;
    public Node root;
    public boolean defaultAnimation;
    public int containerStyle;
    public boolean applyStyleToRoot;

    public NodeTreeView(Context context, Node root) {
        this.context = context;
        this.root = root;
    }

    public Node.NodeViewHolder getViewHolder(Node node) {
        // Every node needs its viewHolder set beforehand; a null holder throws on the next line.
        Node.NodeViewHolder holder = node.viewHolder;
        holder.node = node;
        holder.treeView = this;
        return holder;
    }

    public void addNode(ViewGroup container, final Node node) {
        final Node.NodeViewHolder holder = getViewHolder(node);
        container.addView(holder.getView());
        holder.getNodeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the toggle, so it still sees the expanded state from
                // before the click.
                if (node.clickListener != null) {
                    node.clickListener.onClick(node, node.value);
                }
                toggleNode(node);
            }
        });
        // A node already marked expanded opens at once, so its open descendants are rebuilt
        // recursively.
        if (node.expanded) {
            expandNode(node);
        }
    }

    public void toggleNode(Node node) {
        if (node.expanded) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    public void expandNode(Node node) {
        node.expanded = true;
        Node.NodeViewHolder holder = getViewHolder(node);
        ViewGroup items = holder.getNodeItemsView();
        // Each child's view is cached by its holder, so it must be detached here before addNode
        // adds it again, since a View can have only one parent.
        items.removeAllViews();
        for (Node child : node.children) {
            addNode(items, child);
        }
        items.setVisibility(View.VISIBLE);
        holder.toggle(true);
    }

    public void collapseNode(Node node) {
        node.expanded = false;
        Node.NodeViewHolder holder = getViewHolder(node);
        holder.getNodeItemsView().setVisibility(View.GONE);
        holder.toggle(false);
    }
}
