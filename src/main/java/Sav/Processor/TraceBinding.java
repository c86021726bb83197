package Sav.Processor;

/**
 * The conNode of each trace entry, as NodeCollector gathers them, for Memory to commit.
 */
class TraceBinding extends NodeCollector {
	DataList slot = nodes;

	TraceBinding(TraceOperation binding, DataList traces) {
		super(binding, traces);
	}
}
