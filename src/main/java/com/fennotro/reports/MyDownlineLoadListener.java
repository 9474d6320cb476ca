/*
 * Lazily loads children in the downline tree: on a click, a node with no children is recorded as
 * parentNode on the shared DownlineNode, and an ApiResponseHandler request for its NodeInfo ID is
 * started.
 */
package com.fennotro.reports;

import app.tracker.ApiResponseHandler;
import tree.Node;

public final class MyDownlineLoadListener implements Node.ClickListener {
    public final MyDownline.DownlineNode myDownline;

    public MyDownlineLoadListener(MyDownline.DownlineNode myDownline) {
        this.myDownline = myDownline;
    }

    // Loads the children of a node only the first time it is opened
    @Override
    public final void onClick(Node node, Object value) {
        // A node whose load returned no children stays empty, so each later click requests it
        // again.
        if (node.children().size() <= 0) {
            MyDownline.DownlineNode downline = myDownline;
            downline.parentNode = node;
            new ApiResponseHandler(downline.context, downline.activity, ((MyDownline.DownlineNode.NodeInfo) value).ID, downline, 4).execute();
        }
    }
}
