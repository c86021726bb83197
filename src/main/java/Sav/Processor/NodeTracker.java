package Sav.Processor;

/**
 * The conNode of each list entry, as NodeCollector gathers them, for Memory to commit.
 */
class NodeTracker extends NodeCollector {
	NodeTracker(ListMatch binding, DataList list) {
		super(binding, list);
	}
}
