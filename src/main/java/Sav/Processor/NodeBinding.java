package Sav.Processor;

/**
 * The conNode of each trace entry, as NodeCollector gathers them, for Memory to commit.
 * The operation hands its result to Memory.control on its own, so it is not kept here.
 */
class NodeBinding extends NodeCollector {
	DataList slot = nodes;

	NodeBinding(TraceNodeOperation binding, DataList traces, TreeNode node) {
		super(binding, traces);
	}
}
