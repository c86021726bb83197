package Sav.Processor;

import java.io.IOException;

class CountOperation extends Operation {
	long count;

	CountOperation(TreeNode seat, int sternness, int scope) throws IOException {
		super(seat, sternness, scope);
		execute();
	}

	CountOperation(TreeNode shallow, TreeNode deep, int sternness, int sense,
		int scope) throws IOException {
		super(shallow, deep, sternness, sense, scope);
		execute();
	}

	void execute() throws IOException {
		// A zero weight means nothing runs and count stays 0.
		count = from.prefixWeight();
		if (count == 0)
			return;
		if ((to == null) || (to == from)) {
			// For start 57 or more with limit 0, nothing runs and count keeps the weight.
			if ((start >= 57) && (limit == 0))
				return;
			// Cleared before any task starts; it keeps the weight only on paths where no task
			// runs.
			count = 0;
			executeSingle(from);
			if (TreeNode.guard == 0)
				return;
		}
		if (from.sameLeaf(to)) {
			count = 0;
			executePair(from, to);
		}
	}

	void executeSingle(TreeNode location) throws IOException {
		if (location.readHeader() != 0)
			new CountSingleTask(this, location);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new CountPairTask(this, start, end);
	}
}
