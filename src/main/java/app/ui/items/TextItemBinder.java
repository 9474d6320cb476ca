/*
 * Tree node renderer that shows each node's value in a new TextView, using String.valueOf so a
 * null value reads "null"; expansion changes do nothing.
 */
package app.ui.items;

import android.view.View;
import android.widget.TextView;

import app.tree.TreeNode;

public final class TextItemBinder extends TreeNode.NodeRenderer<Object> {

    @Override
    public View createView(TreeNode node, Object value) {
        TextView tv = new TextView(context);
        tv.setText(String.valueOf(value));
        return tv;
    }

    @Override
    public void onExpandChanged(boolean expanded) {}

    protected TextItemBinder() {
        super(null);
    }

}
