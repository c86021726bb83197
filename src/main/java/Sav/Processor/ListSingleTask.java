package Sav.Processor;

import java.io.IOException;

/**
 * Locates the concepts under a node that have every listed connection, gathers them in op.hub and, for
 * the operation's own location, sets op.node.
 */
class ListSingleTask extends SingleTask {
	ListOperation op;

	ListSingleTask(ListOperation op, TreeNode location) throws IOException {
		super(op);
		this.op = op;
		binding = op.binding;
		walk(location);
		// A class followed from a pair task adds to the same hub; only the top walk sets the node.
		if (location == op.from)
			op.setNode(op.hub.node);
	}

	boolean visit(ChildWalk frame, TreeNode node) throws IOException {
		if (op.filterList(frame, node, op.traces).isEmpty())
			locate(op.hub.node, op.from, node);
		return true;
	}
}
