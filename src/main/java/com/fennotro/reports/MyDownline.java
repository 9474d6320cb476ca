/*
 * Shows the signed-in user's downline as an expandable tree. onCreate starts an ApiResponseHandler
 * for AppHelper.username with the argument 4, and its reply arrives in onDataLoaded. That method
 * builds a hidden root, a row for the current user and one level of members under it, then draws
 * the tree in a scroll view inside treeContainer. Each row's DownlineNode draws that row, attaches
 * a MyDownlineLoadListener to it and, as a DataCallback, takes lists of children for its
 * parentNode. All tree state lives in the shared Node objects through parent, children and
 * expanded.
 */
package com.fennotro.reports;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.johnkil.print.PrintView;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppHelper;
import app.core.DataCallback;
import app.tracker.ApiResponseHandler;

import tree.Node;
import treeview.ItemsViewHolder;
import treeview.NodeTreeView;

public class MyDownline extends AppCompatActivity implements DataCallback{

    public LinearLayout treeContainer;

    @Override
    public final void onDataLoaded(ArrayList<HashMap<String, String>> downlineList) {
        ArrayList<Node> nodes = new ArrayList<>();
        for (HashMap<String, String> downline : downlineList) {

            String id = downline.get("customer_id");
            String displayID = downline.get("customer_display_id");
            String firstName = downline.get("first_name");
            String lastName = downline.get("last_name");

            Node node = new Node(new DownlineNode.NodeInfo(firstName, lastName, displayID, id));
            node.setViewHolder(new DownlineNode(MyDownline.this, MyDownline.this));
            nodes.add(node);
        }

        Node root = new Node(null);
        // NodeInfo takes firstName, lastName, displayID, ID in that order. Here the user's getId()
        // fills the display slot and AppHelper.username fills the ID slot.
        Node parent = new Node(new DownlineNode.NodeInfo(AppHelper.currentUser.getFname(), AppHelper.currentUser.getLname(), AppHelper.currentUser.getId(), AppHelper.username));
        parent.setViewHolder(new DownlineNode(MyDownline.this, MyDownline.this));
        for (Node node : nodes) {
            parent.addChild(node);
        }
        // Linking both ways puts the user's row one step below the root, which createNodeView
        // relies on to count levels.
        parent.parent = root;
        root.children.add(parent);

        NodeTreeView treeView = new NodeTreeView(this, root);
        treeView.defaultAnimation = true;
        treeView.containerStyle = R.style.TreeNodeStyleDivided;
        treeView.applyStyleToRoot = true;

        ViewGroup containerView = treeContainer;

        ViewGroup containerView2 = new ScrollView(treeView.context);

        Context mContext = treeView.context;
        int mContainerStyle = treeView.containerStyle;
        // Both values are set just above, so the container is always themed with
        // TreeNodeStyleDivided here.
        if (mContainerStyle != 0 && treeView.applyStyleToRoot) {
            mContext = new ContextThemeWrapper(mContext, mContainerStyle);
        }
        LinearLayout linearLayout = new LinearLayout(mContext, null, mContainerStyle);
        linearLayout.setId(R.id.tree_items);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        containerView2.addView(linearLayout);
        ItemsViewHolder basicNodeViewHolder = new ItemsViewHolder(treeView.context, linearLayout);
        // The root has no row of its own; its ItemsViewHolder points at linearLayout, the
        // container for the rows shown when the root is expanded.
        treeView.root.setViewHolder(basicNodeViewHolder);
        treeView.expandNode(treeView.root);
        // Every call adds another ScrollView, so a second reply would stack a second tree under
        // the first.
        containerView.addView(containerView2);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downline);
        getSupportActionBar().setTitle(R.string.my_downline);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        treeContainer = findViewById(R.id.containerView);
        new ApiResponseHandler(this, MyDownline.this, AppHelper.username, MyDownline.this, 4).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One instance per row. parentNode must be assigned before a reply reaches onDataLoaded,
     * because that method reads it first.
     */
    public static final class DownlineNode extends Node.NodeViewHolder implements DataCallback {

        public RelativeLayout rowLayout;
        public Context context;
        public Activity activity;
        public PrintView arrowIcon;
        public Node parentNode;

        public DownlineNode(Context context, Activity activity) {
            super(context);
            this.context = context;
            this.activity = activity;
        }

        @Override
        public final void onDataLoaded(ArrayList<HashMap<String, String>> downlineList) {
            // A node reopened before its first reply sends a second request; only the first reply
            // that brings children fills it, so no row is added twice.
            if (!parentNode.children.isEmpty()) {
                return;
            }
            for (HashMap<String, String> downline : downlineList) {

                String id = downline.get("customer_id");
                String displayID = downline.get("customer_display_id");
                String firstName = downline.get("first_name");
                String lastName = downline.get("last_name");

                Node node = new Node(new DownlineNode.NodeInfo(firstName, lastName, displayID, id));
                node.setViewHolder(new DownlineNode(context, activity));
                // Attach under the parent node and show it at once if the parent is open
                node.parent = parentNode;
                parentNode.children.add(node);
                if (parentNode.expanded) {
                    // treeView comes from Node.NodeViewHolder; only an open parent gets new rows
                    // drawn, and a closed one shows them when next expanded.
                    treeView.addNode(treeView.getViewHolder(parentNode).getNodeItemsView(), node);
                }
            }
        }

        @Override
        public final View createNodeView(Node node, Object value) {
            NodeInfo nodeInfo = (NodeInfo) value;

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.downline_member_view, null, false);

            TextView tvCustomerDisplayID = view.findViewById(R.id.tvCustomerDisplayID);
            TextView tvName = view.findViewById(R.id.tvName);
            arrowIcon = view.findViewById(R.id.arrow_icon);
            TextView levelView = view.findViewById(R.id.tvLevel);
            rowLayout = view.findViewById(R.id.layout);

            tvCustomerDisplayID.setText(nodeInfo.displayID);
            tvName.setText(nodeInfo.firstName + " " + nodeInfo.lastName);

            // Level is the number of ancestors minus one
            int level = -1;
            // For the user's row, the loop visits only the root, giving level 0. A member directly
            // under the user gets level 1.
            Node levelNode = node.parent;
            while (levelNode != null) {
                level++;
                levelNode = levelNode.parent;
            }
            levelView.setText("Level " + level);

            // Each drawn row gets a new listener bound to this holder.
            node.clickListener = new MyDownlineLoadListener(this);

            // This count is always level + 1, so a value of 1 means the parent is the root, which
            // makes this the user's row.
            int levelCount = 0;
            Node rootNode = node.parent;
            while (rootNode != null) {
                levelCount++;
                rootNode = rootNode.parent;
            }

            // The node right under the root starts open and shows no level
            if (levelCount == 1) {
                // Starting open lets the members attached in MyDownline.onDataLoaded show without
                // a tap.
                node.expanded = true;
                levelView.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public final void toggle(boolean expanded) {
            // Open rows get a down arrow and a faint primary background; closed rows get a right
            // arrow and white.
            arrowIcon.setIconText(context.getResources().getString(expanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
            rowLayout.setBackgroundColor(expanded ? ContextCompat.getColor(context, R.color.end_primary_faint) : Color.WHITE);
        }

        /**
         * Holds the row's text and id; it comes back as the value in createNodeView.
         */
        public static final class NodeInfo {

            public String firstName, lastName, displayID, ID;

            public NodeInfo(String firstName, String lastName, String displayID, String ID) {
                this.firstName = firstName;
                this.lastName = lastName;
                this.displayID = displayID;
                this.ID = ID;
            }
        }
    }
}
