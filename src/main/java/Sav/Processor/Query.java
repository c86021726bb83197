/*
 * Routes lookups and changes on an Association to TreeNode calls. Most forms that take other first
 * use seat to find the node of self.conNode at other.seeTrace, then hand that node and
 * other.seeNode to the matching pair call on TreeNode. Results come back as Associations through
 * wrap. A change is recorded with self.noteSet or self.noteClear only when the TreeNode call
 * reports that it made one. When a side that is needed has nothing, a lookup gives an empty
 * Association, a list from createAssList, false or 0, and makes no TreeNode call.
 */
package Sav.Processor;

import java.io.IOException;

/**
 * Associationの照会と更新をTreeNodeの操作に振り分けるクラス。
 * <p>
 * selfだけの形はselfのseeNodeに、otherを伴う形はotherのseeTraceの位置の
 * selfのconNodeとotherのseeNodeの組に働く。
 */
class Query {

    //照会・更新される側
    Association self;

    //照合に使う側。単独の形ではnull
    Association other;

    /**
     * With only self, other stays null, so only the forms that never read other may be called on
     * this Query.
     */
    Query(Association self) {
        this.self = self;
    }

    Query(Association self, Association other) {
        this.self = self;
        this.other = other;
    }

    /**
     * 結果のTreeNodeをAssociationにする。nullは空のAssociationになる。
     *
     */
    static Association wrap(TreeNode node) {
        if (node == null) {
            return new Association();
        }
        // If node is already its hub's root, that hub is reused as it is.
        if (node.hub == null || node.hub.node != node) {
            // 切り離されたnodeは新しいHubの根になる
            Hub hub = new Hub();
            hub.node = node;
            node.hub = hub;
        }
        return new Association(node.hub);
    }

    /**
     * otherのseeTraceの位置にあるselfのnodeを返す。どちらかが空ならnull。
     *
     */
    TreeNode seat(int category) throws IOException {
        if (!self.has() || !other.has()) {
            return null;
        }
        // With a single trace entry (next is null), conNode itself is the seat and no find is
        // done.
        if (other.seeTrace.next == null) {
            return self.conNode;
        }
        return self.conNode.find(other.seeTrace, category);
    }

    Association get(int category, int sense, int otherSense, int resolution,
                    int otherResolution) throws IOException {
        // The link is looked up from self.conNode by other's trace and node, with each side's own
        // sense, resolution and complete flag.
        if (!self.has() || !other.has()) {
            return new Association();
        }
        return wrap(self.conNode.getLink(other.seeTrace, other.seeNode,
                                           category, sense, otherSense,
                                           resolution, otherResolution,
                                           self.complete, other.complete));
    }

    boolean has(int category, int sense, int evidence,
                int otherResolution) throws IOException {
        return (self.has() && other.has() &&
                self.conNode.hasLink(other.seeTrace, other.seeNode,
                                        category, sense, evidence,
                                        otherResolution));
    }

    void clear(int category, int sense, int resolution) throws IOException {
        Association other1 = other;
        // An empty other makes clear do nothing, even when self holds something.
        if (!other1.has()) {
            return;
        }
        // When depends returns 0 or more, the result of other.get() takes other's place, so its
        // trace and node are what removeLink matches.
        if (self.depends(other1) >= 0) {
            other1 = other1.get();
        }
        // noteClear runs only when removeLink reports a removal.
        if (self.has() &&
            self.conNode.removeLink(other1.seeTrace, other1.seeNode,
                                    category, sense, resolution)) {
            self.noteClear();
        }
    }

    void clear(int category, int otherResolution) throws IOException {
        // Without other, self's own seeTrace is passed, with no node and sense 0.
        if (self.has() &&
            self.conNode.removeLink(self.seeTrace, null, category, 0,
                                    otherResolution)) {
            self.noteClear();
        }
    }

    Association connection(int category, int otherResolution,
                           DataList list) throws IOException {
        if (!self.has()) {
            return new Association();
        }
        return wrap(self.seeNode.listNode(category, otherResolution, list));
    }

    Association connection(int category, int evidence, int otherResolution,
                           DataList list) throws IOException {
        // seat returns null when either side is empty, which gives an empty Association here.
        TreeNode node = seat(category);
        if (node == null) {
            return new Association();
        }
        return wrap(node.listPairNode(other.seeNode, category, evidence,
                                      otherResolution, list));
    }

    DataList connectionList(int category, int otherResolution,
                            DataList list) throws IOException {
        if (!self.has()) {
            // An empty self gives createAssList(list) instead of a wrapped result.
            return self.createAssList(list);
        }
        return wrap(self.seeNode.collect(category, otherResolution, list));
    }

    DataList connectionList(int category, int evidence, int otherResolution,
                            DataList list) throws IOException {
        TreeNode node = seat(category);
        if (node == null) {
            return self.createAssList(list);
        }
        return wrap(node.collectPair(other.seeNode, category, evidence,
                                     otherResolution, list));
    }

    /**
     * TreeNodeのリストを、種別を保ったままAssociationのリストにする。
     *
     */
    static DataList wrap(DataList nodes) {
        DataList result = new DataList();
        // The node is read before hasCurrent is checked; getFirst and getNext move the list's
        // cursor, so nodes is left at its end.
        TreeNode node = (TreeNode) nodes.getFirst();
        while (nodes.hasCurrent()) {
            // Each entry keeps its types. For example, nodes typed t1 then t2 give two
            // Associations typed t1 then t2, in that order.
            result.add(nodes.getTypes(), wrap(node));
            node = (TreeNode) nodes.getNext();
        }
        return result;
    }

    boolean hasConnection(int category, int otherResolution,
                          DataList list) throws IOException {
        return (self.has() &&
                self.seeNode.listCheck(category, otherResolution, list));
    }

    boolean hasConnection(int category, int evidence, int otherResolution,
                          DataList list) throws IOException {
        TreeNode node = seat(category);
        return (node != null &&
                node.listCheckPair(other.seeNode, category, evidence,
                                   otherResolution, list));
    }

    boolean setCConnection(int category, int otherResolution,
                           DataList list) throws IOException {
        // noteSet runs, and true is returned, only when listInsert reports an insertion; the pair
        // form below keeps the same rule.
        if (self.has() &&
            self.seeNode.listInsert(category, otherResolution, list)) {
            self.noteSet();
            return true;
        }
        return false;
    }

    boolean setCConnection(int category, int evidence, int otherResolution,
                           DataList list) throws IOException {
        TreeNode node = seat(category);
        if (node != null &&
            node.listInsertPair(other.seeNode, category, evidence,
                                otherResolution, list)) {
            self.noteSet();
            return true;
        }
        return false;
    }

    boolean clearConnection(int category, int otherResolution,
                            DataList list) throws IOException {
        if (self.has() &&
            self.seeNode.listRemove(category, otherResolution, list)) {
            self.noteClear();
            return true;
        }
        return false;
    }

    boolean clearConnection(int category, int evidence, int otherResolution,
                            DataList list) throws IOException {
        TreeNode node = seat(category);
        if (node != null &&
            node.listRemovePair(other.seeNode, category, evidence,
                                otherResolution, list)) {
            self.noteClear();
            return true;
        }
        return false;
    }

    Association getBy(int category, int otherResolution,
                      DataList list) throws IOException {
        if (!self.has()) {
            return new Association();
        }
        return wrap(self.seeNode.listLocate(category, otherResolution, list));
    }

    Association getBy(int category, int evidence, int otherResolution,
                      DataList list) throws IOException {
        TreeNode node = seat(category);
        if (node == null) {
            return new Association();
        }
        return wrap(node.listLocatePair(other.seeNode, category, evidence,
                                        otherResolution, list));
    }

    long power(int category, int otherResolution) throws IOException {
        if (!self.has()) {
            return 0;
        }
        // For an empty self, 0 is returned without calling count.
        return self.seeNode.count(category, otherResolution);
    }

    long power(int category, int evidence,
               int otherResolution) throws IOException {
        TreeNode node = seat(category);
        if (node == null) {
            return 0;
        }
        return node.countPair(other.seeNode, category, evidence,
                              otherResolution);
    }

    boolean extend(boolean flag) throws IOException {
        // sweep gets flag; when it reports a change, note records a set for true or a clear for
        // false.
        if (self.has() && self.seeNode.sweep(flag)) {
            note(flag);
            return true;
        }
        return false;
    }

    boolean extend(boolean flag, int category,
                   int evidence) throws IOException {
        // A null seat makes extend return false without recording anything.
        TreeNode node = seat(category);
        if (node != null &&
            node.sweepPair(flag, other.seeNode, category, evidence)) {
            note(flag);
            return true;
        }
        return false;
    }

    /**
     * extendClassは概念を登録し、detailClassは登録を削除する。
     *
     */
    void note(boolean flag) throws IOException {
        if (flag) {
            self.noteSet();
        }
        else {
            self.noteClear();
        }
    }
}
