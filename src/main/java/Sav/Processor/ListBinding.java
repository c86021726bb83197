package Sav.Processor;

/**
 * The conNode of each trace entry, as NodeCollector gathers them, for Memory to commit.
 */
class ListBinding extends NodeCollector {
	DataList slot = nodes;

	ListBinding(ListOperation binding, DataList traces) {
		super(binding, traces);
	}
}
