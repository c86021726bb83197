package Sav.Processor;

import java.io.IOException;

/**
 * Removes the listed connections from every concept under a node.
 */
class TraceSingleTask extends SingleTask {
	TraceOperation op;

	TraceSingleTask(TraceOperation op, TreeNode location) throws IOException {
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
