package Sav.Processor;

import java.io.IOException;

/**
 * Sets op.changed and stops at the first concept under a node that has every connection of the list.
 */
class ListMatchSingle extends SingleTask {
	ListMatch op;
	DataList list;

	ListMatchSingle(ListMatch op, TreeNode location, DataList list)
		throws IOException {
		super(op);
		this.op = op;
		this.list = list;
		binding = op.tracker;
		walk(location);
	}

	boolean visit(ChildWalk frame, TreeNode node) throws IOException {
		if (op.match(frame, node, list).isEmpty())
			op.changed = true;
		return !op.changed;
	}
}
