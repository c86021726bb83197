package Sav.Processor;

import java.io.IOException;

/**
 * Counts the concepts under a node.
 */
class TimedSingleTask extends SingleTask {
	TimedOperation op;

	TimedSingleTask(TimedOperation op, TreeNode location) throws IOException {
		super(op);
		this.op = op;
		walk(location);
	}

	boolean visit(ChildWalk frame, TreeNode node) throws IOException {
		op.timestamp++;
		return true;
	}
}
