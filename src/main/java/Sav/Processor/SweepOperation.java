/*
 * Starts sweep tasks from its constructors, with limit fixed at 0 and the extend flag stored
 * before execute runs.
 */
package Sav.Processor;

import java.io.IOException;

class SweepOperation extends Operation {
	boolean changed;
	boolean extend;

	SweepOperation(boolean extend, TreeNode seat) throws IOException {
		super(seat, 57, 0);
		this.extend = extend;
		execute();
	}

	SweepOperation(boolean extend, TreeNode shallow, TreeNode deep,
		int sternness, int sense) throws IOException {
		super(shallow, deep, sternness, sense, 0);
		this.extend = extend;
		execute();
	}

	void execute() throws IOException {
		if ((to == null) || (to == from)) {
			executeSingle(from);
			if (TreeNode.guard == 0)
				return;
		}
		// The pair path needs start below 57, so the one-node constructor, which passes 57, never
		// reaches it even when guard is nonzero.
		if ((start < 57) && (from.sameLeaf(to)))
			executePair(from, to);
	}

	void executeSingle(TreeNode location) throws IOException {
		if (location.readHeader() != 0)
			new SweepSingleTask(this, location);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new SweepPairTask(this, start, end);
	}
}
