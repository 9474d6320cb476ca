package app.treeview;

/**
 * The tree a node renderer belongs to, set when the renderer is attached to a tree.
 */
public class NodeBinding {
}
