/*
 * Adds one to op.count for each node, at or under location, that the shared walk accepts; visit
 * never stops the walk.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * Counts the concepts under a node.
 */
class CountSingleTask extends SingleTask {
	CountOperation op;

	CountSingleTask(CountOperation op, TreeNode location) throws IOException {
		super(op);
		this.op = op;
		walk(location);
	}

	boolean visit(ChildWalk frame, TreeNode node) throws IOException {
		op.count++;
		return true;
	}
}
