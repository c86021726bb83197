package Sav.Processor;

/**
 * The conNode of each trace entry, as NodeCollector gathers them, for Memory to commit.
 * The operation hands its result to Memory.control on its own, so it is not kept here.
 */
class CollectionBinding extends NodeCollector {
	DataList slot = nodes;

	CollectionBinding(ListCopyOperation binding, DataList traces, DataList copies) {
		super(binding, traces);
	}
}
