package Sav.Processor;

import java.io.IOException;

/**
 * Removes every concept under a node.
 */
class RemoveSingleTask extends SingleTask {
	RemoveOperation op;

	RemoveSingleTask(RemoveOperation op, TreeNode location) throws IOException {
		super(op);
		this.op = op;
		walk(location);
	}

	boolean visit(ChildWalk frame, TreeNode node) throws IOException {
		op.done |= remove(op, node);
		return true;
	}

	/**
	 * Clears the keys above both op.start and 56: the terminator, the connections and, when start is
	 * below 57, the class members. Keys up to start stay, since the walk goes on into them.
	 */
	static boolean remove(Operation op, TreeNode node) throws IOException {
		boolean done = false;
		for (int key = Math.max(op.start, 56) + 1; key <= 62; key++)
			done |= ((key == 59) ? node.removeTerminator() : node.removeKey(key));
		return done;
	}
}
