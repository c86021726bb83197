/*
 * Adds a location to the node of a freshly made Hub, or hands a start and end pair in the same
 * leaf to a HubPairTask. Both constructors run execute last, so each sets its fields before
 * calling it.
 */
package Sav.Processor;

import java.io.IOException;

class HubOperation extends Operation {
	int kind;
	int depth;
	Hub hub;
	TreeNode node;
	boolean complete;
	boolean otherComplete;

	HubOperation(TreeNode seat, int sternness, int scope) throws IOException {
		super(seat, sternness, scope);
		hub = new Hub();
		execute();
	}

	HubOperation(TreeNode shallow, TreeNode deep, int sternness, int kind,
		int sense, int depth, int scope, boolean complete, boolean otherComplete)
			throws IOException {
		super(shallow, deep, sternness, sense, scope);
		hub = new Hub();
		this.kind = kind;
		this.depth = depth;
		this.complete = complete;
		this.otherComplete = otherComplete;
		execute();
	}

	void executeSingle(TreeNode location) throws IOException {
		// In the three-argument constructor end is never set, so it stays 0 here.
		node = hub.node;
		node.addPair(location, start, end, limit);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new HubPairTask(this, start, end);
	}
}
