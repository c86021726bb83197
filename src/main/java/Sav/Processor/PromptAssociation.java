package Sav.Processor;

/** Operational node functions association.
 *                     Prompt Buffer of Association Elements.
 *
 * @version 6.1
 */

public
class PromptAssociation extends Association {

//  Flag for checking prompt storage addittion.
    long            storedState;
//  Prompt storage.
    TreeNode        storeNode;

    /**
     * A storedState of -1 makes the first store() copy whenever hub.state is at least zero.
     */
    public PromptAssociation() {
        hub = new Hub();
        hub.observation++;
        storedState = -1;
    }

public void close() {

}

public void open() {

}

/**
 * Method for save operation implementation.
 */
public void save() {

}

/**
 * Node remove. Resets the hub and clears the node's subnodes.
 * @return always true.
 */
public boolean delete() {
    hub.reset();
    storeNode = null;
    if(hub.node.childCount > 0) {
        hub.node.onlyChild = null;
        hub.node.children = null;
    };
    hub.node.childCount = 0;
    hub.node.dirty = false;
    return true;
}

/**
 * Save hierarchy of connections in storage, created from <CODE>access</CODE> node.  */
public void store() {
    // Copies only when hub.state has moved past the last snapshot.
    if(storedState < hub.state) {
        hub.reset();
        storeNode = (TreeNode) hub.node.copyTree((TreeNode)null);
        storedState = hub.state;
    };
}

/**
 * Restores hierarchy of connections from storage, created from <CODE>access</CODE> node.  */
public void restore() {
    if(storeNode == null) return;
    if(storedState < hub.state) {
        hub.reset();
        // A copy becomes hub.node, so the snapshot stays for the next restore.
        hub.node = (TreeNode) storeNode.copyTree((TreeNode)null);
        storedState = hub.state;
    };
}

/**
 * Fixes addition in prompt storage.  */
void noteSet() {
    if(hub.setUp()) {
        state++;
        if(TreeNode.guard == 0) return;
    };
    // Resetting to -1 makes the next store()/restore() act even if hub.state has not changed.
    storedState = -1;
}
}
