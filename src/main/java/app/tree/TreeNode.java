/*
 * Tree of nodes that carry data, where each node may own a renderer that builds an Android view
 * for it on demand. addChild links parent and child in both directions, and setRenderer links
 * renderer and node in both directions. The renderer's getView wraps the view made by createView
 * in a NodeContainer. getItemContainer then exposes the node_items group inside that container.
 */
package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sr_plus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.treeview.NodeBinding;
import app.treeview.NodeContainer;

public final class TreeNode {
    public final ArrayList children = new ArrayList<>();
    
    public NodeHolder holder;
    
    public TreeNode parent;
    
    public Object data;
    
    public boolean attached;
    
    public NodeRenderer renderer;
    
    public final TreeNode addChild(TreeNode node) {

        // The back-link is set before the child is added. A node added under two parents keeps
        // only the later one as parent but stays in both child lists.
        node.parent = this;
        this.children.add(node);
        return this;
    }
    
    public final List<TreeNode> getChildren() {
        ArrayList current = this.children;
        // Callers get a read-only view over the live list, so children added later by addChild
        // show through it.
        return Collections.unmodifiableList(current);
    }
    
    public final TreeNode setRenderer(NodeRenderer node) {
        this.renderer = node;
        if (node != null) {
            // The back-link lets getView reach this node's data. Passing null only clears the
            // renderer field.
            node.node = this;
        }
        
        return this;
    }
    
    public TreeNode(Object data) {
        this.data = data;
    }
    
    public interface NodeHolder {
    }
    
    public abstract static class NodeRenderer<E> {
        public Context context;
        
        public TreeNode node;
        
        public NodeContainer view;
        
        public NodeBinding binding;
        
        /**
         * Layout handed to NodeContainer when the view is first built.
         */
        public int layoutRes;
        
        // Builds the node's view once, wraps it in a container and reuses that container afterwards.
        public final View getView() {
            NodeContainer cached = this.view;
            if (cached != null) {
                return cached;
            }
            // node must already be set, normally through setRenderer, because its data is read
            // here and cast to E.
            TreeNode treeNode = this.node;
            View view = createView(treeNode, (E) treeNode.data);
            
            Context context = view.getContext();
            NodeContainer container = new NodeContainer(context, this.layoutRes);
            container.container.addView(view);
            
            this.view = container;
            
            return container;
        }
        
        public abstract View createView(TreeNode treeNode, E data);
        
        public ViewGroup getItemContainer() {
            // The lookup runs on the cached container, so calling this first builds the view if it
            // does not exist yet.
            View view = this.getView().findViewById(R.id.node_items);
            ViewGroup viewGroup = (ViewGroup) view;
            return viewGroup;
        }
        
        public void onExpandChanged(boolean expanded) {
        }

        public NodeRenderer(Context context) {
            this.context = context;
        }
    }
}
