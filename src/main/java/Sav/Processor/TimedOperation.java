package Sav.Processor;

import java.io.IOException;

class TimedOperation extends Operation {
	long timestamp;

	TimedOperation(TreeNode seat, int sternness, int scope) throws IOException {
		super(seat, sternness, scope);
		execute();
	}

	TimedOperation(TreeNode shallow, TreeNode deep, int sternness, int sense,
		int scope) throws IOException {
		super(shallow, deep, sternness, sense, scope);
		execute();
	}

	void execute() throws IOException {
		// A zero weight means nothing runs and timestamp stays 0.
		timestamp = from.prefixWeight();
		if (timestamp == 0)
			return;
		if ((to == null) || (to == from)) {
			// For start 57 or more with limit 0, nothing runs and timestamp keeps the weight.
			if ((start >= 57) && (limit == 0))
				return;
			// Cleared before any task starts; it keeps the weight only on paths where no task
			// runs.
			timestamp = 0;
			executeSingle(from);
			if (TreeNode.guard == 0)
				return;
		}
		if (from.sameLeaf(to)) {
			timestamp = 0;
			executePair(from, to);
		}
	}

	void executeSingle(TreeNode location) throws IOException {
		if (location.readHeader() != 0)
			new TimedSingleTask(this, location);
	}

	void executePair(TreeNode start, TreeNode end) throws IOException {
		if ((start.readHeader() != 0) && (end.readHeader() != 0))
			new TimedPairTask(this, start, end);
	}
}
