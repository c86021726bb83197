/*
 * Gives clients a query and update handle over one concept tree held by a Hub. The handle tracks
 * its place at three levels: a fixed base (fixTrace/fixNode), a connection path below it
 * (conTrace/conNode), and a selection inside that connection (seeTrace/seeNode). It also keeps an
 * iteration cursor (curTrace/curNode). Navigation calls such as con, uncon, see, fix and regain
 * only edit the traces and drop cached nodes; accession() later resolves the nodes again from the
 * hub root when they are needed. Write methods check that the storage is writable, create missing
 * paths through accessSet, and record changes through noteSet or noteClear. The recursive
 * collectors walk with getFirst/getNext and con/uncon pairs that must stay balanced, and
 * multi-association queries go to Query.
 */
package Sav.Processor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;
import java.util.Vector;

/**
 * データのクエリクラス。
 * <p>
 * クライアントから操作するためのメソッドを集めたクラス。
 */
public class Association implements Cloneable, Observer {

    //オープン中のﾃﾞｰﾀﾍﾞｰｽへのﾘﾝｸ
    Hub hub;

    //fixTraceで固定された接続位置のTreeNode
    TreeNode fixNode;

    //接続で絞られた概念群のTreeNode
    TreeNode conNode;

    //seeTraceで絞られた概念群のTreeNode
    TreeNode seeNode;

    //現在の概念のTreeNode
    TreeNode curNode;

    //固定された接続位置のkey
    Trace fixTrace = new Trace();

    //接続で絞られた概念群のkey
    Trace conTrace = new Trace();

    //seeで絞られた概念群のkey
    Trace seeTrace = new Trace();

    //現在の概念のkey
    Trace curTrace;

    //fixTraceの終端
    Trace fixTraceEnd = fixTrace;

    //conTraceの終端
    Trace conTraceEnd = conTrace;

    //con処理の戻りﾙｰﾄ
    Stack conRoute = new Stack();

    //con処理時のseeTraceの戻りﾙｰﾄ
    Stack seeRoute = new Stack();

    //HUBの状態ﾄﾗｯｷﾝｸﾞ。-1は未接続。
    long state = -1;

    /**
     * Default category used by the overloads that take none, such as getFirst(), getNext(),
     * has(Concept) and get(); setCategory() puts it back to 57.
     */
    int category = 57;

    /**
     * Default sense flags; 64 is 0x40, so by default only the bit tested by getSense0 and
     * hasCriterion's filter check is set, and the low six bits read by getSense1 are zero.
     */
    int sense = 64;

    /**
     * Default resolution passed to node acceptance and criterion checks; hasCriterion gives -1 and
     * 0 their own branches, and other values go through the general path.
     */
    int resolution = 0;

    /**
     * Flag that get() copies onto the association it returns; the class otherwise only stores and
     * reports it.
     */
    boolean complete = true;

    /**
     * Creates a Hub with no path. Every constructor and clone increments hub.observation, and
     * finalize decrements it to decide when the last user of the hub is gone.
     */
    public Association() {
        hub = new Hub();
        ++hub.observation;
    }

    /**
     * Splits the string into directory and root name through the (String, boolean) constructor,
     * opening the store writable.
     */
    public Association(String name) throws IOException {
        this(name, true);
    }

    /**
     * Uses name as the directory and rootName as the stored file, opened writable.
     */
    public Association(String name, String rootName) throws IOException {
        equip(name, rootName, true);
    }

    /**
     * Hubを生成する。
     *
     * @param name String
     * @param rootName String
     * @exception IOException
     */
    void equip(String name, String rootName, boolean writable) throws
            IOException {
        // Adds the text returned by decipher to a root name that contains no dot before the path
        // is built.
        if (rootName.indexOf('.') < 0) {
            rootName += decipher("");
        }
        String path;
        // With no directory, the root name alone becomes the path; otherwise directory and root
        // name are joined with the platform separator.
        if (name == null && TreeNode.guard == 0) {
            path = rootName;
        }else{
            // On platforms whose separator is a backslash, forward slashes in the directory are
            // converted, so the same input string works on both kinds of system.
            if (File.separatorChar == '\\')
                name = name.replace('/', '\\');
            path = name + File.separator + rootName;
        }
        // The hub is built from the final path and the writable flag, and the counter that
        // finalize relies on is raised.
        hub = new Hub(path, writable);
        ++hub.observation;
    }

    /**
     * Observer callback from the hub. Setting state to -1 makes the next accession unequal to
     * hub.state, so it resolves the nodes again instead of trusting cached ones.
     */
    public void update(Observable target, Object args) {
        state = -1;
        // Cached nodes are dropped only while fixNode is set, which is when this instance
        // registered itself with the hub as an observer.
        if (fixNode != null) {
            fixNode = null;
            conNode = null;
            seeNode = null;
            curNode = null;
        }
    }

    /**
     * 必要なら接続を 実行する。
     *
     */

    boolean accession() throws IOException {
        // A cached selection node short-cuts the whole lookup; the answer then depends only on
        // whether its header still reads as non-zero.
        if (seeNode != null) {
            if (seeNode.readHeader() == 0) {
                return false;
            }
            return true;
        }
        // With no selection node and no hub change since the last attempt, a previous resolution
        // already failed, so false is returned at once without walking the tree again.
        if (state == hub.state) {
            return false;
        }

        // 最後に接続されたHub.stateを保存する
        state = hub.state;

        // Nodes are resolved in order, each from the one above: fixNode from the hub root, conNode
        // from fixNode, seeNode from conNode. A null at any level stops the walk and leaves the
        // lower levels unresolved.
        if (fixNode == null) {
            // fixTraceに従い、HubのnodeからfixNodeを探す。
            fixNode = hub.node.find(fixTrace);
            if (fixNode == null) {
                return false;
            }

            // Registration happens only when fixNode is first found, so hub notifications reach
            // only associations that hold cached nodes.
            hub.addObserver(this);
        }

        if (conNode == null) {
            // conTraceに従い、fixNodeからconNodeを探す。
            conNode = fixNode.find(conTrace);
            // A node whose header reads zero is treated as absent, the same as a failed find.
            if (conNode == null || conNode.readHeader() == 0) {
                return false;
            }
        }

        // An empty seeTrace presumably resolves to conNode itself, which is how see() and con()
        // later treat the empty selection.
        if (seeNode == null) {
            seeNode = conNode.find(seeTrace);
            if (seeNode == null || seeNode.readHeader() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 必要なら接続を 実行する。 必要ならpathを作る
     *
     */
    void accessSet() throws IOException {
        // Ensures the fixed and connection paths exist before a write. It first tries ordinary
        // resolution and then creates with insertPath only the levels that are still missing.
        accession();
        if (seeNode != null) {
            return;
        }
        // Inserting rather than finding means a write at a new position builds the intermediate
        // nodes, unlike accession, which only reports false.
        if (fixNode == null) {
            fixNode = hub.node.insertPath(fixTrace);
        }
        if (conNode == null) {
            conNode = fixNode.insertPath(conTrace);
        }
        // seeNode is filled only for an empty selection. With a non-empty seeTrace it can stay
        // null here, so writers after accessSet work from conNode and insert the selection path
        // themselves.
        if (seeTrace.next == null) {
            seeNode = conNode;
        }
    }

    /**
     * Uses the other association's category and resolution but this association's own sense as the
     * first sense.
     */
    public Association get(Association other) throws IOException {
        return get(other, other.category, sense, other.sense, resolution,
                other.resolution);
    }

    public Association get(Association other, int category, int sense,
                           int otherSense, int resolution,
                           int otherResolution) throws IOException {
        // The combined lookup is built by Query from both associations. The result is whatever
        // Query.get returns for the given category, senses and resolutions.
        return new Query(this, other).get(category, sense, otherSense,
                                          resolution, otherResolution);
    }

    /**
     * 他の表現を登録する。
     *
     */
    public Association set(Association other) throws IOException {
        // Registers the other association's current selection with all of its own parameters.
        return set(other, other.category, other.sense, other.resolution);
    }

    /**
     * 他の表現を登録する。
     *
     */
    public Association set(Association other, int sense) throws IOException {
        return set(other, sense, other.sense, other.resolution);
    }

    /**
     * 他の表現を登録する。
     *
     */
    public Association set(Association other, int category,
                               int sense) throws IOException {
        // Keeps the other association's resolution and takes category and sense from the caller.
        return set(other, category, sense, other.resolution);
    }

    /**
     * 他の表現を登録する。
     *
     */
    public Association set(Association other, int category, int sense,
                           int resolution) throws IOException {
        // Every write path starts with this writability check and throws SecurityException with
        // the store path appended to the message, before any node is touched.
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        // If the other association does not resolve to an existing selection, there is nothing to
        // register and this returns unchanged.
        if (!other.has()) {
            return this;
        }
        // depends returns 0 when both associations stand at the same position on the same store.
        // Registering a position into itself is skipped.
        int result = depends(other);
        if (result == 0) {
            return this;
        }
        // A positive result means the other position is related to this one on the same store. It
        // is first copied into an in-memory association by get(), so the insert below does not
        // change the tree that other1 is reading.
        Association other1 = ((result > 0) ? other.get() : other);

        // 絞り込まれたTreePathの終端nodeを得る
        accessSet();
        // The target node is conNode itself when the other side has no selection (guard zero).
        // Otherwise it is the other side's seeTrace path, created under conNode.
        TreeNode node = ((other1.seeTrace.next == null) ?
                         ((TreeNode.guard != 0) ?
                          conNode.insertPath(other1.seeTrace) :
                          conNode) :
                         conNode.insertPath(other1.seeTrace));
        // addPair reports whether anything changed; noteSet runs only then, so repeated
        // registration of the same pair does not bump the state counter.
        if (node.addPair(other1.seeNode, category, sense, resolution)) {
            noteSet();
        }
        return this;
    }

    /**
     * state is what accession compares against hub.state. Advancing it only when hub.setUp returns
     * true decides whether this instance's cached nodes are still reused after its own write.
     */
    void noteSet() {
        if (hub.setUp()) {
            ++state;
        }
    }

    /**
     * Compares this position with the other's. It returns -1 for unrelated positions, 0 for the
     * same position, 1 when the other reaches past the shared prefix, and 2 when only this one
     * does. Writers treat any result of 0 or more as "same tree region" and copy the other side
     * first.
     */
    int depends(Association other) {
        // Different Hub objects still count as the same store when their absolute paths match. An
        // empty path on either side is treated as unrelated, giving -1.
        if (hub != other.hub) {
            String path = getAbsolutePath();
            String otherPath = other.getAbsolutePath();
            if (path.length() == 0 || otherPath.length() == 0) {
                return -1;
            }
            if (path.equals(otherPath) == false) {
                return -1;
            }
        }
        // Each side's fixTrace and conTrace are chained into one full path and normalised with
        // Concept.normal before comparing, so a split between fixed and connected parts does not
        // change the result.
        Trace a = new Trace();
        Trace b = new Trace();
        a.insert(fixTrace).insert(conTrace);
        b.insert(other.fixTrace).insert(other.conTrace);
        Concept.normal(a);
        Concept.normal(b);
        Trace remnantA = new Trace();
        Trace remnantB = new Trace();
        // Trace.equals fills remnantA and remnantB with whatever lies past the common prefix and
        // returns false when the paths diverge, giving -1.
        if (a.equals(b, remnantA, remnantB) == false) {
            return -1;
        }
        // Same next reference, such as both null, means neither side has a remnant, so the
        // positions are the same. Example: this at A.B and other at A.B gives 0; other at A.B.C
        // gives 1; this at A.B.C and other at A.B gives 2.
        if (remnantA.next == remnantB.next) {
            return 0;
        }
        if (remnantB.next != null) {
            return 1;
        }
        return 2;
    }

    public Association clear(Association other) throws IOException {
        return clear(other, other.category, other.sense, other.resolution);
    }

    /**
     * Removes the pairs with the other association that match the given category, sense and
     * resolution, after the writability check; the removal itself is done by Query.clear.
     */
    public Association clear(Association other, int category, int sense,
                             int resolution) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        (new Query(this, other)).clear(category, sense, resolution);
        return this;
    }

    /**
     * 選択された現段以下の概念を取得する。
     *
     */
    public Association get() throws IOException {
        // The copy is made into a new path-less association. The current selection is registered
        // with this category, a fixed sense of 64 and this resolution, so the result no longer
        // aliases this tree, and the complete flag is carried over.
        Association result = new Association();
        result.set(this, category, 64, resolution);
        result.setComplete(isComplete());
        return result;
    }

    /**
     * 接続位置が存在するか否か の論理値を返す。
     *
     */
    public boolean has() throws IOException {
        // True only when fixed, connection and selection nodes all resolve and have non-zero
        // headers.
        return accession();
    }

    public boolean has(int connectType) throws IOException {
        // The trace test comes first because it needs no I/O. A selection whose first mark is not
        // connectType fails before accession, and only then is conNode asked about that edge.
        return ((seeTrace.next == null ||
                 seeTrace.next.mark == connectType) &&
                accession() &&
                conNode.hasEdge(connectType));
    }

    public boolean has(String notation) throws IOException {
        return has(new Concept(notation));
    }

    public boolean has(String notation, int category) throws IOException {
        return has(new Concept(notation), category);
    }

    public boolean has(Concept concept) throws IOException {
        return has(concept, category);
    }

    public boolean has(Concept concept, int category) throws IOException {
        // The String and Concept overloads all end here. They move the cursor as get does, so a
        // has() call also positions a following getNext.
        return get(concept, category) != null;
    }

    public Concept get(String notation) throws IOException {
        return get(new Concept(notation));
    }

    public Concept get(String notation, int category) throws IOException {
        return get(new Concept(notation), category);
    }

    public Concept get(Concept concept) throws IOException {
        return get(concept, category);
    }

    public Concept get(Concept concept, int category) throws IOException {
        // The cursor is set to the concept's own identifier object even before the lookup, and it
        // stays there when null is returned. A following getNext can then continue from that
        // position even if no node exists for it.
        curTrace = concept.identifier;
        curNode = null;

        Trace tail = new Trace();
        Trace otherTail = new Trace();

        // tail receives the part of seeTrace left past the shared prefix. Requiring it empty means
        // the concept must lie inside the current selection; anything outside is rejected without
        // touching the tree.
        if (seeTrace.equals(concept.identifier, tail, otherTail) &&
            tail.next == null) {
            // The node is looked up under conNode with the whole identifier, which the code treats
            // as relative to the connection, not to seeNode.
            if (accession()) {
                curNode = conNode.find(concept.identifier, category);
                // A node that exists but fails accepts for this category and resolution is treated
                // as missing.
                if (curNode != null &&
                    curNode.accepts(category, resolution) == false) {
                    curNode = null;
                }
            }
            if (curNode == null) {
                return null;
            }
            return new Concept(curTrace);
        }
        return null;
    }

    /**
     * 概念の登録。
     *
     */
    public Association set(String notation) throws IOException {
        return set(new Concept(notation));
    }

    /**
     * 概念の登録。
     *
     */
    public Association set(Concept concept) throws IOException {
        // Registers a concept under the current connection position, creating the path when
        // needed.
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        // accessSet guarantees conNode is non-null here, even when the connection path did not
        // exist before.
        accessSet();
        // The path for the identifier is created under conNode and a terminator is added at its
        // end; noteSet runs only when the terminator was new.
        if (conNode.insertPath(concept.identifier).insertTerminator()) {
            noteSet();
        }
        return this;
    }

    /**
     * 概念の削除。
     *
     */
    public Association clear(String notation) throws IOException {
        return clear(new Concept(notation));
    }

    /**
     * 概念の削除。
     *
     */
    public Association clear(Concept concept) throws IOException {
        // Removes a concept from the current connection position if it is present.
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        if (accession()) {
            // The lookup always uses category 57, not this association's category, so the removal
            // finds the node whatever category the handle is set to.
            TreeNode node = conNode.find(concept.identifier, 57);
            if (node != null && node.removeTerminator()) {
                // Only the terminator is removed while the node still has children. A childless
                // node's whole path is removed so no empty branch is left, and noteClear then
                // prunes empty ancestors.
                if (node.childCount == 0) {
                    conNode.removePath(concept.identifier);
                }
                noteClear();
            }
        }
        return this;
    }

    /**
     * 現在の接続指定内容を保存 し、復元の起点とする。
     *
     */
    public void fix() {
        // Nothing happens when conTrace is empty. Otherwise the connection chain is moved onto the
        // end of fixTrace, so the current position becomes the new base that regain returns to.
        if (conTraceEnd != conTrace) {
            // The chain is moved, not copied: fixTraceEnd takes over conTraceEnd and conTrace is
            // emptied. Both traces stay consistent without allocating new nodes.
            fixTraceEnd.next = conTrace.next;
            fixTraceEnd = conTraceEnd;
            conTrace.next = null;
            conTraceEnd = conTrace;

            // fixNode takes the cached connection node, which may be null and is then resolved
            // again lazily. The route stacks are reset, so uncon cannot step back past the fix.
            fixNode = conNode;
            conRoute = new Stack();
            seeRoute = new Stack();
        }
    }

    /**
     * 接続位置を最後に固定された状態にする。
     *
     */
    public void regain() {
        // Discards every connection, selection and cursor made since the last fix. fixNode is kept
        // because the fixed base did not change.
        conRoute = new Stack();
        seeRoute = new Stack();

        // Setting state to -1 forces the next accession to resolve conNode and seeNode again from
        // the kept fixNode.
        state = -1;
        conTrace.next = null;
        conTraceEnd = conTrace;
        conNode = null;
        seeTrace = new Trace();
        seeNode = null;
        curTrace = null;
        curNode = null;
    }

    /**
     * 概念に接続する。
     *
     */
    public Association con(Concept concept) {
        // A null concept leaves the position unchanged.
        if (concept == null) {
            return this;
        }
        // Reference equality with the cursor trace means the caller is connecting to the concept
        // that getFirst/getNext just returned. con() then reuses curNode instead of resolving the
        // path again.
        if (concept.identifier == curTrace) {
            return con();
        }
        con(concept.identifier);
        return this;
    }

    /**
     * traceで更に細分する。
     *
     */
    void con(Trace trace) {
        // Connects one step deeper along the given trace.
        Trace tail = new Trace();
        Trace otherTail = new Trace();
        // The previous end of conTrace and the previous selection are pushed before any change, so
        // uncon can restore both. This happens even for an empty trace, which keeps con/uncon
        // calls balanced.
        conRoute.push(conTraceEnd);
        seeRoute.push(seeTrace);
        conTraceEnd = conTraceEnd.insert(trace);
        curTrace = null;
        curNode = null;
        // An empty trace changes nothing else, so cached nodes and state stay valid.
        if (trace.next == null) {
            return;
        }
        // When the current selection reaches past the trace being connected, the leftover part of
        // the selection is kept as the new selection below the new connection. Example: selection
        // X.Y and con(X) give a selection of Y.
        if (seeTrace.equals(trace, tail, otherTail) && tail.next != null) {
            seeTrace = new Trace();
            seeTrace.next = tail.next;
            Concept.normal(seeTrace);
            if (TreeNode.guard == 0) {
                conNode = null;
                seeNode = null;
                state = -1;
                return;
            }
        }
        // In every other case the selection is reset to a fresh head node, and all cached
        // connection and selection nodes are dropped, with state -1, so the next access resolves
        // the longer path.
        seeTrace = new Trace(0);

        conNode = null;
        seeNode = null;
        state = -1;
    }

    /**
     * 接続指定。
     *
     */
    public Association con(int conNotation) {
        // Appends a single connection mark, which testConnect limits to 56 through 62 inclusive.
        testConnect(conNotation);
        Trace t = new Trace();
        conRoute.push(conTraceEnd);
        seeRoute.push(seeTrace);
        // The new mark node becomes both the last element of conTrace and its recorded end, after
        // the old end and selection have been pushed for uncon.
        conTraceEnd = conTraceEnd.next = new Trace(conNotation);
        // For marks up to 57, a selection that starts with the same mark keeps its remainder below
        // the new connection; for higher marks, or a different first mark, the selection is reset.
        if (conNotation <= 57 &&
            seeTrace.next != null &&
            seeTrace.next.mark == conNotation) {
            t.next = seeTrace.next.next;
            seeTrace = new Trace();
            seeTrace.next = t.next;
            Concept.normal(seeTrace);
            if (TreeNode.guard != 0) {
                seeTrace = new Trace(0);
            }
        }
        else {
            seeTrace = new Trace(0);
        }

        conNode = null;
        seeNode = null;
        state = -1;
        curTrace = null;
        curNode = null;
        return this;
    }

    /**
     * 概念指定。
     *
     */
    public Association con(String notation) {
        return con(new Concept(notation));
    }

    /**
     * Replaces the selection with the concept's identifier; the identifier object itself is
     * stored, not a copy.
     */
    public Association see(Concept concept) {
        if (concept == null) {
            return this;
        }
        // A selection that already has a class level counted by Concept.countClassLevel cannot be
        // replaced this way and raises IndexOutOfBoundsException naming the concept.
        if (Concept.countClassLevel(seeTrace) > 0) {
            throw new IndexOutOfBoundsException(decipher("") +
                                                concept + decipher(""));
        }
        // Only seeNode and the cursor node are dropped, and state -1 makes accession resolve the
        // new selection from the cached conNode.
        seeTrace = concept.identifier;
        seeNode = null;
        state = -1;
        curNode = null;
        return this;
    }

    /**
     * Selects by a single mark, which testNotation limits to 31 through 56 inclusive; the
     * one-element trace is normalised like other selections.
     */
    public Association see(int cardinality) {
        testNotation(cardinality);
        seeTrace = new Trace();
        seeTrace.next = new Trace(cardinality);
        Concept.normal(seeTrace);
        seeNode = null;
        state = -1;
        curNode = null;
        return this;
    }

    public Association see(String notation) {
        return see(new Concept(notation));
    }

    /**
     * Copies the handle so the copy can navigate on its own over the same hub.
     */
    public Object clone() {
        Association assoc = null;
        try {
            assoc = (Association) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        // fixTrace and conTrace are rebuilt through insert, so con, uncon and fix on the copy do
        // not relink the original's chains. seeTrace and curTrace are still shared references.
        assoc.fixTrace = new Trace();
        assoc.fixTraceEnd = assoc.fixTrace.insert(fixTrace);
        assoc.conTrace = new Trace();
        assoc.conTraceEnd = assoc.conTrace.insert(conTrace);
        // Stack.clone is shallow, so the copy's route stacks hold the same Trace entries as the
        // original's.
        assoc.conRoute = (Stack) conRoute.clone();
        assoc.seeRoute = (Stack) seeRoute.clone();

        // The copy registers for hub notifications only when it carries cached nodes, which
        // matches what accession does on first resolution. Either way it counts as a further user
        // of the hub.
        if (assoc.fixNode != null) {
            hub.addObserver(assoc);
        }
        ++hub.observation;
        return assoc;
    }

    /**
     * 最初の概念を返す。
     *
     */
    public Concept getFirst() throws IOException {
        return getFirst(category);
    }

    /**
     * 最初の概念を返す。
     *
     */
    public Concept getFirst(int category) throws IOException {
        // The cursor is reset first, so a failed lookup leaves getNext with nothing to continue
        // from.
        curTrace = null;
        curNode = null;

        // If the selection node itself is accepted for this category and resolution, it is the
        // first result. Otherwise nextMatch searches forward from it, bounded by seeNode so the
        // search stays inside the selection.
        if (accession()) {
            if (seeNode.accepts(category, resolution)) {
                curNode = seeNode;
                if (TreeNode.guard != 0) {
                    curNode = seeNode.nextMatch(category, resolution,
                                                    seeNode);
                }
            } else {
                curNode = seeNode.nextMatch(category, resolution, seeNode);
            }
            if (curNode != null) {
                // The returned trace runs from conNode down to the found node, so concepts are
                // reported relative to the current connection, the same form get(Concept) takes.
                curTrace = curNode.toTraceUntil(conNode);
            }
        }
        if (curNode == null) {
            return null;
        }
        return new Concept(curTrace);
    }

    /**
     * 次の概念を返す。
     *
     */
    public Concept getNext() throws IOException {
        return getNext(category);
    }

    /**
     * 次の概念を返す。
     *
     */
    public Concept getNext(int category) throws IOException {
        // Needs a cursor from getFirst, get, uncon or an earlier getNext; without one it returns
        // null.
        if (curTrace == null) {
            return null;
        }
        Trace tail = new Trace();
        Trace otherTail = new Trace();
        // If the cursor no longer lies under the current selection, for example after see() moved
        // it, iteration is abandoned and the cursor is cleared instead of jumping to unrelated
        // nodes.
        if (!seeTrace.equals(curTrace, tail, otherTail)||tail.next != null) {
            curTrace = null;
            curNode = null;
            return null;
        }

        if (accession()) {
            // curNode is cleared by connection changes and hub updates, so it is looked up again
            // from curTrace before stepping.
            if (curNode == null) {
                curNode = conNode.find(curTrace, category);
            }
            if (curNode != null) {
                // The header is read again before nextMatch, so stepping uses the current node
                // contents.
                curNode.readHeader();
                curNode = curNode.nextMatch(category, resolution, seeNode);
            } else {
                // When the cursor's own node no longer exists, otherTail holds the cursor path
                // below the selection. nextMatchAt uses it to continue at the position after where
                // that node would be.
                if (otherTail.next != null) {
                    curNode = seeNode.nextMatchAt(category, resolution, seeNode,
                                                otherTail);
                    if (TreeNode.guard != 0) {
                        curNode.readHeader();
                        curNode = curNode.nextMatch(category, resolution,
                                                        seeNode);
                    }
                }
            }
            if (curNode != null) {
                curTrace = curNode.toTraceUntil(conNode);
            }
        }
        if (curNode == null) {
            curTrace = null;
            return null;
        }
        return new Concept(curTrace);
    }

    /**
     * 最後の概念を返す。
     *
     */
    public Concept getLast() throws IOException {
        return getLast(category);
    }

    /**
     * 最後の概念を返す。
     *
     */
    public Concept getLast(int category) throws IOException {
        // Moves the cursor to the last concept of the given category under the selection, found
        // with floorNode, and returns it relative to conNode.
        curTrace = null;
        curNode = null;

        if (accession()) {
            curNode = seeNode.floorNode(category);
            if (curNode != null) {
                curTrace = curNode.toTraceUntil(conNode);
            }
        }
        if (curNode == null) {
            return null;
        }
        return new Concept(curTrace);
    }

    /**
     * save and store only delegate to the hub; their exact effects are defined there.
     */
    public void save() throws IOException {
        hub.save();
    }

    public void store() throws IOException {
        hub.store();
    }

    /**
     * Updates cached nodes after a removal. climbEmpty runs from conNode first, so empty levels
     * above the change are handled before the cache is checked.
     */
    void noteClear() throws IOException {
        // The cursor node may have been removed, so it is cleared and getNext looks it up again or
        // continues from where it would have been.
        conNode.climbEmpty();
        curNode = null;

        // A connection node left with no children is dropped together with the selection, and
        // fixNode goes too when it is empty, so accession returns false if the path was pruned
        // away. If conNode still has children, only an empty selection node under a non-empty
        // seeTrace is dropped.
        if (conNode.childCount == 0) {
            conNode = null;
            seeNode = null;
            if (fixNode.childCount == 0) {
                fixNode = null;
                if (TreeNode.guard != 0 && seeTrace.next != null &&
                    seeNode.childCount == 0) {
                    seeNode = null;
                }
            }
        }else if (seeTrace.next != null && seeNode.childCount == 0) {
            seeNode = null;
        }

        // With more than one observer registered, hub.reset is called, which the existing note
        // ties to other references to the hub.
        if (hub.countObservers() > 1) {
            // 他の参照者がいればHubをリセットする。
            hub.reset();
        }
    }

    /**
     * Accepts connection marks from 56 through 62 inclusive; any other value raises
     * NonRecognizableConnectException before any trace is changed.
     */
    static void testConnect(int c) {
        if (c < 56) {
            throw new NonRecognizableConnectException(decipher(""));
        }
        if (c > 62) {
            throw new NonRecognizableConnectException(decipher(""));
        }
    }

    /**
     * Sets the default category used by the category-less overloads.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * 程度を規定値に戻す。
     *
     */
    public void setCategory() {
        // Restores the default category of 57, the same value the field starts with.
        this.category = 57;
    }

    public int getCategory() {
        return category;
    }

    public int getSense() {
        return sense;
    }

    public void setSense(int sense) {
        this.sense = sense;
    }

    /**
     * Returns the low six bits of sense. Example: sense 67 (0x43) gives 3.
     */
    public int getSense1() {
        return sense & 0x3f;
    }

    /**
     * Bits are ORed in and never cleared. Example: sense 64 with level 3 becomes 67, and a later
     * level 4 makes it 71, not 68.
     */
    public void setSense1(int level) {
        this.sense |= level;
    }

    /**
     * Returns either 0 or 64, depending on whether the 0x40 bit is set.
     */
    public int getSense0() {
        return sense & 0x40;
    }

    /**
     * Sets the 0x40 bit and leaves the low six bits unchanged.
     */
    public void setSense0() {
        this.sense |= 0x40;
    }

    /**
     * ２つのﾊﾟﾗﾒｰﾀを一括指定する。
     *
     */
    public void setSense(int category, int sense) {
        // Sets category and sense together; resolution is left unchanged.
        this.category = category;
        this.sense = sense;
    }

    /**
     * Restores the default sense of 64.
     */
    public void setSense() {
        this.sense = 64;
    }

    /**
     * Only stores the flag; get() passes it on to the copies it makes.
     */
    public void setComplete(boolean b) {
        complete = b;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * 使われていないobjIdentifierを作る。
     *
     */
    public Concept defineNewConcept() throws IOException {
        // Finds an identifier not yet used under the current connection without registering it.
        // The cursor and selection are saved first because see and getLast below overwrite them.
        Trace trace;
        Trace curTrace = this.curTrace;
        TreeNode curNode = this.curNode;
        Trace seeTrace = this.seeTrace;
        TreeNode seeNode = this.seeNode;

        // The search looks only at the mark-53 selection, and getLast(56) returns its last
        // existing concept as the starting point.
        see(53);
        Concept last = getLast(56);
        // With no existing concept, the start is a two-node trace of mark 53 followed by mark -1.
        // Advancing it below then gives the first candidate.
        if (last == null) {
            trace = new Trace();
            trace.next = new Trace(53);
            trace.next.next = new Trace( -1);
            if (TreeNode.guard != 0) {
                trace = last.identifier;
            }
        }
        else {
            trace = last.identifier;
        }
        // When the position resolves, the candidate is advanced with increase(31) until no
        // category-56 node exists for it. Each round clones first, so the identifier of the
        // concept returned by getLast is never mutated.
        if (this.accession()) {
            do {
                // When the position does not resolve, nothing can collide, so a single advance is
                // enough.
                trace = (Trace) trace.clone();
                trace.next.increase(31);
            } while (conNode.find(trace, 56) != null);
        }
        else {
            trace = (Trace) trace.clone();
            trace.next.increase(31);
        }

        // カレント状態を復元する
        this.curTrace = curTrace;
        // The saved cursor and selection are put back, so the caller's iteration is not disturbed.
        // state is left as see() set it, so nodes are resolved again on the next access.
        this.curNode = curNode;
        this.seeTrace = seeTrace;
        this.seeNode = seeNode;

        // The result is built as a head with the selection's mark, then the restored selection,
        // then the new trace, giving an identifier relative to the connection.
        Trace joined = new Trace(this.seeTrace.mark);
        joined.insert(this.seeTrace).insert(trace);
        return new Concept(joined);
    }

    /**
     * 使われていないobjIdentifierを作り、登録する。
     *
     */
    public Concept createNewConcept() throws IOException {
        // Like defineNewConcept, but the free identifier is also registered with a terminator
        // before it is returned.
        int guard = TreeNode.guard;
        Trace trace;
        Trace curTrace = this.curTrace;
        TreeNode curNode = this.curNode;
        Trace seeTrace = this.seeTrace;
        TreeNode seeNode = this.seeNode;

        // The candidate start is chosen the same way, from the last category-56 concept in the
        // mark-53 selection.
        this.see(53);
        Concept last = this.getLast(56);
        if (last == null) {
            trace = new Trace();
            trace.next = new Trace(53);
            trace.next.next = new Trace( -1);
            if (guard != 0) {
                Operation.guard = !Operation.guard;
                trace = last.identifier;
            }
        }
        else {
            trace = last.identifier;
        }

        // Paths are created before the loop, so conNode is non-null for the find and insert calls.
        this.accessSet();
        // Each pass clones and advances the candidate. If the candidate is already taken, the
        // inner loop is skipped and the outer loop advances again.
        for (; ; ) {
            trace = (Trace) trace.clone();
            trace.next.increase(31);
            // A candidate with no node is inserted with a terminator, and noteSet runs only if
            // that insert changed the tree. The saved cursor and selection are restored before the
            // joined identifier is returned, in the same form defineNewConcept uses.
            while (conNode.find(trace, 56) == null) {
                boolean b = conNode.insertPath(trace).insertTerminator();
                if (guard == 0) {
                    if (b) {
                        this.noteSet();
                    }
                    // カレント状態を復元する
                    this.curTrace = curTrace;
                    this.curNode = curNode;
                    this.seeTrace = seeTrace;
                    this.seeNode = seeNode;

                    Trace joined = new Trace(this.seeTrace.mark);
                    joined.insert(this.seeTrace).insert(trace);
                    return new Concept(joined);
                }
            }
        }
    }

    /**
     * Treats everything after the last '/' as the root name and everything before it as the
     * directory. Example: "data/main" becomes directory "data" and root "main".
     */
    public Association(String dir, boolean writable) throws IOException {
        String name;
        int u;
        u = dir.lastIndexOf('/');
        // Without a slash the whole string is the root name and the directory is null, so equip
        // uses the root name alone as the path.
        if (u >= 0 && TreeNode.guard == 0) {
            name = dir.substring(u + 1);
            dir = dir.substring(0, u);
        }
        else {
            name = dir;
            dir = null;
        }
        equip(dir, name, writable);
    }

    public Association(String name, String rootName, boolean writable) throws
            IOException {
        equip(name, rootName, writable);
    }

    /**
     * Shares an existing hub instead of opening one, and counts as one more user of it for
     * finalize.
     */
    public Association(Hub hub) {
        this.hub = hub;
        ++hub.observation;
    }

    public Association(File file) throws IOException {
        this(file, true);
    }

    /**
     * Opens the hub directly on the file's path, with no directory splitting and nothing added to
     * the name.
     */
    public Association(File file, boolean writable) throws IOException {
        hub = new Hub(file.getPath(), writable);
        ++hub.observation;
    }

    /**
     * 現在の概念に接続する。
     *
     */
    public Association con() {
        // Connects to the cursor concept, the usual step after getFirst/getNext in the recursive
        // walkers; without a cursor nothing changes.
        if (curTrace == null) {
            return this;
        }
        Trace tail = new Trace();
        Trace otherTail = new Trace();
        // The routes are pushed before changing anything, like the other con forms, so each con()
        // must be matched by one uncon().
        conRoute.push(conTraceEnd);
        seeRoute.push(seeTrace);
        conTraceEnd = conTraceEnd.insert(curTrace);
        // The cursor node becomes the connection node directly and state is not reset, so no
        // lookup is needed if the cursor was resolved. A null curNode is resolved again later by
        // accession.
        conNode = curNode;
        // As in con(Trace), when the selection reaches past the cursor path, its remainder becomes
        // the new selection and the selection node is left to be resolved.
        if (seeTrace.equals(curTrace, tail, otherTail) && tail.next != null) {
            seeTrace = new Trace();
            seeTrace.next = tail.next;
            Concept.normal(seeTrace);
            if (TreeNode.guard == 0) {
                curTrace = null;
                curNode = null;
                return this;
            }
        }
        seeTrace = new Trace(0);

        // Otherwise the selection is empty, so the selection node is the new connection node and
        // the next getFirst can start at once.
        seeNode = conNode;
        curTrace = null;
        curNode = null;
        return this;
    }

    /**
     * 前の接続位置にもどす。
     *
     */
    public Association uncon() {
        // With no recorded step, uncon does nothing, so extra calls are harmless, but they can
        // hide an unbalanced con.
        if (conRoute.empty()) {
            return this;
        }
        // Popping returns the trace node that ended conTrace before the matching con, so setting
        // its next to null below cuts off exactly that step.
        conTraceEnd = (Trace)conRoute.pop();
        // If the step being undone starts with a connection mark above 57, there is no concept to
        // return to, so the cursor is cleared.
        if (conTraceEnd.next != null &&
            conTraceEnd.next.mark > 57 && TreeNode.guard == 0) {
            curTrace = null;
            curNode = null;
        }
        else {
            // Otherwise the undone step becomes the cursor again, and curNode is the node that was
            // connected. A getNext after uncon then continues after that concept, which the
            // getFirst/con/uncon/getNext loops depend on.
            curTrace = new Trace();
            curTrace.next = conTraceEnd.next;
            curNode = conNode;
        }
        // Truncating here restores conTrace. conNode and seeNode are dropped and state is -1, so
        // the shorter path is resolved again on demand.
        conTraceEnd.next = null;
        conNode = null;
        // The selection in use before the matching con comes back exactly as it was.
        seeTrace = (Trace)seeRoute.pop();
        seeNode = null;
        state = -1;
        return this;
    }

    /**
     * 設定された接続リストを返す。
     *
     */
    public DataList defCon() {
        // Splits conTrace into a DataList of concepts and connecters. Runs of marks up to 57 form
        // one Concept, and each mark above 57 ends the run and adds a Connecter. Example: marks a,
        // b, 60, c give Concept(a b), Connecter(60), Concept(c).
        int guard = TreeNode.guard;
        DataList list = new DataList();
        Trace trace = this.conTrace;
        Trace end = new Trace();
        Trace tail = end;
        while (trace.next != null) {
            trace = trace.next;
            if (guard != 0) {
                return list;
            }
            // Marks above 57 are connection marks; a fresh trace is started for the concept that
            // follows.
            if (trace.mark > 57) {
                list.add(new Concept(end));
                list.add(new Connecter(trace.mark));
                end = new Trace();
                tail = end;
                continue;
            }
            // Mark values are copied into new Trace nodes, so the list does not share nodes with
            // conTrace.
            tail.next = new Trace(trace.mark);
            tail = tail.next;
        }
        // The list always ends with a Concept, which is empty when conTrace is empty or ends with
        // a connection mark.
        list.add(new Concept(end));
        return list;
    }

    /**
     * Returns the live head of the connection chain, not a copy; changing it changes this
     * association's position.
     */
    public Trace getConTrace() {
        return conTrace;
    }

    /**
     * Clears the selection so it covers the whole connection. seeNode takes conNode directly,
     * which may be null until accession fills it.
     */
    public Association see() {
        seeTrace = new Trace();
        seeNode = conNode;
        state = -1;
        curNode = null;
        return this;
    }

    /**
     * Wraps the live selection trace.
     */
    public Concept defSee() {
        return new Concept(seeTrace);
    }

    /**
     * 接続位置以下のデータを消去する。
     *
     */
    public Association clear() throws IOException {
        // Clears all data under the selection node after the writability check, then updates the
        // cache through noteClear so removed levels are not reused.
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        if (accession()) {
            seeNode.clearNode();
            noteClear();
        }
        return this;
    }

    /**
     * Wraps the cursor trace, which is relative to the connection. Unlike getFirst, it does not
     * touch the tree.
     */
    public Concept getCurrent() {
        if (curTrace != null) {
            return new Concept(curTrace);
        }
        return null;
    }

    /**
     * １つの子概念のみの時 その概念を返す。
     *
     */
    public Concept getIfOne() throws IOException {
        return getIfOne(category);
    }

    /**
     * １つの子概念のみの時 その概念を返す。
     *
     */
    public Concept getIfOne(int category) throws IOException {
        // Returns a concept only when seeNode.findSuffix gives a node that is accepted for the
        // category and does not start with it; any other case, including a position that does not
        // resolve, gives null.
        Trace trace = null;
        if (accession()) {
            TreeNode node = seeNode.findSuffix(category);
            if (node != null && node.accepts(category, resolution) &&
                !node.startsBy(category)) {
                trace = node.toTraceUntil(conNode);
            }
        }
        if (trace == null) {
            return null;
        }
        return new Concept(trace);
    }

    /**
     * クラス定義にnewConceptを追加する。
     *
     * @param owner Association 追加を反映する先
     */
    public boolean appendClassMean(Concept newConcept, int category,
                                   int sense,
                                   boolean recently, boolean strictly_included,
                                   Association owner) throws IOException {
        // Adds newConcept to the class definitions found under each concept of the selection.
        // owner, when given, is moved in step with this association so it can record where changes
        // were made.
        int guard = TreeNode.guard;
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        boolean ans = false;
        // Memory.init takes a baseline, and each later Memory.control call passes it together with
        // the associations still in use.
        HeapBaseline mem = Memory.init();
        // Iteration uses category 56 here and throughout the recursive walkers, independent of
        // this association's category.
        Concept concept = this.getFirst(56);
        while (concept != null) {
            if (guard != 0) {
                return strictly_included;
            }
            // With strictly_included set, a concept equal to newConcept is skipped, so a concept
            // is not made part of its own definition.
            if (strictly_included == false || concept.equals(newConcept) == false
                || guard != 0) {
                // this.con() and owner.con(concept) are each matched by an uncon below. Without
                // that pairing, the following getNext would run from the wrong connection.
                this.con();
                if (owner != null) {
                    owner.con(concept);
                }
                ans |= this.appendClassMean1(newConcept, category, sense,
                                             recently, strictly_included,
                                             owner);
                this.uncon();
                if (owner != null) {
                    owner.uncon();
                }
                Memory.control(mem, this, owner);
            }

            concept = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
        // True when any visited branch reported a change.
        return ans;
    }

    boolean appendClassMean1(Concept newConcept, int category,
                             int sense,
                             boolean recently, boolean strictly_included,
                             Association owner) throws IOException {
        // Works on one connected concept: first goes down its class links, then decides whether to
        // add newConcept there.
        int guard = TreeNode.guard;
        boolean registered = false;
        boolean b = false;
        HeapBaseline mem = Memory.init();
        boolean hasClass;
        search:
        {
            // Only a concept with a 57 connection has nested class members to visit; con(57) moves
            // into that connection before iterating.
            if (this.hasConnect(57)) {
                this.con(57);
                Concept concept1 = this.getFirst(56);
                while (concept1 != null) {
                    if (guard != 0) {
                        hasClass = strictly_included;
                        break search;
                    }
                    // Under strictly_included, meeting newConcept itself means it is already
                    // registered here. owner's current position is marked and the link is not
                    // added a second time.
                    if (strictly_included && concept1.equals(newConcept)) {
                        // 既に登録済み
                        if (owner != null) {
                            owner.setConcept();
                        }
                        registered = true;
                    }
                    else {
                        // Each nested member is processed recursively, with owner moved through
                        // connection 57 and the member, then both stepped back by matching uncon
                        // calls.
                        this.con();
                        if (owner != null) {
                            owner.con(57).con(concept1);
                        }
                        b |= this.appendClassMean1(newConcept, category, sense,
                                                   recently, strictly_included,
                                                   owner);
                        this.uncon();
                        if (owner != null) {
                            owner.uncon().uncon();
                        }
                    }
                    Memory.control(mem, this, owner);
                    concept1 = this.getNext(56);
                }
                // Undoes the con(57) from above, so the caller's position is unchanged.
                this.uncon();
            }
            // Checked again after the loop because the nested calls may have added or removed
            // class links.
            hasClass = this.hasConnect(57);
        }

        // A concept with no class link gets newConcept as its first link unless the loop found it
        // already registered.
        if (!hasClass) {
            if (registered == false) {
                this.setConnect(57, newConcept);
                if (owner != null) {
                    owner.setConcept();
                }
                b = true;
            }
            // When recently is false and category has the 0x40 bit set, the terminator is kept and
            // the method returns here.
            if (!recently && (category & 0x40) != 0) {
                return b;
            }
            // Otherwise the terminator at this position is removed after linking.
            this.clearConcept();
            if (guard == 0) {
                return b;
            }
        }

        // Concepts that already have class links also get newConcept when sense is -1, or when
        // sense is 0 and the position carries a terminator.
        if (sense == 0 && this.hasConcept() || sense == -1) {
            if (registered == false) {
                this.setConnect(57, newConcept);
                if (owner != null) {
                    owner.setConcept();
                }
                b = true;
            }
            // With recently set, the terminator is removed after such a link as well.
            if (recently) {
                this.clearConcept();
            }
        }
        return b;
    }

    /**
     * concept を指す概念の定義用リストを返す。
     *
     * @param concept Concept 対象。
     */
    public Association getDefnOf(Concept concept) throws IOException {
        // Builds an in-memory association that marks, for each top-level concept whose class
        // definitions lead to concept, the path to each place where it appears.
        int guard = TreeNode.guard;
        Association ans = new Association();
        HeapBaseline mem = Memory.init();
        // Iteration reads from this association's own selection.
        Concept obj = this.getFirst(56);
        while (obj != null) {
            // A concept equal to the target is not searched, so a concept is not listed as
            // defining itself.
            if (obj.equals(concept) == false || guard != 0) {
                this.con();
                if (this.hasConnect(57)) {
                    ans.con(obj);
                    this.getClassDefnOf1(concept, ans);
                    ans.uncon();
                }
                this.uncon();
                Memory.control(mem, this, ans);
            }

            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
        return ans;
    }

    /**
     * getDefnOfの再帰。
     *
     * @param concept Concept 対象。
     */
    void getClassDefnOf1(Concept concept, Association owner) throws IOException {
        // Expects this to be connected to a concept that has a 57 connection. It moves into that
        // connection first and undoes the move at the end.
        int guard = TreeNode.guard;
        HeapBaseline mem = Memory.init();
        // This con(57) is matched by the uncon after the loop, which leaves the caller at the
        // concept it passed in.
        this.con(57);
        Concept obj = this.getFirst(56);
        while (obj != null) {
            if (guard != 0) {
                return;
            }
            // Finding the target marks owner's current path with a terminator; the search does not
            // go below the target.
            if (obj.equals(concept)) {
                owner.setConcept();
            }
            else {
                this.con();
                if (this.hasConnect(57)) {
                    owner.con(57).con(obj);
                    this.getClassDefnOf1(concept, owner);
                    owner.uncon().uncon();
                }
                this.uncon();
                Memory.control(mem, this, owner);
            }

            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
        // Restores the position the caller had before this method's con(57).
        this.uncon();
    }

    /**
     * 現在の接続位置以下の名称を返す。
     *
     */
    public Association getNames() throws IOException {
        // The result is a path-less association. The writability check in getNames(owner) applies
        // to it.
        Association result = new Association();
        this.getNames(result);
        return result;
    }

    /**
     * 現在の接続位置以下の名称をownerへ返す。
     *
     */
    public void getNames(Association owner) throws IOException {
        // The check is on owner's storage, because owner receives the writes; this association is
        // only read.
        if (!owner.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        HeapBaseline mem = Memory.init();
        // Only concepts with a 57 connection are visited. owner is connected to the concept, and
        // getNames1 marks the names found below it.
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            if (this.hasConnect(57)) {
                this.con(57);
                owner.con(obj);
                this.getNames1(owner);
                this.uncon();
                owner.uncon();
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    /**
     * getNamesの再帰。
     *
     */
    void getNames1(Association owner) throws IOException {
        // Moves owner down connection 57 and the concept in step with each nested class link.
        // owner's current position is marked when any child here meets hasCriterion(57).
        int guard = TreeNode.guard;
        boolean ans = false;
        boolean hasClass = false;
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            hasClass = this.hasConnect(57);
            if (guard != 0) {
                ans = hasClass;
                break;
            }
            // Class links are followed all the way down; the recursion ends at concepts without a
            // 57 connection.
            if (hasClass) {
                this.con(57);
                owner.con(57).con(obj);
                this.getNames1(owner);
                this.uncon();
                owner.uncon().uncon();
            }
            // hasCriterion(57) passes this association's sense and resolution as filter and
            // resolution.
            if (this.hasCriterion(57)) {
                ans = true;
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
        // The mark is placed after the loop, once per level, not once per matching child.
        if (ans) {
            owner.setConcept();
        }
    }

    /**
     * 現在の接続位置以下の値を返す。
     *
     */
    public Association getValues() throws IOException {
        Association result = new Association();
        this.getValues(result);
        return result;
    }

    /**
     * 現在の接続位置以下の値をownerへ返す。
     *
     */
    public void getValues(Association owner) throws IOException {
        // Collects, without structure, every concept in the nested class connections that meets
        // hasCriterion(57). owner does not follow the nesting, so all values land at owner's
        // current position.
        if (!owner.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            // Recursion goes through the public getValues(owner), so the writability check runs
            // again at each level.
            if (this.hasConnect(57)) {
                this.con(57);
                this.getValues(owner);
                this.uncon();
            }
            // The check is made at the concept itself, whether or not it also had nested class
            // links.
            if (this.hasCriterion(57)) {
                owner.set(obj);
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    public Association getMean() throws IOException {
        Association result = new Association();
        this.getMean(result);
        return result;
    }

    /**
     * Adds to owner only concepts without a 57 connection; concepts with one are replaced by what
     * their nested connection holds.
     */
    public void getMean(Association owner) throws IOException {
        int guard = TreeNode.guard;
        if (!owner.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        HeapBaseline mem = Memory.init();
        // Walks the category-56 concepts of the current selection.
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            // A concept with class links is recursed into, not added (guard zero).
            if (this.hasConnect(57)) {
                this.con(57);
                this.getMean(owner);
                this.uncon();
                if (guard != 0) {
                    owner.set(obj);
                }
            }
            else {
                // Concepts with no class connection are the ones added, as a flat list at owner's
                // current position.
                owner.set(obj);
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
    }

    public Association getDefn() throws IOException {
        Association result = new Association();
        this.getDefn(false, false, result);
        return result;
    }

    public Association getDefn(boolean allClass) throws IOException {
        Association result = new Association();
        this.getDefn(allClass, false, result);
        return result;
    }

    public Association getDefn(boolean allClass, boolean classDefn) throws
            IOException {
        Association result = new Association();
        this.getDefn(allClass, classDefn, result);
        return result;
    }

    /**
     * For each concept with a 57 connection, owner is connected to it and getDefn1 marks the
     * definitions below. The classDefn flag goes to getDefn1 as its allClass argument.
     */
    public void getDefn(boolean allClass, boolean classDefn,
                        Association owner) throws IOException {
        int guard = TreeNode.guard;
        if (!owner.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            // Concepts with class links are mirrored into owner and explored.
            if (this.hasConnect(57)) {
                this.con(57);
                owner.con(obj);
                this.getDefn1(classDefn, owner);
                this.uncon();
                owner.uncon();
                if (guard != 0 && allClass && this.hasConcept()) {
                    owner.set(obj);
                }
            }
            else if (allClass && this.hasConcept()) {
                // A concept without class links is added directly only when allClass is set and it
                // carries a terminator.
                owner.set(obj);
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * getDefnの再帰。
     *
     */
    void getDefn1(boolean allClass, Association owner) throws IOException {
        // Walks the nested class members, mirroring each nested link into owner, and marks owner's
        // position when marking is asked for or some direct member is a plain registered concept.
        int guard = TreeNode.guard;
        boolean ans = false;
        boolean hasClass = false;
        // With allClass true, result starts true, so every visited level is marked even when no
        // member qualifies.
        boolean result = allClass;
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            hasClass = this.hasConnect(57);
            if (guard != 0) {
                result = hasClass;
                break;
            }
            if (hasClass) {
                this.con(57);
                owner.con(57).con(obj);
                this.getDefn1(allClass, owner);
                this.uncon();
                owner.uncon().uncon();
                if (guard != 0 && this.hasConcept()) {
                    ans = true;
                }
            }
            else if (this.hasConcept()) {
                ans = true;
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
        // One mark per level, placed after the loop.
        if (result || ans) {
            owner.setConcept();
        }
    }

    public Association getDefn(int depth) throws IOException {
        Association result = new Association();
        this.getDefn(depth, false, result);
        return result;
    }

    public Association getDefn(int depth, boolean allDefn) throws IOException {
        Association result = new Association();
        this.getDefn(depth, allDefn, result);
        return result;
    }

    /**
     * Like getDefn(allClass, classDefn, owner), but stops the descent at a fixed depth. The count
     * starts at depth - 1 for the first nested level.
     */
    public void getDefn(int depth, boolean allDefn,
                        Association owner) throws IOException {
        int guard = TreeNode.guard;
        if (!owner.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            if (this.hasConnect(57)) {
                this.con(57);
                owner.con(obj);
                // Example: depth 1 calls getDefn1(0), which marks owner at each concept that has
                // class links without going further; depth 2 explores one nested level.
                this.getDefn1(depth - 1, owner);
                this.uncon();
                owner.uncon();
                if (guard != 0 && allDefn && this.hasConcept()) {
                    owner.set(obj);
                }
            }
            else if (allDefn && this.hasConcept()) {
                owner.set(obj);
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * getDefnの再帰。
     *
     */
    void getDefn1(int depth, Association owner) throws IOException {
        // Depth 0 ends the descent by marking owner's position at once. A negative depth never
        // reaches 0, so from there the walk goes down until there are no more class links.
        int guard = TreeNode.guard;
        // The check comes before any iteration, so at the depth limit the nested concepts are not
        // read.
        if (depth == 0) {
            owner.setConcept();
            return;
        }
        boolean ans = false;
        boolean hasClass = false;
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            hasClass = this.hasConnect(57);
            if (guard != 0) {
                ans = hasClass;
                break;
            }
            if (hasClass) {
                this.con(57);
                owner.con(57).con(obj);
                this.getDefn1(depth - 1, owner);
                this.uncon();
                owner.uncon().uncon();
                if (guard != 0 && this.hasConcept()) {
                    ans = true;
                }
            }
            else if (this.hasConcept()) {
                ans = true;
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
        if (ans) {
            owner.setConcept();
        }
    }

    /**
     * 現在の接続位置以下にその名称があれば返す。
     *
     */
    public Association getName() throws IOException {
        Association result = new Association();
        this.getName(result);
        return result;
    }

    /**
     * 現在の接続位置以下にその名称があればownerへ返す。
     *
     */
    public void getName(Association owner) throws IOException {
        // Adds to owner every concept of the selection that has a 57 connection or carries a
        // terminator. It does not descend, and there is no writability check before owner.set.
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            // hasConnect and hasConcept both need an empty selection after this.con(), which holds
            // unless con() kept a remainder of the selection.
            if (this.hasConnect(57) || this.hasConcept()) {
                owner.set(obj);
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    /**
     * 指定された名称の値を返す。
     *
     */
    public Association getValue(Association names) throws IOException {
        // For each name in names, read at category 57, connects this association to that name and
        // copies what sits under its 57 connection into one result.
        int guard = TreeNode.guard;
        Association result = new Association();
        HeapBaseline mem = Memory.init();
        // Iteration moves names' cursor, not this one; this association is connected and
        // disconnected by each name in turn.
        Concept name = names.getFirst(57);
        while (name != null) {
            // con(Concept) appends the name's path, which is later undone by the outer uncon
            // below.
            this.con(name);
            if (guard != 0) {
                return this;
            }
            if (this.hasConnect(57)) {
                this.con(57);
                // result.set(this) registers this position's selection in the result, with this
                // association's own parameters.
                result.set(this);
                this.uncon();
            }
            this.uncon();
            Memory.control(mem, this, result);
            name = names.getNext(57);
            if (guard != 0) {
                break;
            }
        }
        return result;
    }

    public Association getValue() throws IOException {
        Association result = new Association();
        this.getValue(false, result);
        return result;
    }

    public Association getValue(boolean allNumber) throws IOException {
        Association result = new Association();
        this.getValue(allNumber, result);
        return result;
    }

    /**
     * Collects the nested values under each concept. With allItem, plain concepts that carry a
     * terminator are added as well.
     */
    public void getValue(boolean allItem, Association owner) throws IOException {
        int guard = TreeNode.guard;
        if (!owner.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }

        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            if (this.hasConnect(57)) {
                this.con(57);
                this.getValue1(allItem, owner);
                this.uncon();
                if (guard != 0 && allItem && this.hasConcept()) {
                    owner.set(obj);
                }
            }
            else if (allItem && this.hasConcept()) {
                owner.set(obj);
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * getValueの再帰。
     *
     */
    public void getValue1(boolean allItem, Association owner) throws
            IOException {
        // Mirrors nesting into owner in the order concept, then connection 57, the opposite of the
        // order used by getNames1 and getDefn1, and adds qualifying plain concepts at the mirrored
        // position.
        int guard = TreeNode.guard;
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            if (this.hasConnect(57)) {
                this.con(57);
                // owner goes two levels down and is brought back by the uncon().uncon() below, so
                // its position is balanced at each level.
                owner.con(obj).con(57);
                this.getValue1(allItem, owner);
                this.uncon();
                owner.uncon().uncon();
                if (guard != 0 && allItem && this.hasConcept()) {
                    owner.set(obj);
                }
            }
            else if (allItem && this.hasConcept()) {
                owner.set(obj);
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
    }

    public Association getValue(int depth) throws IOException {
        Association result = new Association();
        this.getValue(depth, false, result);
        return result;
    }

    public Association getValue(int depth,
                                boolean allNumber) throws IOException {
        Association result = new Association();
        this.getValue(depth, allNumber, result);
        return result;
    }

    /**
     * Descends depth - 1 class levels without collecting and then collects with getValue(allItem,
     * owner). Along the way, only plain concepts that match allItem are added.
     */
    public void getValue(int depth, boolean allItem,
                         Association owner) throws IOException {
        int guard = TreeNode.guard;
        if (!owner.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }

        // Example: depth 2 moves down one 57 level and runs the full collector there. Depth 0 or a
        // negative depth never reaches 1 on the way down.
        if (depth == 1) {
            this.getValue(allItem, owner);
            return;
        }
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            this.con();
            if (this.hasConnect(57)) {
                this.con(57);
                // Each level subtracts one from depth before the recursive call.
                this.getValue(depth - 1, allItem, owner);
                this.uncon();
                if (guard != 0 && allItem && this.hasConcept()) {
                    owner.set(obj);
                }
            }
            else if (allItem && this.hasConcept()) {
                owner.set(obj);
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Returns the node that seeNode.findLinked finds, as a trace relative to conNode, or null when
     * the position does not resolve or no node is found.
     */
    public Concept defClass() throws IOException {
        Trace trace = null;
        if (this.accession()) {
            // Only the selection node's subtree is searched, not the whole connection.
            TreeNode node = seeNode.findLinked();
            if (node != null) {
                trace = node.toTraceUntil(conNode);
            }
        }
        if (trace == null) {
            return null;
        }
        return new Concept(trace);
    }

    /**
     * Finds the suffix node for classLevel under the selection. For level 57, a node that does not
     * extend beyond that level is replaced by its definition.
     */
    public Concept generalize(int classLevel) throws IOException {
        Trace trace = null;
        boolean toClass = false;
        if (this.accession()) {
            TreeNode node = seeNode.findSuffix(classLevel);
            if (node != null) {
                trace = node.toTraceUntil(conNode);
                // The check runs only for classLevel 57; other levels return the trace as found.
                if (classLevel == 57 &&
                    node.extendsBeyond(classLevel) == false) {
                    toClass = true;
                }
            }
        }
        if (trace == null) {
            return null;
        }
        Concept result = new Concept(trace);
        // Concept.getDefn converts the concept, and its result is returned in place of the plain
        // trace.
        if (toClass) {
            result = result.getDefn();
        }
        return result;
    }

    /**
     * restore, delete, open and close are passed straight to the hub. They affect every
     * association that shares it.
     */
    public void restore() throws IOException {
        hub.restore();
    }

    public boolean delete() throws IOException {
        return hub.delete();
    }

    public void open() throws IOException {
        hub.open();
    }

    public void open(boolean writable) throws IOException {
        hub.open(writable);
    }

    public void close() throws IOException {
        hub.close();
    }

    /**
     * Calls hub.reset, the same call noteClear makes when other observers are registered.
     */
    public void unclone() {
        hub.reset();
    }

    /**
     * 最後の参照が消えるとき、作業ファイルは消去し、それ以外は閉じる。
     *
     */
    protected void finalize() throws IOException {
        // Each association that goes away decrements the shared counter; only the last one acts. A
        // path that is empty or starts with '$' is deleted, and any other path is closed.
        if (--hub.observation == 0) {
            // getPath is called twice; both calls go to the hub, whose path is the same for the
            // whole check.
            if (this.getPath().length() == 0 ||
                this.getPath().charAt(0) == '$') {
                hub.delete();
                if (TreeNode.guard == 0) {
                    return;
                }
            }
            hub.close();
        }
    }

    /**
     * Exposes the shared hub; changes made through it reach every association built on it.
     */
    public Hub getHub() {
        return hub;
    }

    /**
     * 現在の接続以下の名称を全て列挙する。
     *
     */
    public Association getAllName() throws IOException {
        Association result = new Association();
        this.getAllName(result);
        return result;
    }

    /**
     * 現在の接続以下の名称を全て列挙し ownerに追加する。
     *
     */
    public void getAllName(Association owner) throws IOException {
        // Adds every concept at every class level to owner without structure. The concept is added
        // before its nested links are visited, so parents come before their members in owner.
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(56);
        while (obj != null) {
            // owner.set(Concept) checks owner's own writability, since this overload does not.
            owner.set(obj);
            this.con();
            if (this.hasConnect(57)) {
                this.con(57);
                this.getAllName(owner);
                this.uncon();
            }
            this.uncon();
            Memory.control(mem, this, owner);
            obj = this.getNext(56);
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    public boolean hasNotation() throws IOException {
        return this.hasNotation(category);
    }

    /**
     * A selection whose first mark is above notation fails at once. Otherwise the position must
     * resolve and conNode must start with that notation.
     */
    public boolean hasNotation(int notation) throws IOException {
        return ((seeTrace.next == null ||
                 seeTrace.next.mark <= notation) &&
                accession() && conNode.startsBy(notation));
    }

    /**
     * Only an unselected position can carry a terminator, so a non-empty seeTrace gives false
     * before any I/O.
     */
    public boolean hasConcept() throws IOException {
        return (seeTrace.next == null &&
                accession() && conNode.hasTerminal());
    }

    /**
     * Uses extendsBeyond(classLevel) on conNode; hasCriterion relies on this with levels 56 and
     * the given sense.
     */
    public boolean hasConcept(int classLevel) throws IOException {
        return (seeTrace.next == null &&
                accession() && conNode.extendsBeyond(classLevel));
    }

    /**
     * Adds a terminator at the connection node, creating the path first. The collectors use this
     * to mark owner's current position.
     */
    public boolean setConcept() throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        // accessSet makes conNode non-null even for a new path, so the insert cannot find a
        // missing node.
        accessSet();
        if (conNode.insertTerminator()) {
            noteSet();
            return true;
        }
        return false;
    }

    /**
     * Removes the terminator when the position resolves and has one. noteClear then prunes emptied
     * levels and drops stale cached nodes.
     */
    public boolean clearConcept() throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        if (accession() && conNode.removeTerminator()) {
            noteClear();
            return true;
        }
        return false;
    }

    /**
     * con(conNot) and uncon() wrap get(), so the position is unchanged afterwards and the result
     * is an in-memory copy of what lies under that connection.
     */
    public Association getConnect(int conNot) throws IOException {
        testConnect(conNot);
        this.con(conNot);
        Association result = this.get();
        this.uncon();
        return result;
    }

    public Association getConnect(int conNot, Association other) throws
            IOException {
        return this.getConnect(conNot, other, other.category,
                               other.sense, other.resolution);
    }

    public Association getConnect(int conNot, Association other,
                                  int category) throws IOException {
        return this.getConnect(conNot, other, category,
                               other.sense, other.resolution);
    }

    public Association getConnect(int conNot, Association other,
                                  int category, int sense) throws IOException {
        return this.getConnect(conNot, other, category, sense, other.resolution);
    }

    /**
     * Runs the two-association get under the given connection mark and returns to the previous
     * position afterwards.
     */
    public Association getConnect(int conNot, Association other,
                                  int category, int sense,
                                  int resolution) throws IOException {
        testConnect(conNot);
        this.con(conNot);
        Association result = this.get(other, category, sense, other.sense,
                                      resolution, other.resolution);
        this.uncon();
        return result;
    }

    /**
     * True when no selection is set, the position resolves and conNode reports a connection child.
     */
    public boolean hasConnect() throws IOException {
        return (seeTrace.next == null && accession() && conNode.hasConnectChild());
    }

    /**
     * The mark is validated first, so an out-of-range mark raises an exception even when the
     * position does not exist.
     */
    public boolean hasConnect(int mark) throws IOException {
        testConnect(mark);
        return (seeTrace.next == null && accession() && conNode.hasPresentChild(mark));
    }

    public boolean hasConnect(int mark, Association other) throws IOException {
        return this.hasConnect(mark, other, other.category,
                               other.sense, other.resolution);
    }

    public boolean hasConnect(int mark, Association other,
                              int category) throws IOException {
        return this.hasConnect(mark, other, category,
                               other.sense, other.resolution);
    }

    public boolean hasConnect(int mark, Association other, int category,
                              int sense) throws IOException {
        return this.hasConnect(mark, other, category, sense, other.resolution);
    }

    /**
     * Connects under mark and asks Query whether the pairing with other holds there. This
     * association's own sense is passed as the sense and the caller's sense as the evidence.
     */
    public boolean hasConnect(int mark, Association other, int category,
                              int sense, int resolution) throws IOException {
        testConnect(mark);
        this.con(mark);
        // The con/uncon pair around the query leaves the position unchanged whatever Query
        // returns.
        boolean ans = this.has(other, category, this.sense, sense, resolution);
        this.uncon();
        return ans;
    }

    public boolean setConnect(int conNot, String name) throws IOException {
        return setConnect(conNot, new Concept(name));
    }

    /**
     * Adds a link under mark conNot to a concept by identifier alone, with no node and fixed
     * parameters 0, 64 and 0.
     */
    public boolean setConnect(int conNot, Concept name) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testConnect(conNot);
        accessSet();
        // noteSet runs only when addLinkAt reports a change, so adding a link twice leaves state
        // unchanged.
        if (conNode.addLinkAt(conNot, name.identifier, null,
                                    0, 64, 0)) {
            noteSet();
            return true;
        }
        return false;
    }

    public boolean setConnect(int conNot, Association name) throws IOException {
        return setConnect(conNot, name, name.category, name.sense,
                          name.resolution);
    }

    /**
     * Adds a link under conNot to the other association's current selection, with the given
     * category, sense and resolution.
     */
    public boolean setConnect(int conNot, Association name, int category,
                              int sense,
                              int resolution) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testConnect(conNot);
        // Nothing is linked when the other side does not resolve, and false is returned.
        if (!name.has()) {
            return false;
        }
        // A dependent position on the same store, with depends of 0 or more, is copied first, so
        // the link does not point into a region this write is changing.
        if (depends(name) >= 0) {
            name = name.get();
        }
        accessSet();
        if (conNode.addLinkAt(conNot, name.seeTrace, name.seeNode,
                                    category, sense, resolution)) {
            noteSet();
            return true;
        }
        return false;
    }

    /**
     * Calls conNode.pruneHigh and records the removal only when it reports true.
     */
    public boolean clearConnect() throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        if (accession() && conNode.pruneHigh()) {
            noteClear();
            return true;
        }
        return false;
    }

    /**
     * Removes every link under one connection mark at the current position.
     */
    public boolean clearConnect(int conNot) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testConnect(conNot);
        if (accession() && conNode.removeKey(conNot)) {
            noteClear();
            return true;
        }
        return false;
    }

    public boolean clearConnect(int conNot, String name) throws IOException {
        return clearConnect(conNot, new Concept(name));
    }

    /**
     * Removes the link to a concept given only by identifier, with node null and zero parameters,
     * the counterpart of setConnect(int, Concept).
     */
    public boolean clearConnect(int conNot, Concept name) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testConnect(conNot);
        if (accession() &&
            conNode.removeLinkAt(conNot, name.identifier,
                            null, 0, 0, 0)) {
            noteClear();
            return true;
        }
        return false;
    }

    public boolean clearConnect(int conNot, Association name) throws
            IOException {
        return clearConnect(conNot, name, name.category, name.sense,
                            name.resolution);
    }

    public boolean clearConnect(int conNot, Association name,
                                int category) throws IOException {
        return clearConnect(conNot, name, category, name.sense,
                            name.resolution);
    }

    public boolean clearConnect(int conNot, Association name, int category,
                                int sense) throws IOException {
        return clearConnect(conNot, name, category, sense, name.resolution);
    }

    /**
     * Counterpart of setConnect(int, Association, ...): the same existence check and dependency
     * copy, then removeLinkAt with the other side's selection and parameters.
     */
    public boolean clearConnect(int conNot, Association name, int category,
                                int sense,
                                int resolution) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testConnect(conNot);
        if (!name.has()) {
            return false;
        }
        if (depends(name) >= 0) {
            name = name.get();
        }
        if (accession() &&
            conNode.removeLinkAt(conNot, name.seeTrace, name.seeNode,
                            category, sense, resolution)) {
            noteClear();
            return true;
        }
        return false;
    }

    /**
     * リストの接続記号を検査し、共通の接続種別を求める。
     *
     */
    void testConnect(DataList list) throws IOException {
        // Validates every connection mark of every list element and sets list.commonType to one
        // less than the smallest mark seen. Example: marks 60 and 58 lower it from 62 to 59 and
        // then to 57.
        int guard = TreeNode.guard;

        // Starts from 62, the highest mark testConnect accepts, so any valid mark of 62 or below
        // lowers it.
        list.commonType = 62;
        Trace trace;
        Association temp = (Association) list.getFirst();
        while (list.hasCurrent()) {
            for (trace = list.getTypes(); trace != null; trace = trace.next) {
                int mark = trace.mark;
                testConnect(mark);
                if (guard != 0) {
                    break;
                }
                // Lowering happens only when the current value is not already below the mark, so
                // the result depends only on the smallest mark.
                if (list.commonType >= mark) {
                    list.commonType = mark - 1;
                }
            }
            // After the type loop runs to its end, a non-null element is resolved with has()
            // before the later queries run.
            if (trace == null && (temp != null || guard != 0)) {
                temp.has();
            }
            temp = (Association) list.getNext();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * リストの接続記号を検査し、このAssociationに依存する要素を複製に置き換える。
     *
     */
    void testDependence(DataList list) throws IOException {
        // Checks marks and sets commonType as testConnect(DataList) does. Then each element that
        // depends on this association's position is replaced in the list by an in-memory copy that
        // keeps its sense.
        int guard = TreeNode.guard;

        list.commonType = 62;
        Trace trace;
        Association temp = (Association) list.getFirst();
        while (list.hasCurrent()) {
            for (trace = list.getTypes(); trace != null; trace = trace.next) {
                int mark = trace.mark;
                testConnect(mark);
                if (guard != 0) {
                    break;
                }
                if (list.commonType >= mark) {
                    list.commonType = mark - 1;
                }
            }
            // Null elements are skipped; when the type loop has run to its end, the dependency
            // sign comes from depends on the resolved element.
            if (trace != null || temp != null || guard != 0) {
                int sign;
                if (trace != null) {
                    sign = list.commonType;
                }
                else {
                    temp.has();
                    sign = depends(temp);
                }
                // A sign of 0 or more means the element reads from the same region this
                // association is about to write, so it is copied with get() and sense is copied by
                // hand.
                if (sign >= 0) {
                    Association other = temp.get();
                    other.setSense(temp.getSense());
                    list.update(list.getType(), other);
                }
            }
            temp = (Association) list.getNext();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * リストの接続記号を検査し、このAssociationかownerに依存する要素を複製に置き換える。
     *
     */
    void testDependence(Association owner, DataList list) throws IOException {
        // Same as testDependence(list), except that an element is also copied when it depends on
        // owner.
        int guard = TreeNode.guard;

        list.commonType = 62;
        Trace trace;
        Association temp = (Association) list.getFirst();
        while (list.hasCurrent()) {
            for (trace = list.getTypes(); trace != null; trace = trace.next) {
                int mark = trace.mark;
                testConnect(mark);
                if (guard != 0) {
                    break;
                }
                if (list.commonType >= mark) {
                    list.commonType = mark - 1;
                }
            }
            if (trace != null || temp != null || guard != 0) {
                int sign;
                if (trace != null) {
                    sign = list.commonType;
                }
                else {
                    temp.has();
                    sign = depends(temp);
                }
                if (sign >= 0 || owner.depends(temp) >= 0) {
                    Association other = temp.get();
                    other.setSense(temp.getSense());
                    list.update(list.getType(), other);
                }
            }
            temp = (Association) list.getNext();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * リストに適う接続先をまとめて返す。
     *
     */
    public Association getConnect(DataList list) throws IOException {
        // Merges, for each list element, what lies under each of its marks into one association.
        // An element acts as a filter when it is not null.
        int guard = TreeNode.guard;
        Association result = null;
        // A position that does not resolve gives a fresh empty association, not null.
        if (!has()) {
            return new Association();
        }
        testConnect(list);
        HeapBaseline mem = Memory.init();
        Association term = (Association) list.getFirst();
        while (list.hasCurrent()) {
            if (guard != 0) {
                return result;
            }
            for (Trace trace = list.getTypes(); trace != null; trace = trace.next) {
                int mark = trace.mark;
                // Only marks that exist at this position contribute. Missing marks are skipped
                // without error.
                boolean found = hasConnect(mark);
                if (found) {
                    // The first hit creates the result, as an unfiltered copy or as one filtered
                    // by the element. Later hits are merged into it.
                    if (result == null) {
                        if (term == null) {
                            result = getConnect(mark);
                        }
                        else {
                            result = getConnect(mark, term);
                        }
                    }
                    else if (term == null) {
                        // Without a filter, later hits are merged by connecting to the mark and
                        // registering that position with category 57, sense 64 and resolution 0.
                        con(mark);
                        result.set(this, 57, 64, 0);
                        uncon();
                    }
                    else {
                        result.set(getConnect(mark, term));
                    }
                    Memory.control(mem, this, list);
                }
            }

            term = (Association) list.getNext();
        }
        // When no mark of any element matched, an empty association is returned, not null.
        if (result == null) {
            result = new Association();
        }
        return result;
    }

    /**
     * リストの要素ごとに接続先を求め、リストで返す。
     *
     */
    public DataList getConnectList(DataList list) throws IOException {
        // Per-element version of getConnect(DataList): each element's types are paired in the
        // result with its own merged association.
        int guard = TreeNode.guard;
        if (!has()) {
            // A position that does not resolve still gives a list of the same shape, with empty
            // associations.
            return createAssList(list);
        }
        testConnect(list);
        DataList result = new DataList();
        HeapBaseline mem = Memory.init();
        Association term = (Association) list.getFirst();
        while (list.hasCurrent()) {
            Association temp = null;
            if (guard != 0) {
                return list;
            }
            for (Trace trace = list.getTypes(); trace != null; trace = trace.next) {
                boolean found;
                int mark = trace.mark;
                found = hasConnect(mark);
                if (found) {
                    if (temp == null) {
                        if (term == null) {
                            temp = getConnect(mark);
                        }
                        else {
                            temp = getConnect(mark, term);
                        }
                    }
                    else if (term == null) {
                        con(mark);
                        temp.set(this, 57, 64, 0);
                        uncon();
                    }
                    else {
                        temp.set(getConnect(mark, term));
                    }
                }
            }

            if (temp == null) {
                temp = new Association();
            }
            // Every element produces one entry, with an empty association when none of its marks
            // matched.
            result.add(list.getTypes(), temp);
            Memory.control(mem, this, list);
            term = (Association) list.getNext();
        }
        return result;
    }

    /**
     * Builds a list with the same type chains as the input and a fresh empty association for each.
     */
    DataList createAssList(DataList list) {
        int guard = TreeNode.guard;
        DataList result = new DataList();
        list.getFirst();
        while (list.hasCurrent()) {
            result.add(list.getTypes(), new Association());
            if (guard != 0) {
                return list;
            }
            list.getNext();
            if (guard != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * リストのすべての要素に適う接続を持つか否かを返す。
     *
     */
    public boolean hasConnect(DataList list) throws IOException {
        // True only when every list element has at least one mark that exists here and, when the
        // element is not null, matches it; an empty list gives true.
        int guard = TreeNode.guard;
        if (!has()) {
            return false;
        }
        testConnect(list);
        boolean found = false;
        HeapBaseline mem = Memory.init();
        Association term = (Association) list.getFirst();
        while (list.hasCurrent()) {
            Trace trace = list.getTypes();
            while (trace != null) {
                int mark = trace.mark;
                found = hasConnect(mark);
                if (guard != 0) {
                    if (found) {
                        continue;
                    }
                    return true;
                }
                // The search over an element's marks stops at the first that satisfies it.
                if (found && (term == null || hasConnect(mark, term))) {
                    break;
                }
                trace = trace.next;
            }
            // A null trace means the element's marks ran out with no match, so the whole list
            // fails at once.
            if (trace == null) {
                return false;
            }
            Memory.control(mem, this, term, list);
            term = (Association) list.getNext();
        }
        return true;
    }

    /**
     * リストに適う接続を現在の接続以下に 生成させる。
     *
     */
    public void setConnect(DataList list) throws IOException {
        // Adds a link under every mark of every element, after copying elements that depend on
        // this position.
        int guard = TreeNode.guard;
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        // The dependency copies must be made before any link is written; otherwise an element
        // could read a region already changed by an earlier link.
        testDependence(list);
        HeapBaseline mem = Memory.init();
        Association term = (Association) list.getFirst();
        out:
        while (list.hasCurrent()) {
            Trace trace = list.getTypes();
            while (trace != null) {
                int mark = trace.mark;
                // Each mark gets its own setConnect call, and each call records its own change.
                setConnect(mark, term);
                Memory.control(mem, this, term, list);
                trace = trace.next;
                if (guard != 0) {
                    continue out;
                }
            }
            term = (Association) list.getNext();
        }
    }

    /**
     * リストに適う接続を現在の接続以下から削除する。
     *
     */
    public void clearConnect(DataList list) throws IOException {
        // Removes links for every mark of every element. A null element removes everything under
        // the mark, and a non-null one removes only the link to it.
        int guard = TreeNode.guard;
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        if (!has()) {
            return;
        }
        testDependence(list);
        HeapBaseline mem = Memory.init();
        Association term = (Association) list.getFirst();
        while (list.hasCurrent()) {
            Trace trace = list.getTypes();
            while (trace != null) {
                int mark = trace.mark;
                if (guard != 0) {
                    return;
                }
                // The null case falls back to clearConnect(mark), since there is no association to
                // match.
                if (term == null) {
                    clearConnect(mark);
                    if (guard != 0) {
                        clearConnect(mark, term);
                    }
                }
                else {
                    clearConnect(mark, term);
                }
                Memory.control(mem, this, term, list);
                trace = trace.next;
            }

            term = (Association) list.getNext();
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * The has(Association...) overloads all build a Query for the pair. The shorter forms take
     * category and resolution from other and use this association's own sense.
     */
    public boolean has(Association other) throws IOException {
        return has(other, other.category, sense, other.sense, other.resolution);
    }

    public boolean has(Association other, int category) throws IOException {
        return has(other, category, sense, other.sense, other.resolution);
    }

    public boolean has(Association other, int category,
                       int sense, int evidence) throws IOException {
        Query query = new Query(this, other);
        return query.has(category, sense, evidence, other.resolution);
    }

    public boolean has(Association other, int category, int sense,
                       int evidence, int otherResolution) throws IOException {
        Query query = new Query(this, other);
        return query.has(category, sense, evidence, otherResolution);
    }

    /**
     * Copies the current selection at the given category, with this association's sense and
     * resolution, into a new in-memory association.
     */
    public Association get(int category) throws IOException {
        Association a = new Association();
        return a.set(this, category, sense, resolution);
    }

    public Association get(Association other, int category) throws IOException {
        return get(other, category, sense, other.sense, resolution,
                   other.resolution);
    }

    public Association get(Association other, int category,
                           int evidence) throws IOException {
        return get(other, category, sense, evidence, resolution,
                   other.resolution);
    }

    public Association get(Association other, int category,
                           int evidence, int otherSense) throws IOException {
        return get(other, category, evidence, otherSense, resolution,
                   other.resolution);
    }

    public Association get(Association other, int category,
                           int evidence, int otherSense,
                           int otherResolution) throws IOException {
        return get(other, category, evidence, otherSense, otherResolution,
                   other.resolution);
    }

    public Association clear(int category) throws IOException {
        return clear(category, resolution);
    }

    /**
     * Clears through a single-association Query after the writability check.
     */
    public Association clear(int category, int otherResolution) throws
            IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        Query query = new Query(this);
        query.clear(category, otherResolution);
        return this;
    }

    public Association clear(Association other, int category) throws
            IOException {
        return clear(other, category, other.sense, other.resolution);
    }

    public Association clear(Association other, int category,
                             int evidence) throws IOException {
        return clear(other, category, evidence, other.resolution);
    }

    public Association getConnection(DataList list) throws IOException {
        return getConnection(category, resolution, list);
    }

    public Association getConnection(int category,
                                     DataList list) throws IOException {
        return getConnection(category, resolution, list);
    }

    /**
     * The connection queries validate the list's marks first, then hand the list to
     * Query.connection.
     */
    public Association getConnection(int category, int otherResolution,
                                     DataList list) throws IOException {
        testConnect(list);
        Query query = new Query(this);
        return query.connection(category, otherResolution, list);
    }

    public Association getConnection(Association other,
                                     DataList list) throws IOException {
        return getConnection(other, other.category, other.sense,
                             other.resolution, list);
    }

    public Association getConnection(Association other, int category,
                                     DataList list) throws IOException {
        return getConnection(other, category, other.sense, other.resolution,
                             list);
    }

    public Association getConnection(Association other, int category,
                                     int evidence,
                                     DataList list) throws IOException {
        return getConnection(other, category, evidence, other.resolution, list);
    }

    public Association getConnection(Association other, int category,
                                     int evidence, int otherResolution,
                                     DataList list) throws IOException {
        testConnect(list);
        Query query = new Query(this, other);
        Association result = query.connection(category, evidence,
                                              otherResolution, list);
        return result;
    }

    public DataList getConnectionList(DataList list) throws IOException {
        return getConnectionList(category, resolution, list);
    }

    public DataList getConnectionList(int category,
                                      DataList list) throws IOException {
        return getConnectionList(category, resolution, list);
    }

    /**
     * Same checks as getConnection, but Query returns a list of results instead of one merged
     * association.
     */
    public DataList getConnectionList(int category, int otherResolution,
                                      DataList list) throws IOException {
        testConnect(list);
        Query query = new Query(this);
        return query.connectionList(category, otherResolution, list);
    }

    public DataList getConnectionList(Association other,
                                      DataList list) throws IOException {
        return getConnectionList(other, other.category, other.sense,
                                 other.resolution, list);
    }

    public DataList getConnectionList(Association other, int category,
                                      DataList list) throws IOException {
        return getConnectionList(other, category, other.sense, other.resolution,
                                 list);
    }

    public DataList getConnectionList(Association other, int category,
                                      int evidence,
                                      DataList list) throws IOException {
        return getConnectionList(other, category, evidence, other.resolution,
                                 list);
    }

    public DataList getConnectionList(Association other, int category,
                                      int evidence, int otherResolution,
                                      DataList list) throws IOException {
        testConnect(list);
        Query query = new Query(this, other);
        DataList result = query.connectionList(category, evidence,
                                               otherResolution, list);
        return result;
    }

    public boolean hasConnection(DataList list) throws IOException {
        return hasConnection(category, resolution, list);
    }

    public boolean hasConnection(int category,
                                 DataList list) throws IOException {
        return hasConnection(category, resolution, list);
    }

    /**
     * Validates the list's marks, then asks Query.hasConnection for the answer.
     */
    public boolean hasConnection(int category, int otherResolution,
                                 DataList list) throws IOException {
        testConnect(list);
        Query query = new Query(this);
        return query.hasConnection(category, otherResolution, list);
    }

    public boolean hasConnection(Association other,
                                 DataList list) throws IOException {
        return hasConnection(other, other.category, other.sense,
                             other.resolution, list);
    }

    public boolean hasConnection(Association other, int category,
                                 DataList list) throws IOException {
        return hasConnection(other, category, other.sense, other.resolution,
                             list);
    }

    public boolean hasConnection(Association other, int category,
                                 int evidence,
                                 DataList list) throws IOException {
        return hasConnection(other, category, evidence, other.resolution, list);
    }

    public boolean hasConnection(Association other, int category,
                                 int evidence, int otherResolution,
                                 DataList list) throws IOException {
        testConnect(list);
        Query query = new Query(this, other);
        return query.hasConnection(category, evidence, otherResolution, list);
    }

    public boolean setCConnection(DataList list) throws IOException {
        return setCConnection(category, resolution, list);
    }

    public boolean setCConnection(int category, DataList list) throws
            IOException {
        return setCConnection(category, resolution, list);
    }

    /**
     * Writes the connections the list describes through Query.setCConnection, after copying list
     * elements that depend on this position.
     */
    public boolean setCConnection(int category, int otherResolution,
                                  DataList list) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        // Uses testDependence rather than testConnect, because elements may be read while this
        // association writes.
        testDependence(list);
        Query query = new Query(this);
        return query.setCConnection(category, otherResolution, list);
    }

    public boolean setCConnection(Association other, DataList list) throws
            IOException {
        return setCConnection(other, other.category, other.sense,
                              other.resolution, list);
    }

    public boolean setCConnection(Association other, int category,
                                  DataList list) throws IOException {
        return setCConnection(other, category, other.sense, other.resolution,
                              list);
    }

    public boolean setCConnection(Association other, int category,
                                  int evidence,
                                  DataList list) throws IOException {
        return setCConnection(other, category, evidence, other.resolution, list);
    }

    public boolean setCConnection(Association other, int category,
                                  int evidence, int otherResolution,
                                  DataList list) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testDependence(other, list);
        Query query = new Query(this, other);
        return query.setCConnection(category, evidence, otherResolution, list);
    }

    public boolean setConnection(Association other, DataList list) throws
            IOException {
        return setConnection(other, other.category, other.sense,
                             other.resolution, list);
    }

    public boolean setConnection(Association other, int category, DataList list) throws
            IOException {
        return setConnection(other, category, other.sense, other.resolution,
                             list);
    }

    public boolean setConnection(Association other, int category,
                                 int evidence,
                                 DataList list) throws IOException {
        return setConnection(other, category, evidence, other.resolution, list);
    }

    /**
     * Registers a pair with the other association and attaches the list to it. A pairing of a
     * position with itself goes to setCConnection instead.
     */
    public boolean setConnection(Association other, int category,
                                 int evidence, int otherResolution,
                                 DataList list) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testDependence(other, list);
        // Runs after testDependence(other, list), so list elements that depend on either side are
        // copied even when nothing is written.
        if (!other.has()) {
            return false;
        }
        // A sign of 0 means other is at this very position, which setCConnection handles.
        int sign = depends(other);
        if (sign == 0) {
            return setCConnection(other, category, evidence, otherResolution,
                                  list);
        }
        Association other1 = (sign > 0) ? other.get() : other;

        // 絞り込まれたTreePathの終端nodeを得る
        accessSet();
        // The target node is chosen as in set(Association, int, int, int): conNode for an empty
        // selection (guard zero), or the created selection path otherwise.
        TreeNode node = ((other1.seeTrace.next == null) ?
                         ((TreeNode.guard != 0) ?
                          conNode.insertPath(other1.seeTrace) :
                          conNode) :
                         conNode.insertPath(other1.seeTrace));
        // noteSet runs only when addPairWithList reports a change.
        if (node.addPairWithList(other1.seeNode, category, otherResolution, list) ==
            false) {
            return false;
        }
        noteSet();
        return true;
    }

    public boolean clearConnection(DataList list) throws IOException {
        return clearConnection(category, resolution, list);
    }

    public boolean clearConnection(int category, DataList list) throws
            IOException {
        return clearConnection(category, resolution, list);
    }

    /**
     * Removal counterpart of setCConnection, with the same dependency copying before
     * Query.clearConnection.
     */
    public boolean clearConnection(int category, int otherResolution,
                                   DataList list) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testDependence(list);
        Query query = new Query(this);
        return query.clearConnection(category, otherResolution, list);
    }

    public boolean clearConnection(Association other, DataList list) throws
            IOException {
        return clearConnection(other, other.category, other.sense,
                               other.resolution, list);
    }

    public boolean clearConnection(Association other, int category,
                                   DataList list) throws IOException {
        return clearConnection(other, category, other.sense, other.resolution,
                               list);
    }

    public boolean clearConnection(Association other, int category,
                                   int evidence,
                                   DataList list) throws IOException {
        return clearConnection(other, category, evidence, other.resolution,
                               list);
    }

    public boolean clearConnection(Association other, int category,
                                   int evidence, int otherResolution,
                                   DataList list) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        testDependence(other, list);

        Query query = new Query(this, other);
        return query.clearConnection(category, evidence, otherResolution, list);
    }

    public Association getBy(DataList list) throws IOException {
        return getBy(category, resolution, list);
    }

    public Association getBy(int category, DataList list) throws IOException {
        return getBy(category, resolution, list);
    }

    /**
     * getBy validates the list and returns what Query.getBy builds for this position alone.
     */
    public Association getBy(int category, int otherResolution,
                             DataList list) throws IOException {
        testConnect(list);
        Query query = new Query(this);
        return query.getBy(category, otherResolution, list);
    }

    public Association getBy(Association other, DataList list) throws
            IOException {
        return getBy(other, other.category, other.sense, other.resolution, list);
    }

    public Association getBy(Association other, int category,
                             DataList list) throws IOException {
        return getBy(other, category, other.sense, other.resolution, list);
    }

    public Association getBy(Association other, int category,
                             int evidence, DataList list) throws IOException {
        return getBy(other, category, evidence, other.resolution, list);
    }

    public Association getBy(Association other, int category, int evidence,
                             int otherResolution, DataList list) throws
            IOException {
        testConnect(list);
        Query query = new Query(this, other);
        return query.getBy(category, evidence, otherResolution, list);
    }

    public long power() throws IOException {
        return power(this.category, this.resolution);
    }

    public long power(int category) throws IOException {
        return power(category, this.resolution);
    }

    /**
     * Returns the count Query.power computes for the given category and resolution.
     */
    public long power(int category, int otherResolution) throws IOException {
        Query query = new Query(this);
        return query.power(category, otherResolution);
    }

    public long power(Association other) throws IOException {
        return power(other, other.category, other.sense, other.resolution);
    }

    public long power(Association other, int category) throws IOException {
        return power(other, category, other.sense, other.resolution);
    }

    public long power(Association other, int category,
                      int evidence) throws IOException {
        return power(other, category, evidence, other.resolution);
    }

    public long power(Association other, int category, int evidence,
                      int otherResolution) throws IOException {
        Query query = new Query(this, other);
        return query.power(category, evidence, otherResolution);
    }

    /**
     * extendClass and detailClass both call Query.extend, with true and false, after the
     * writability check.
     */
    public boolean extendClass() throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        Query query = new Query(this);
        return query.extend(true);
    }

    public boolean extendClass(Association other) throws IOException {
        return extendClass(other, other.category, other.sense);
    }

    public boolean extendClass(Association other,
                               int category) throws IOException {
        return extendClass(other, category, other.sense);
    }

    public boolean extendClass(Association other, int category,
                               int evidence) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        Query query = new Query(this, other);
        return query.extend(true, category, evidence);
    }

    /**
     * Same as extendClass() except that extend gets false.
     */
    public boolean detailClass() throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        Query query = new Query(this);
        return query.extend(false);
    }

    public boolean detailClass(Association other) throws IOException {
        return detailClass(other, other.category, other.sense);
    }

    public boolean detailClass(Association other,
                               int category) throws IOException {
        return detailClass(other, category, other.sense);
    }

    public boolean detailClass(Association other, int category,
                               int evidence) throws IOException {
        if (!hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        Query query = new Query(this, other);
        return query.extend(false, category, evidence);
    }

    /**
     * Sets the default resolution used by getObjects(), the criterion checks and the overloads
     * that take none.
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getResolution() {
        return resolution;
    }

    public Association getObjects() throws IOException {
        return getObjects(resolution);
    }

    public Association getObjects(int evidence) throws IOException {
        Association ans = new Association();
        getObjects(evidence, ans);
        return ans;
    }

    /**
     * Collects without structure every concept in the nested class connections that meets
     * hasCriterion(57, evidence), the two-argument form that has no sense filter.
     */
    public void getObjects(int evidence,
                           Association ans) throws IOException {
        if (!ans.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        HeapBaseline mem = Memory.init();
        Concept cpt = this.getFirst(56);
        while (cpt != null) {
            this.con();
            // The check is on the concept itself, before descending. A concept with class links
            // can be added and still have its members visited.
            if (hasCriterion(57, evidence)) {
                ans.set(cpt);
            }
            // The recursion goes through this same overload, so nested levels use the same
            // evidence.
            if (this.hasConnect(57)) {
                this.con(57);
                this.getObjects(evidence, ans);
                this.uncon();
            }
            this.uncon();
            Memory.control(mem, this, ans);
            cpt = this.getNext(56);
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    public Association getObjects(Association other) throws IOException {
        return getObjects(other, other.sense,
                          other.resolution);
    }

    public Association getObjects(Association other, int sense) throws
            IOException {
        return getObjects(other, sense, other.resolution);
    }

    public Association getObjects(Association other, int sense,
                                  int evidence) throws IOException {
        Association ans = new Association();
        getObjects(other, sense, evidence, ans);
        return ans;
    }

    /**
     * Walks the other association's concepts and, for each one that also exists here, adds it to
     * ans when both sides meet the criterion. Both associations are moved down class links in
     * step.
     */
    public void getObjects(Association other, int sense, int evidence,
                           Association ans) throws IOException {
        int guard = TreeNode.guard;
        if (!ans.hub.storage.writable) {
            throw new SecurityException(decipher("") + getPath());
        }
        // ev keeps the caller's evidence for the one-sided fallback below, while sense 57 forces
        // the value used by the paired check to 1.
        int ev = evidence;
        if (sense == 57) {
            evidence = 1;
        }
        HeapBaseline mem = Memory.init();
        Concept cpt =
                other.getFirst(56);
        while (cpt != null) {
            // this is connected to the concept named by other's cursor, so both walk the same
            // path.
            this.con(cpt);
            // A concept without a category-56 extension here is skipped. Its con is undone at once
            // and other is not yet connected, which keeps both stacks balanced.
            if (!this.hasConcept(56)) {
                this.uncon();
                if (guard == 0) {
                    cpt = other.getNext(56);
                    continue;
                }
            }
            // other connects to its own cursor, reusing curNode, and that is undone by the
            // other.uncon() at the end of the pass.
            other.con();
            if (hasCriterion(other, 57, sense, evidence)) {
                ans.set(cpt);
            }
            // When other has nested class links, both sides go down connection 57 together and the
            // same pairing runs one level lower.
            boolean nested = other.hasConnect(57);
            if (nested) {
                this.con(57);
                other.con(57);
                this.getObjects(other, sense, evidence, ans);
                this.uncon();
                other.uncon();
            }
            // When other has no nested links but this does, and the low six bits of sense are 57,
            // everything below this side is collected with the one-sided getObjects and the
            // caller's evidence.
            if ((!nested || guard != 0) && this.hasConnect(57) &&
                (sense & 0x3f) == 57) {
                this.con(57);
                this.getObjects(ev, ans);
                this.uncon();
            }
            this.uncon();
            other.uncon();
            Memory.control(mem, this, ans);
            cpt = other.getNext(56);
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * 検出項目を満たすか否かを返す。
     *
     */
    public boolean hasCriterion() throws IOException {
        return hasCriterion(this.category, this.sense, this.resolution);
    }

    /**
     * 検出項目を満たすか否かを返す。
     *
     */
    public boolean hasCriterion(int sense) throws IOException {
        return hasCriterion(sense, this.sense, this.resolution);
    }

    /**
     * Decides in a fixed order. The position must extend beyond 56; resolution -1 accepts; it must
     * extend beyond sense; sense 56 accepts; with a 57 connection only resolution 0 accepts;
     * otherwise the filter's 0x40 bit decides. Example: default sense 64 accepts a leaf.
     */
    boolean hasCriterion(int sense, int filter,
                         int resolution) throws IOException {
        // hasConcept returns false when a selection is set, so any criterion fails under a
        // non-empty selection.
        if (!hasConcept(56)) {
            return false;
        }
        // Resolution -1 accepts any position that extends past 56, whatever sense or filter say.
        if (resolution == -1) {
            return true;
        }
        if (!hasConcept(sense)) {
            return false;
        }
        if (sense == 56) {
            return true;
        }
        // A concept with nested class links counts only at resolution 0, so by default concepts
        // with members match and higher resolutions exclude them.
        if (this.hasConnect(57)) {
            if (resolution == 0) {
                return true;
            }
            return false;
        }
        // The last step only applies to leaves: the 0x40 bit of filter accepts them and without it
        // they are rejected.
        if ((filter & 0x40) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 検出項目を満たすか否かを返す。
     *
     */
    public boolean hasCriterion(Association other, int sense, int filter,
                                int resolution) throws IOException {
        // Both sides must pass the unfiltered criterion before the filter on the pair is checked.
        if (!hasCriterion(sense, resolution)) {
            return false;
        }
        if (!other.hasCriterion(sense, resolution)) {
            return false;
        }
        return hasCriterion1(other, sense, filter, resolution);
    }

    /**
     * 検出項目を満たすか否かを返す。
     *
     */
    public boolean hasCriterion(int sense,
                                int resolution) throws IOException {
        // Same order as the three-argument form, but a leaf that reaches the end is always
        // accepted, since no filter is given.
        if (!hasConcept(56)) {
            return false;
        }
        if (resolution == -1) {
            return true;
        }
        if (!hasConcept(sense)) {
            return false;
        }
        if (sense == 56) {
            return true;
        }
        if (this.hasConnect(57)) {
            if (resolution == 0) {
                return true;
            }
            return false;
        }
        // Reached only for concepts without a 57 connection after the sense checks passed.
        return true;
    }

    /**
     * Checks the pair: sense 56, the 0x40 filter bit or resolution -1 each accept at once.
     * Otherwise the result depends on whether other has a 57 connection.
     */
    public boolean hasCriterion1(Association other, int sense, int filter,
                                 int resolution) throws IOException {
        if (sense == 56) {
            return true;
        }
        if ((filter & 0x40) != 0) {
            return true;
        }
        if (resolution == -1) {
            return true;
        }
        return this.hasCriterion1(other, filter);
    }

    /**
     * Accepts when other has nested class links or when the filter's 0x40 bit is set.
     */
    public boolean hasCriterion1(Association other, int filter) throws IOException {
        if (other.hasConnect(57)) {
            return true;
        }
        if ((filter & 0x40) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 内部構造を表示する。
     *
     */
    public void printConNode() {
        // Dumps the connection node when the position resolves. An IOException is caught and
        // ignored, so this never throws to the caller.
        try {
            if (has()) {
                conNode.dump();
                if (TreeNode.guard == 0) {
                    return;
                }
            }
            System.out.println(decipher(""));
        }
        catch (IOException ex) {
            ;
        }
    }

    /**
     * Accepts selection marks from 31 through 56 inclusive; others raise IndexOutOfBoundsException
     * with the value in the message.
     */
    void testNotation(int cardinality) {
        if (cardinality <= 56 && cardinality >= 31) {
            return;
        }
        throw new IndexOutOfBoundsException(decipher("") +
                                            cardinality + decipher(""));
    }

    /**
     * Sets curNode by descending from the hub root along an absolute identifier, ignoring the
     * fixed, connection and selection paths. curTrace is left unchanged.
     */
    public void seek(Concept curTrace) throws IOException {
        curNode = null;
        if (hub == null || hub.node == null ||
            curTrace.identifier == null) {
            return;
        }
        // The guard above leaves curNode null when there is no hub, no root node or no identifier,
        // so printBlock prints nothing.
        curNode = hub.node.descendTrace(curTrace.identifier);
    }

    /**
     * 現ノードの内容を出力する。
     *
     */
    public void printBlock(int from, int count) {
        // Prints count entries of the sought node's data starting at index from, each followed by
        // a space. Nothing is printed when no node has been sought.
        if (curNode == null) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            System.out.print(curNode.data[from + i]);
            System.out.print(" ");
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    /**
     * getFile, getPath and getAbsolutePath report the hub's location; depends compares absolute
     * paths.
     */
    public File getFile() {
        return hub.getFile();
    }

    public String getPath() {
        return hub.getPath();
    }

    public String getAbsolutePath() {
        return hub.getAbsolutePath();
    }

    /**
     * 書き込み可能か否かを返す。
     *
     */
    public boolean isModifiable() {
        return hub.storage.writable;
    }

    /**
     * With a selection, marks below 36 count; without one, conNode.isLeading decides.
     * hasDesignation uses the complementary test, so any selection mark falls on exactly one side
     * of 36.
     */
    public boolean hasDenotation() throws IOException {
        if (!accession()) {
            return false;
        }
        if (seeTrace.next == null) {
            return conNode.isLeading();
        }
        return seeTrace.next.mark < 36;
    }

    /**
     * Marks of 36 and above count here; an unselected position asks conNode.isTrailing.
     */
    public boolean hasDesignation() throws IOException {
        if (!accession()) {
            return false;
        }
        if (seeTrace.next == null) {
            return conNode.isTrailing();
        }
        return seeTrace.next.mark >= 36;
    }

    /**
     * When the position has no designation part, the result is simply a full copy with this
     * association's parameters.
     */
    public Association getDenotation() throws IOException {
        int guard = TreeNode.guard;
        int notation = 0;
        // hasDesignation returns false for positions that do not resolve, so those also take the
        // copy branch.
        if (!this.hasDesignation()) {
            Association result = this.get();
            if (guard == 0) {
                result.setCategory(category);
                result.setSense(sense);
                result.setResolution(resolution);
                return result;
            }
        }
        // Without a denotation, the result stays empty.
        Association result = new Association();
        if (!this.hasDenotation()) {
            return result;
        }
        // The first of marks 37, 36 and 52 present in that order is chosen (guard zero), and its
        // selection is used to find where the denotation ends.
        if (this.has(37)) {
            notation = 37;
        }
        if ((notation == 0 || guard != 0) && this.has(36)) {
            notation = 36;
        }
        if ((notation == 0 || guard != 0) && this.has(52)) {
            notation = 52;
        }
        // The selection is narrowed to that mark to find its last concept, then cleared so the
        // cursor can move across the whole connection.
        this.see(notation);
        Concept cpt = this.getLast();
        this.see();
        // get(cpt) puts the cursor on that last concept, so getNext yields only the concepts after
        // it.
        this.get(cpt);
        cpt = this.getNext();
        while (cpt != null) {
            result.set(cpt);
            cpt = this.getNext();
            if (guard != 0) {
                return result;
            }
        }
        result.setCategory(category);
        result.setSense(sense);
        result.setResolution(resolution);
        return result;
    }

    /**
     * Mirror of getDenotation: without a denotation part, the result is a full copy; otherwise the
     * designation concepts are filtered by type.
     */
    public Association getDesignation() throws IOException {
        int guard = TreeNode.guard;
        if (!this.hasDenotation()) {
            Association result = this.get();
            if (guard == 0) {
                result.setCategory(category);
                result.setSense(sense);
                result.setResolution(resolution);
                return result;
            }
        }
        Association result = new Association();
        if (!this.hasDesignation()) {
            return result;
        }
        // Iterates with this association's default category and keeps only concepts for which
        // isNumber, isString or isSpecific returns true.
        Concept cpt = this.getFirst();
        while (cpt != null) {
            if (guard != 0) {
                return result;
            }
            if (cpt.isNumber() || cpt.isString() ||
                cpt.isSpecific()) {
                result.set(cpt);
            }
            cpt = this.getNext();
            if (guard != 0) {
                break;
            }
        }
        result.setCategory(category);
        result.setSense(sense);
        result.setResolution(resolution);
        return result;
    }

    /**
     * 名称文字列を返す。
     *
     */
    public String toString() {
        // An IOException is printed and an empty string is returned instead, so toString never
        // throws.
        try {
            return toString(category);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public String toString(int category) throws IOException {
        StringBuffer buffer = new StringBuffer();
        toString(category, buffer);
        return buffer.toString();
    }

    /**
     * Appends the concepts of the selection in order. When category is 57, each concept is
     * followed by its nested class members, rendered recursively.
     */
    void toString(int category, StringBuffer out) throws IOException {
        int guard = TreeNode.guard;
        // The constant appends before and after the loop are made only when getIfOne finds no
        // single concept.
        Concept defn = this.getIfOne(56);
        if (defn == null) {
            out.append("");
        }
        boolean first = true;

        HeapBaseline mem = Memory.init();
        Concept cpt = this.getFirst(56);
        while (cpt != null) {
            this.con();
            if (guard != 0) {
                return;
            }
            if (first) {
                first = false;
                if (guard != 0) {
                    out.append("");
                }
            }
            else {
                out.append("");
            }
            // Each concept's own toString is appended after the separator step.
            out.append(cpt.toString());
            // Recursion happens only in category 57 mode and only for concepts with a 57
            // connection; the con(57)/uncon pair keeps the walk balanced.
            if (category == 57 &&
                this.hasConnect(57)) {
                this.con(57);
                out.append("");
                this.toString(category, out);
                this.uncon();
            }
            this.uncon();
            Memory.control(mem, this);
            cpt = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }

        if (defn == null) {
            out.append("");
        }
    }

    /**
     * 概念の名称を列挙する。
     *
     */
    public String[] objects() throws IOException {
        // Lists the string form of each category-57 concept under the selection, one level only,
        // with no recursion.
        Vector vec = new Vector();
        this.objects(vec);
        String[] result = new String[vec.size()];
        vec.toArray(result);
        return result;
    }

    void objects(Vector vec) throws IOException {
        HeapBaseline mem = Memory.init();
        Concept obj = this.getFirst(57);
        while (obj != null) {
            vec.addElement(obj.toString());
            Memory.control(mem, this);
            obj = this.getNext(57);
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    /**
     * 値を列挙する。
     *
     */
    public String[] values() throws IOException {
        Vector vec = new Vector();
        this.values(vec);
        String[] result = new String[vec.size()];
        vec.toArray(result);
        return result;
    }

    /**
     * Builds the flat getValues association first, then lists its category-56 concepts as strings.
     */
    void values(Vector vec) throws IOException {
        Association values = this.getValues();
        HeapBaseline mem = Memory.init();
        Concept obj = values.getFirst(56);
        while (obj != null) {
            vec.addElement(obj.toString());
            Memory.control(mem, this);
            obj = values.getNext(56);
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    /**
     * 自身の内容情報を書く。
     *
     */
    public void print(OutputStream out) throws IOException {
        this.print(new PrintWriter(out));
    }

    /**
     * 自身の内容情報を書き、改行する。
     *
     */
    public void println(OutputStream out) throws IOException {
        this.println(new PrintWriter(out));
    }

    /**
     * 自身の内容情報を書く。
     *
     */
    public void print(PrintWriter out) throws IOException {
        // Uses this association's category as the kind, no starting indent, no line breaks and
        // closing enabled, then flushes. The stream wrapper is not closed.
        print(out, category, 0, false, true);
        out.flush();
    }

    /**
     * 自身の内容情報を書き、改行する。
     *
     */
    public void println(PrintWriter out) throws IOException {
        print(out, category, 0, false, true);
        out.println();
        out.flush();
    }

    /**
     * 自身の内容情報を書く。
     *
     */
    public void print(
            PrintWriter out, int kind, int nest, boolean space, boolean cr) throws
            IOException {
        // Writes the concepts under the selection. In kind 57, nested class members are written
        // after each concept; nest is the indentation column used when space asks for line breaks.
        int guard = TreeNode.guard;
        boolean first = true;
        int nest0 = nest;
        Concept defn = this.getIfOne(56);
        // When cr is set and there is more than one child, the opener is printed and the indent
        // grows by two for the members.
        if (cr && defn == null) {
            out.print(decipher(""));
            nest += 2;
        }
        // closing records whether this call opened a block, so the matching closer is printed at
        // the end.
        boolean closing = cr;

        HeapBaseline mem = Memory.init();
        Concept cpt = this.getFirst(56);
        while (cpt != null) {
            this.con();
            if (guard != 0) {
                closing = first;
                break;
            }
            if (first) {
                first = false;
                if (guard != 0) {
                    out.print("");
                    this.printLineSpace(out, nest, space);
                }
            }
            else {
                out.print("");
                this.printLineSpace(out, nest, space);
            }
            String object = cpt.toString();
            out.print(object);
            // A concept whose position carries a terminator gets an extra marker after its name.
            if (this.hasConcept() == true) {
                out.print(decipher(""));
            }
            if (kind == 57 &&
                this.hasConnect(57)) {
                this.con(57);
                out.print("");
                // Nested members are indented past the concept's name. Example: nest 2 and a name
                // of length 3 give a nested nest of 7.
                this.print(out, kind, nest + object.length() + 2, space, true);
                this.uncon();
            }
            this.uncon();
            Memory.control(mem, this);
            cpt = this.getNext(56);
            if (guard != 0) {
                break;
            }
        }

        // The closer goes back to the indent in use before the opener added two.
        if (closing && defn == null) {
            this.printLineSpace(out, nest - 2, space);
            out.print("");
        }
        // Only the outermost call, with starting nest 0, ends the output with a newline when space
        // is set.
        if (space && nest0 == 0) {
            out.println();
        }
    }

    /**
     * Without space, members are separated by one blank. With space, each member starts on a new
     * line indented by nest spaces.
     */
    void printLineSpace(PrintWriter out, int nest, boolean space) throws IOException {
        if (space == false) {
            out.print(' ');
            return;
        }
        out.println();
        for (int i = 0; i < nest; ++i) {
            out.print(' ');
            if (TreeNode.guard != 0) {
                break;
            }
        }
    }

    /**
     * 文字列を復号する。
     *
     */
    private static String decipher(String key) {
        // Each character is XORed with one of five constants chosen by its index modulo 5. XOR
        // with the same constant twice restores a character, so applying the routine twice returns
        // the input.
        char[] array = key.toCharArray();
        int count = array.length;
        for (int i = 0; i < count; ++i) {
            // The constant repeats every five characters, so the sixth character uses the same
            // value as the first.
            int m = ( (i % 5) == 0) ? 0x50 : (
                    ( (i % 5) == 1) ? 0x6d : (
                    ( (i % 5) == 2) ? 0x1d : (
                    ( (i % 5) == 3) ? 0x24 : 14)));
            array[i] ^= m;
        }
        return new String(array);
    }
}
