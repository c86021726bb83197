package Sav.Processor;

import java.io.IOException;

/**
 * Gathers into op.node what the listed connections of every concept under a node reach.
 */
class NodeSingleTask extends SingleTask {
	TraceNodeOperation op;

	NodeSingleTask(TraceNodeOperation op, TreeNode location)
		throws IOException {
		super(op);
		this.op = op;
		binding = op.binding;
		walk(location);
	}

	boolean visit(ChildWalk frame, TreeNode node) throws IOException {
		op.applyBindings(frame, node);
		return true;
	}
}
