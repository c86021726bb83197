/*
 * Wraps a single Association store, kept in a file that gets an "ass" extension by default, and
 * builds object, class, schema, relation, identity, interval and login operations on top of it.
 * Most operations move through the store with paired con and uncon or regain calls, so the store's
 * position is state shared by every method, and each method must leave it as it found it. Loops
 * over '9' or '8' listings call Memory.control against a baseline taken from Memory.init. Select
 * methods may also write through the def field. login can rebuild the whole store through openNew,
 * carrying the user entries across with getUsers and setUsers.
 */
package Sav.Z;

import Sav.PO.PObject;
import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.DataList;
import Sav.Processor.HeapBaseline;
import Sav.Processor.Memory;
import Sav.Processor.PN;
import Sav.Processor.Trace;

import java.io.File;
import java.io.IOException;

//拡張子 ass

class DataBase implements Lexis {

    /**
     * Gives access to ss.pob, which loads persistent objects, and to ss.curStm, which locates the
     * Failure reports raised while saving or removing those objects.
     */
    Session ss;//共有

    /**
     * The store behind every operation. Its position is moved by con and restored by uncon or
     * regain, so a method that navigates it must undo each step before returning, or the next call
     * starts from the wrong place.
     */
    Association base;

    /**
     * needRenew is checked only by login: after a successful login while it is set, the store is
     * rebuilt with openNew and the flag is cleared.
     */
    boolean external, needRenew;

    /**
     * Holds the path as given, after the default extension is added, not the absolute form; the
     * path-less constructor leaves it empty.
     */
    String path;

    /**
     * When a caller sets this before a select, selectAllObjects, selectDesObject, selectClass and
     * selectClass1 write into it or recompute it from what they visited, so it acts as a second
     * output; when it is null those writes are skipped.
     */
    Association def;

    /**
     * Builds a store with no file behind it, so getPath returns an empty string.
     */
    DataBase(Session ss) {

       this.ss = ss;

       path = "";

       base = new Association();
    }

    /**
     * Opens with modify set to true and, through the next constructor, resolves a relative path
     * against the current directory ".".
     */
    DataBase(Session ss, String path) throws IOException {

        this(ss, path, true);
    }

    DataBase(Session ss, String path, boolean modify) throws IOException {

        this(ss, ".", path, modify);
    }

    DataBase(Session ss, String base, String path) throws IOException {

        this(ss, base, path, true);
    }

    /**
     * Resolves the file name before opening it. A dot anywhere in path, even in a directory part,
     * stops ".ass" from being added. Example: base "/data" and path "users" give this.path
     * "users.ass" and open "/data" + separator + "users.ass"; an absolute path ignores base.
     */
    DataBase(Session ss, String base, String path, boolean modify) throws IOException {

        this.ss = ss;

        if (path.indexOf('.') < 0) path = path+".ass";

        File file = new File(path);

        this.path = file.getPath();

        if (file.isAbsolute()) path = file.getAbsolutePath();
        else path = new File(base).getAbsolutePath()+System.getProperty("file.separator")+this.path;

        this.base = new Association(path, modify);
    }

    /**
     * Follows the same naming rules as the constructor, but returns a string and opens nothing. An
     * empty path is returned unchanged, before any extension is added. Example: home "/h" and path
     * "db" give "/h" + separator + "db.ass"; home is joined as given, not made absolute.
     */
    static String absolutePath(String home, String path) {

        if (path.length() == 0) return path;

        if (path.indexOf('.') < 0) path = path+".ass";

        File file = new File(path);

        path = file.getPath();

        if (file.isAbsolute()) return file.getAbsolutePath();

        return home+System.getProperty("file.separator")+path;
    }

    void open() throws IOException {

        base.open();
    }

    /**
     * The boolean passed to open is the same modify flag the constructor takes; openModify passes
     * true and openUse passes false.
     */
    void openModify() throws IOException {

        base.open(true);
    }

    void openUse() throws IOException {

        base.open(false);
    }

    /**
     * The order matters. The user entries are copied out first, then the persistent objects the
     * store refers to are removed, then the file is deleted and reopened for writing, and only
     * then are the users pasted back. Reading the users after delete would lose them.
     */
    void openNew() throws IOException {

        Association oldBase = getUsers();

        deletePObjects();

        base.delete();

        base.open(true);

        setUsers(oldBase);
    }

    /**
     * Makes two passes: one over the '8' listing reached through '=' and then MARK, and one over
     * the listing reached through MARK directly. Each element becomes the key MARK + " " + element
     * for deletePObject. The regain between the passes lets the second con chain start from where
     * the first began.
     */
    void deletePObjects() throws IOException {

        base.con('=');

        base.con(PObject.MARK);

        base.con('8');

        for (Concept value = base.getFirst('8'); value != null; value = base.getNext('8'))
            deletePObject(PObject.MARK+" "+value.toString());

        base.regain();

        base.con(PObject.MARK);

        base.con('8');

        for (Concept value = base.getFirst('8'); value != null; value = base.getNext('8'))
            deletePObject(PObject.MARK+" "+value.toString());

        base.regain();
    }

    void close() throws IOException {

        base.close();
    }

    void save() throws IOException {

        base.save();
    }

    void store() throws IOException {

        base.store();
    }

    void regain() {

        base.regain();
    }

    boolean isModifiable() {

        return base.isModifiable();
    }

    String getPath() {

        return path;
    }

    String getAbsolutePath() {

        return base.getAbsolutePath();
    }

    File getFile() {

        return base.getFile();
    }

    Association getBase() {

        return base;
    }

    /**
     * With a null key, one new concept is created at the store's current level and added to value.
     * Otherwise, for each '9' entry of key, a new concept is created under that entry's '9' link
     * in base and recorded in value under '9'. The result is true on every path; only an
     * IOException signals failure.
     */
    boolean insertNewObject(Association key, Association value) throws IOException {

        if (key == null) { value.set(base.createNewConcept());
            return true;
        }

        HeapBaseline memory = Memory.init();

        for (Concept value1 = key.getFirst('9'); value1 != null; value1 = key.getNext('9')) {
            // The two uncon calls below undo exactly these two con steps, so the next key entry
            // starts from the same level.
            base.con(value1).con('9');

            Concept value2 = base.createNewConcept();

            base.uncon().uncon();

            value.setConnect('9', value2);

            Memory.control(memory, base, value, key);
        }

        return true;
    }

    /**
     * Chooses its case by identity with PN.aNull, not by equals. With key aNull, getBy runs on the
     * '8' listing below '=' with an '=' item whose target is null; def, if set, is replaced by the
     * matching '=' connections; and if value is also aNull, a second getBy with a '9' item runs on
     * that result. With only value aNull, the getBy result for a '9' item is returned with its "$"
     * part cleared. Any other combination falls through to the one-argument overload with null.
     */
    Association selectAllObjects(Association key, Association value) throws IOException {

        DataList keyBox = new DataList();

        if (key == PN.aNull) {

            keyBox.add('=', null);

            base.con('=');

            Association value1 = base.getBy('8', keyBox);

            if (def != null) {

                DataList keyBox1 = new DataList();

                keyBox1.add('=', def);

                Association value2 = base.getConnection(value1, keyBox1);

                def.set(value2);
            }

            // This uncon undoes the con('=') above, so the second getBy runs at the outer level.
            base.uncon();

            if (value == PN.aNull) {

                DataList keyBox1 = new DataList();

                keyBox1.add('9', null);

                value1 = base.getBy(value1, '8', keyBox1);

            }

            return value1;
        }

        if (value == PN.aNull) {

            keyBox.add('9', null);

            Association value1 = base.getBy('8', keyBox);

            // clear() runs while the "$" view is selected, and the default view is restored before
            // the listing is returned.
            value1.see("$");

            value1.clear();

            value1.see();

            return value1;
        }

        return selectAllObjects(null);
    }

    /**
     * A null or aNull value returns the store's '8' listing with the "$" part and the "" entry
     * cleared; for aNull only, the listing under '=' is added to it. Otherwise, for each '9' entry
     * of value that has a '9' link in base, base's '8' listing under that link is copied into the
     * result under the same entry. Entries without a link are skipped.
     */
    Association selectAllObjects(Association value) throws IOException {

        DataList keyBox = new DataList();

        if (value == null || value == PN.aNull) {

            Association value1 = base.get('8');

            value1.see("$");

            value1.clear();

            value1.see();

            value1.clear("");

            if (value == PN.aNull) {
                base.con('=');
                value1.set(base,'8');
                base.uncon();
            }

            return value1;
        }

        Association retu = new Association();

        for (Concept value1 = value.getFirst('9'); value1 != null; value1 = value.getNext('9')) {

            // base and retu step into the same entry in parallel, so every early exit must uncon
            // both.
            base.con(value1);
            retu.con(value1);

            if (!base.hasConnect('9')) {
                base.uncon();
                retu.uncon();
                continue;
            }

            base.con('9');
            retu.setConnect('9',base.get('8'));

            base.regain();
            retu.uncon();

            // def receives each entry that had a link.
            if (def != null)  def.set(value1);
        }

        return retu;
    }

    /**
     * Wraps the concept in a one-element Association so the class search, which iterates '8'
     * entries, can be reused.
     */
    Association selectDenObject(Association key, Concept value) throws IOException {

        Association transfer = new Association();

        transfer.set(value);

        return selectClass(key, transfer);
    }

    /**
     * A null or aNull key looks the value up at the store's current level. Otherwise the lookup is
     * repeated under each '9' entry of key, and the results are nested under the same entry in
     * retu. When key's sense0 is 64, each entry in retu is also marked as a concept.
     */
    Association selectDesObject(Association key, Concept value) throws IOException {

        Association retu = new Association();

        if (key == null || key == PN.aNull) {
            selectDesObject1(value, retu);
            return retu;
        }

        HeapBaseline memory = Memory.init();

        for (Concept value1 = key.getFirst('9'); value1 != null; value1 = key.getNext('9')) {
            base.con(value1).con('9');

            retu.con(value1);
            if (key.getSense0() == 64) retu.setConcept();
            retu.con('9');

            selectDesObject1(value, retu);

            Memory.control(memory, base, key, retu);

            base.regain();
            retu.regain();

            if (def != null) def.set(value1);
        }

        return retu;
    }

    /**
     * A null key takes the last '8' entry of the '%' view; any other key must itself exist in
     * base. Whatever is found is added to value, and the result tells whether anything was found.
     */
    boolean selectDesObject1(Concept key, Association value) throws IOException {

        Concept value1;

        if (key == null) {

            base.see('%');

            value1 = base.getLast('8');

        } else value1 = base.get(key);

        if (value1 != null) value.set(value1);

        return (value1 != null);
    }

    /**
     * Numbers and strings are stored as descriptors directly under key. Any other value is stored
     * as a class: key is first inserted as a top-level class, and value is then inserted under
     * what that insert returns.
     */
    void insertObj(Concept key, Concept value) throws IOException {

        Association keyBox = new Association();

        keyBox.set(key);

        if (value.isNumber() || value.isString()) insertDesObject(keyBox, value);
        else {
            insertDenObject(insertDenObject(null, key), value);
        }
    }

    Association insertDenObject(Association key, Concept value) throws IOException {

        Association transfer = new Association();

        transfer.set(value);

        return insertClass(key, transfer);
    }

    /**
     * A null value always creates a new numbered entry. A non-null value is reused if already
     * present and inserted only otherwise, so repeating an insert of the same value does not
     * duplicate it. With a key, this is done under each '9' entry of key, and retu mirrors the
     * key's entries.
     */
    Association insertDesObject(Association key, Concept value) throws IOException {

        Association retu = new Association();

        if (key == null || key == PN.aNull) {

            if (value == null) insertDesObject1(value, retu);
            else if (!selectDesObject1(value, retu)) insertDesObject1(value, retu);

            base.regain();

            return retu;
        }

        HeapBaseline memory = Memory.init();

        for (Concept value1 = key.getFirst('9'); value1 != null; value1 = key.getNext('9')) {

            base.con(value1);
            base.setConcept();
            base.con('9');

            retu.con(value1);
            if (key.getSense0() == 64) retu.setConcept();
            retu.con('9');

            if (value == null) insertDesObject1(value, retu);
            else if (!selectDesObject1(value, retu)) insertDesObject1(value, retu);

            base.regain();
            retu.regain();

            Memory.control(memory, base, key, retu);
        }

        return retu;
    }

    /**
     * With a null key, the new entry is the next number after the last '8' entry of the '%' view,
     * or 1 when there is none. Example: if that last entry is 41, the concept 42 is stored and
     * returned in value. A non-null key is stored as is.
     */
    void insertDesObject1(Concept key, Association value) throws IOException {

        Concept value1;

        if (key == null) {

            base.see('%');

            Concept value2 = base.getLast('8');

            int pos;

            if (value2 == null) pos = 1;
            else pos = value2.toInteger() + 1;

            value1 = new Concept(pos);

        } else value1 = key;

        base.set(value1);

        value.set(value1);
    }

    Association selectClass(Association valueBox) throws IOException {

        return base.get(valueBox);
    }

    /**
     * Matches each '8' entry of value with selectClass1 and skips entries that match nothing. For
     * an entry with a nested '9' level, its matches become the key for a recursive search of that
     * level: their sense becomes '9', with sense1 64 when the entry is a criterion. All results
     * are merged into the first non-empty one. An empty Association replaces null, so callers can
     * call has() on the result.
     */
    Association selectClass(Association key, Association value) throws IOException {

        Association retu = null;

        HeapBaseline memory = Memory.init();

        for (Concept value1 = value.getFirst('8'); value1 != null; value1 = value.getNext('8')) {

            Association value2 = selectClass1(key, value1);

            if (!value2.has()) continue;

            value.con(value1);

            if (value.hasConnect('9')) {

                value2.setSense('9');

                if (value.hasCriterion()) value2.setSense1(64);

                value.con('9');

                value2 = selectClass(value2, value);

                value.uncon();
            }

            value.uncon();

            if (retu == null) retu = value2;
            else retu.set(value2);

            value2 = null;

            Memory.control(memory, base, key, value, retu);
        }

        // def is recomputed from key only when key is a real key, not null or aNull.
        if (def != null && key != null && key != PN.aNull)

            def = key.get(def, '9', 'y', 'y');

        if (retu == null) return new Association();

        return retu;
    }

    /**
     * Handles one class element. For notations '%', '$' or '4', or a key containing '4', the
     * element is looked up directly, nested under key's '9' entries with sense 64 when there is a
     * key. Otherwise the element's '=' link is followed, its targets become the match, and def is
     * overwritten by that link. A null key returns just the element when base holds it as a
     * concept. An aNull key adds the element the same way but also runs the '=' search. Any other
     * key filters the '=' matches through key with the key's sense.
     */
    Association selectClass1(Association key, Concept value) throws IOException {

        Association value1 = new Association();

        int notation = value.getNotation();

        int sense = 0;

        if (key != null && key != PN.aNull) sense = key.getSense();

        if (notation == '%' || notation == '$' || notation == '4') {

            if (key == null || key == PN.aNull) value1.set(value);
            else {
                value1.set(key, '9', 64, 0);
                value1.appendClassMean(value, sense, 0, false, false, null);
            }

            return base.get(value1);
        }

        if (key != null && key.has('4')) {
            value1.set(key, '9', 64, 0);
            value1.appendClassMean(value, sense, 0, false, false, null);
            return base.get(value1);
        }

        Concept value2 = null;

        if (key == null || key == PN.aNull) {

            base.con(value);

            if (base.hasConcept()) value2 = value;

            base.uncon();

            if (key == null) {
                if (value2 != null) value1.set(value2);
                return value1;
            }
        }

        // The regain below undoes both con steps whether or not the '=' link exists.
        base.con('=').con(value);

        if (base.hasConnect('=')) {
            base.con('=');

            if (def != null) def.set(base);

            value1.set(base);

            base.uncon();

            value1.appendClassMean(value, sense, 0, true, false, null);
        }

        base.regain();

        if (key != PN.aNull) {

            // key cannot be null here, because the null case returned above, so only aNull reaches
            // the else branch.
            value1 = key.get(value1, '9', sense, 64, 0, 1);

            value1.set(key, '9', sense);

        } else if (value2 != null) value1.set(value2);

        return value1;
    }

    /**
     * Mirrors selectClass, but inserts each '8' entry of value with insertClass1 and keeps empty
     * results. For an entry with a nested '9' level, sense0 is set on the result when the entry's
     * resolution is -1, or 0 while it holds a concept, and the nested level is then inserted under
     * the result. An empty Association is returned when value lists no entries.
     */
    Association insertClass(Association key, Association value) throws IOException {

        Association retu = null;

        HeapBaseline memory = Memory.init();

        for (Concept value1 = value.getFirst('8'); value1 != null; value1 = value.getNext('8')) {

            Association value2 = insertClass1(key, value1);

            value.con(value1);

            if (value.hasConnect('9')) {

                value2.setSense('9');

                if (value.getResolution() == -1 || (value.getResolution() == 0 && value.hasConcept()))
                    value2.setSense0();

                value.con('9');

                value2 = insertClass(value2, value);

                value.uncon();
            }

            value.uncon();

            if (retu == null) retu = value2;
            else retu.set(value2);

            value2 = null;

            Memory.control(memory, base, key, value, retu);
        }

        if (retu == null) return new Association();

        return retu;
    }

    /**
     * With no key, the element is added at the top level only when selectClass1 finds nothing and
     * its persistent object, if it is one, is saved as new. An existing element only re-saves its
     * object with newFlag false. With a key, '%', '$' and '4' elements, or any key holding '4',
     * are appended under key's '9' entries and stored with sense 64 and -1.
     */
    Association insertClass1(Association key, Concept value) throws IOException {

        if (key == null || key == PN.aNull) {

            Association retu = selectClass1(key,value);

            if (retu.has()) insertPObject(value.toString(), false);

            else
            if (insertPObject(value.toString(),true)) {

                base.set(value);

                retu.set(value);
            }

            return retu;
        }

        Association retu = new Association();

        retu.set(key, '9', 64, 0);

        int notation = value.getNotation();

        int sense = 0;

        int sense0 = key.getSense0();

        if (notation == '%' || notation == '$' || notation == '4' || key.has('4')) {

            retu.appendClassMean(value, sense0, 0, false, false, null);

            base.set(retu, '9', 64, -1);

            return retu;
        }

        base.con('=');

        base.con(value);

        boolean done = false;

        boolean linked = false;

        Association href = new Association();

        // The object is saved as new only when the element has no concept yet under '='. If saving
        // fails, nothing is linked and retu holds only the key part.
        done = insertPObject(value.toString(), !base.hasConcept());

        if (done) {

            retu.appendClassMean(value, sense0, 0, false, true, href);

            // linked records whether setConnect made the '=' link into href. Only then is href
            // completed and stored, after regain has returned base to the level it started from.
            linked = base.setConnect('=', href);
        }

        base.regain();

        if (!done) return retu;

        if (linked) {

            href.appendClassMean(value, 0, 0, true, false, null);

            base.set(href);
        }

        return retu;
    }

    /**
     * Only keys of the form MARK + " " + name are persistent objects; any other key returns true
     * at once, so callers can treat plain values as saved. A failure while loading or saving is
     * reported through Failure at ss.curStm and gives false; a NullPointerException also has its
     * stack trace printed.
     */
    boolean insertPObject(String key, boolean newFlag) {

        if (key.startsWith(PObject.MARK+" ")) try {

            ss.pob.pobject(key).save(newFlag);

            return true;

        } catch (NullPointerException ne) {
            new Failure(ne, ss.curStm, ss.curStm.begin);
            ne.printStackTrace();
        } catch (Exception e) {
            new Failure(e, ss.curStm, ss.curStm.begin);
        } else return true;

        return false;
    }

    /**
     * Deletes exactly what selectClass finds for the pair, so the same key and value rules apply.
     */
    void deleteClass(Association key, Association value) throws IOException {

        deleteClass(selectClass(key, value));
    }

    /**
     * Order matters. Relations are cut first, then '=' links and their objects are removed by
     * deleteClass1, then the persistent objects listed under MARK and '8' that value also lists
     * are deleted, and only then are the entries themselves cleared. Clearing the entries first
     * would lose the paths these steps follow. An empty value does nothing.
     */
    void deleteClass(Association value) throws IOException {

        if (!value.has()) return;

        deleteRelation(value);

        deleteClass1(value);

        base.con(PObject.MARK).con('8');

        // value's MARK part is read only when base has a MARK listing, and both are stepped back
        // out with two uncon calls before any object is deleted.
        if (base.has()) {
            value.con(PObject.MARK).con('8');

            Association pBase = base.get(value, '8');

            base.uncon().uncon();

            value.uncon().uncon();

            for (Concept value1 = pBase.getFirst('8'); value1 != null; value1 = pBase.getNext('8'))
                deletePObject(PObject.MARK+" "+value1.toString());

        } else base.uncon().uncon();

        base.clear(value);
    }

    /**
     * Ignores keys without the MARK + " " prefix, so it can be called on any element name;
     * failures are reported through Failure rather than thrown.
     */
    void deletePObject(String key) {

        try {

            if (!key.startsWith(PObject.MARK+" ")) return;

            ss.pob.pobject(key).remove();

        } catch (NullPointerException ne) {
            new Failure(ne, ss.curStm, ss.curStm.begin);
            ne.printStackTrace();
        } catch (Exception e) {
            new Failure(e, ss.curStm, ss.curStm.begin);
        }
    }

    /**
     * Walks value depth first, handling a nested '9' level before the entry that holds it. For an
     * entry whose notation sorts below '$', a concept is built from the current con trace. If that
     * concept has a definition and the entry is a criterion, the element's '=' link to the
     * definition is cleared. When base holds no concept for the element under '=', its persistent
     * object is deleted before the link is cleared.
     */
    void deleteClass1(Association value) throws IOException {

        HeapBaseline memory = Memory.init();

        for (Concept value1 = value.getFirst('8'); value1 != null; value1 = value.getNext('8')) {

            value.con();

            if (value.has('9')) {
                value.con('9');
                deleteClass1(value);
                value.uncon();
            }

            if (value1.getNotation() < '$') {
                Trace temp = value.getConTrace();
                Concept value2 = new Concept(temp);
                value2 = value2.getDefn();
                if (value2 != null && value.hasCriterion()) {
                    base.con('=');
                    base.con(value1);
                    if (!base.hasConcept()) deletePObject(value1.toString());
                    base.clearConnect('=', value2);
                    base.regain();
                }
            }

            value.uncon();

            Memory.control(memory, base, value);
        }
    }

    DataList selectSchema(Association key, DataList value) throws IOException {

        return selectSchema(key,value,null);
    }

    /**
     * Classifies each item of value by how its '8' part relates to key's '8' part in base. Found
     * both ways gives ';' when neither side has a designation and 0 otherwise; found only as a
     * connection from the item gives '>'; found only through getBy gives ':'. A null item is kept
     * as ':' with null. Without value2, one unmatched item makes the whole result null. With
     * value2, unmatched items are tolerated, and value2 has its matched items removed so it ends
     * holding the unmatched ones. An empty result is returned as null.
     */
    DataList selectSchema(Association key, DataList value, DataList value2) throws IOException {

        Association keyBox = key.get('8');

        DataList retu = new DataList();

        if (value2 != null) value2.init();

        HeapBaseline memory = Memory.init();

        Association temp = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (temp == null) retu.add(':', null);
            else {

                // value2 advances only for non-null items, so it must list them in the same order
                // without the nulls for remove to drop the matching one.
                if (value2 != null) value2.getNext();

                Association value1 = temp.get('8');

                DataList valueBox1 = new DataList();

                valueBox1.add(';', keyBox);

                Association connection = base.getConnection(value1, valueBox1);

                valueBox1 = new DataList();

                valueBox1.add(';', value1);

                Association by = base.getBy(keyBox, valueBox1);

                if (!connection.has() && !by.has()) {
                    if (value2 == null) return null;
                } else {

                    if (value2 != null) value2.remove();

                    if (connection.has() && by.has()) {
                        if (!keyBox.hasDesignation() && !value1.hasDesignation()) retu.add(';', temp);
                        else retu.add(0, temp);
                    } else if (connection.has()) retu.add('>', temp);
                    else {
                        retu.add(':', temp);
                    }

                    Memory.control(memory, base, value);
                }
            }

            temp = (Association) value.getNext();
        }

        if (retu.isEmpty()) return null;

        return retu;
    }

    /**
     * Follows the same scheme as selectSchema but checks only getBy from key to the item, and
     * every match is kept with type ';'; null items are kept as ';' with null.
     */
    DataList selectPropertySchema(Association key, DataList value, DataList value2) throws IOException {

        Association keyBox = key.get('8');

        DataList retu = new DataList();

        if (value2 != null) value2.init();

        HeapBaseline memory = Memory.init();

        Association temp = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (temp == null) retu.add(';', null);
            else {

                if (value2 != null) value2.getNext();

                Association value1 = temp.get('8');

                DataList valueBox = new DataList();

                valueBox.add(';', value1);

                if (!base.getBy(keyBox, valueBox).has()) {
                    if (value2 == null) return null;
                } else {

                    if (value2 != null) value2.remove();

                    retu.add(';', temp);

                    Memory.control(memory, base, value);
                }
            }

            temp = (Association) value.getNext();
        }

        if (retu.isEmpty()) return null;

        return retu;
    }

    /**
     * Takes value's connections under '8' with sense 64 that match a bare '8' category and drops
     * the empty ones. It then takes key's connections to what remains and again drops the empty
     * ones. Null is returned when either step leaves nothing.
     */
    DataList selectSchema(Association key, Association value) throws IOException {

        DataList valueBox = new DataList();

        Association value1 = new Association();

        value1.setCategory('8');

        valueBox.add(';',value1);

        DataList valueBox1 = base.getConnectionList(value, '8', 64, valueBox);

        Association value2 = (Association) valueBox1.getFirst();

        while (valueBox1.hasCurrent()) {

            if (!value2.has()) valueBox1.remove();

            value2 = (Association) valueBox1.getNext();
        }

        if (valueBox1.isEmpty()) return null;

        valueBox1 = base.getConnectionList(key,'8',64,valueBox1);

        value2 = (Association) valueBox1.getFirst();

        while (value2 != null) {

            if (!value2.has()) valueBox1.remove();

            value2 = (Association) valueBox1.getNext();
        }

        if (valueBox1.isEmpty()) return null;

        return valueBox1;
    }

    DataList insertSchema(Association key, DataList value) throws IOException {

        return insertSchema(key,value,null);
    }

    /**
     * Copies every item into the result with type ';', null items included, and removes each
     * non-null item from value2 when value2 is given. No lookups are made, so every non-null item
     * counts as matched. An empty result is returned as null.
     */
    DataList insertSchema(Association key, DataList value, DataList value2) throws IOException {

        key.get('8');

        DataList retu = new DataList();

        if (value2 != null) value2.init();

        HeapBaseline memory = Memory.init();

        Association temp = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (temp == null) retu.add(';', null);
            else {

                if (value2 != null) value2.getNext();

                if (value2 != null) value2.remove();

                retu.add(';', temp);

                Memory.control(memory, base, value);
            }

            temp = (Association) value.getNext();

        }

        if (retu.isEmpty()) return null;

        return retu;
    }

    /**
     * Builds the item list from value's '8' connections with sense 64, as selectSchema does, and
     * returns an empty list rather than null when the first of them is empty.
     */
    DataList insertSchema(Association key, Association value) throws IOException {

        Association value1 = new Association();

        value1.setCategory('8');

        DataList valueBox = new DataList();

        valueBox.add(';', value1);

        valueBox = base.getConnectionList(value, '8', 64, valueBox);

        Association value2 = (Association) valueBox.getFirst();

        if (!value2.has()) return new DataList();

        return insertSchema(key,valueBox);
    }

    /**
     * Replaces each item by its '8' part, keeping the item's type from value, and drops null items
     * before linking them from key's '8' part.
     */
    void insertARelation(Association key, DataList value) throws IOException {

        Association keyBox = key.get('8');

        DataList valueBox = new DataList();

        Association value1 = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (value1 != null) valueBox.add(value.getType(), value1.get('8'));

            value1 = (Association) value.getNext();
        }

        insertRelation(keyBox,valueBox);
    }

    /**
     * Links the '8' parts as insertARelation does, then records the whole items as content
     * attributes through insertCRelation.
     */
    void insertACRelation(Association key, DataList value) throws IOException {

        Association keyBox = key.get('8');

        DataList valueBox = new DataList();

        Association value1 = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (value1 != null) valueBox.add(value.getType(), value1.get('8'));

            value1 = (Association) value.getNext();
        }

        insertRelation(keyBox,valueBox);

        insertCRelation(key, value);
    }

    /**
     * Inserts key as a class under "$Content" and each item as a class under "$Attribute", then
     * links "$Content" to "$Attribute" with ';'. Finally it connects key's entry below "$Content"
     * and '9' to the inserted attributes. "$Attribute" is stored in base before its sense is set
     * to '9' for the inserts.
     */
    void insertCRelation(Association key, DataList value) throws IOException {

        Association keyBox = new Association();

        keyBox.set("$Content");

        keyBox.setSense('9');

        keyBox = insertClass(keyBox, key);

        Association value1 = new Association();

        value1.set("$Attribute");

        base.set(value1);

        value1.setSense('9');

        DataList valueBox = new DataList();

        Association value2 = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (value2 != null) valueBox.add(';', insertClass(value1,value2));

            value2 = (Association) value.getNext();
        }

        base.con("$Content");

        base.setConnect(';',"$Attribute");

        base.con('9');
        keyBox.con("$Content").con('9');

        base.setConnection(keyBox, valueBox);

        base.regain();
    }

    /**
     * Copies every ';' connection of value's '8' part onto key's '8' part. When "$Content" in base
     * lists value1 under '9', key is also inserted under "$Content" and given value1's connections
     * there, so content attributes follow the identity.
     */
    void insertARelationByIdentity(Association key, Association value) throws IOException {

        Association keyBox = key.get('8');

        Association value1 = value.get('8');

        DataList valueBox = new DataList();

        valueBox.add(';',null);

        insertRelation(keyBox,base.getConnectionList(value1,valueBox));

        base.con("$Content");

        if (!base.hasConnect('9',value1)) {
            // This regain undoes the con("$Content") before the early return.
            base.regain();
            return;
        }

        base.uncon();

        Association transfer = new Association();

        transfer.set("$Content");

        insertClass(transfer, keyBox);

        base.con("$Content").con('9');

        valueBox = base.getConnectionList(value1,valueBox);

        base.setConnection(keyBox,valueBox);

        base.regain();
    }

    /**
     * Applies the relations, after orderRels has sorted them, in up to three phases. The first
     * phase narrows key one relation at a time while key is estimated larger than the relation, or
     * while the relation's type is '>'. The second applies the rest, up to the first type 0, in
     * one getBy. The third matches type 0 relations in both directions and merges the results. An
     * empty key skips all this and goes to selectRelation0, and an empty result at any step
     * returns at once.
     */
    Association selectRelation(Association key, DataList value) throws IOException {

        DataList value1 = orderRels(value);

        Association value2 = (Association) value1.getFirst();

        if (value2 == null) return base.getBy(key,value1);

        if (!key.has()) return selectRelation0(key, value1);

        // power gives the size estimate. For a '9'-sensed operand, an estimate under 100 is
        // recomputed by base.power and a larger one is scaled by 10. Example: a key estimate of
        // 500 against a relation of 20 narrows by that relation first; a relation of 800 stops the
        // loop.
        long value3 = key.power('9', 64);

        if (key.getSense1() == '9') {
            if (value3 < 100) value3 = base.power(key);
            else value3 *= 10;
        }

        Association value4 = key;

        HeapBaseline memory = Memory.init();

        while (value2 != null) {

            int type = value1.getType();

            // ':' relations are never used for narrowing; reaching one ends the first phase.
            if (type == ':') break;

            long value5 = value2.power('9', 64);

            if (value2.getSense1() == '9') {
                if (value5 < 100) value5 = base.power(value2);
                else value5 *= 10;
            }

            if (value3 > value5 || type == '>') {
                value4 = selectRel1(value4, value2);

                if (!value4.has()) return value4;

                Memory.control(memory, value4, base, value1);

                value2 = (Association) value1.getNext();

                continue;
            }

            break;
        }

        DataList valueBox1 = new DataList();

        while (value2 != null) {
            if (value1.getType() == 0) break;
            valueBox1.add(';', value2);

            value2 = (Association) value1.getNext();
        }

        if (!valueBox1.isEmpty()) value4 = base.getBy(value4,valueBox1);

        if (!value4.has()) return value4;

        // This pass restarts from the first relation but acts only on type 0 ones, which orderRels
        // has placed last.
        value2 = (Association) value1.getFirst();

        while (value2 != null) {

            if (value1.getType() == 0) {

                Association value6 = selectRel1(value4, value2);

                value4 = selectRel(value4, value2);

                if (!value4.has() && !value6.has())
                    return new Association();

                if (!value4.has()) value4 = value6;
                else if (value6.has()) value4.set(value6);

                Memory.control(memory, value4, base, value1);
            }

            value2 = (Association) value1.getNext();
        }

        value4.setSense(64);

        return value4;
    }

    /**
     * Sorts relations into seven groups, then by volume within each group. The group order is '>'
     * first, then single and then multiple non-'9' relations, then single and then multiple '9'
     * relations, then ':', and finally type 0. Null items are dropped. Example: '>' A, 0 B and ';'
     * C with a volume of 1 and no '9' sense come out as A, C, B.
     */
    DataList orderRels(DataList value) throws IOException {

        if (value.isEmpty()) return value;

        int groups = 7;

        int[] number = new int[groups];

        Association value1 = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (value1 == null) { value1 = (Association) value.getNext(); continue; }

            int type = value.getType();

            if (type == 0) number[6] ++;
            else
            if (type == ':') number[5] ++;
            else
            if (type == '>') number[0] ++;
            else {
                // The first pass only counts group sizes, so the arrays below can be allocated
                // exactly.
                int volume = (int) value1.power();
                if (value1.getSense1() == '9') {
                    if (volume > 1) number[4] ++;
                    else number[3] ++;
                } else
                if (volume > 1) number[2] ++;
                else number[1] ++;
            }

            value1 = (Association) value.getNext();
        }

        int length = 0;

        for (int k = 0; k < groups; k++) length = length + number[k];

        if (length == 0) return new DataList();

        int[][] types = new int[groups][];
        Association[][] relations = new Association[groups][];

        for (int k = 0; k < groups; k++) {
            if (number[k] > 0) {
                types[k] = new int[number[k]];
                relations[k] = new Association[number[k]];
            }
        }

        Association valueBox = new Association();

        Concept[] concept = new Concept[groups];

        for (int k = 0; k < groups; k++) concept[k] = new Concept(k);

        int[] index = new int[groups];

        value1 = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (value1 == null) { value1 = (Association) value.getNext(); continue; }

            int type = value.getType();

            int volume = (int) value1.power();

            int k;

            if (type == 0) k = 6;
            else
            if (type == ':') k = 5;
            else
            if (type == '>') k = 0;
            else
            if (value1.getSense1() == '9') {
                // For a single relation its own volume of 1 does not rank it, so the sort key is
                // replaced: by base.power of the relation for a '9' sense, or otherwise by the
                // size of the ';' link of its one '9' element.
                if (volume > 1) k = 4;
                else { k = 3; volume = (int) base.power(value1); }
            } else
            if (volume > 1) k = 2;
            else {
                k = 1; Concept temp = value1.getIfOne('9'); base.con(temp);
                base.con(';'); volume = (int) base.power();
                base.uncon(); base.uncon();
            }

            // valueBox files each item under group, ';' and volume, with the item's index in its
            // group as the link target. Reading the volumes back in valueBox's order gives the
            // order within each group, and equal volumes share one entry holding several indexes.
            valueBox.con(concept[k]).con(';').con(new Concept(volume));

            valueBox.setConnect(';', new Concept(index[k]));

            valueBox.regain();

            types[k][index[k]] = type;
            relations[k][index[k]] = value1;

            index[k] ++;

            value1 = (Association) value.getNext();
        }

        DataList retu = new DataList();

        for (int k = 0; k < groups; k++) {

            if (index[k] == 0) continue;

            valueBox.con(concept[k]).con(';');

            for (Concept value2 = valueBox.getFirst('8'); value2 != null; value2 = valueBox.getNext('8')) {

                valueBox.con();

                Association value3 = valueBox.getConnect(';');

                for (Concept value4 = value3.getFirst('8'); value4 != null; value4 = value3.getNext('8'))
                    retu.add(types[k][value4.toInteger()], relations[k][value4.toInteger()]);

                valueBox.uncon();
            }

            valueBox.regain();
        }

        return retu;
    }

    /**
     * For an empty key, each relation's matches come from selectRel1, and the results are combined
     * through get with '9', 'y', 'y'. The loop stops as soon as the running result is empty.
     */
    Association selectRelation0(Association key, DataList value) throws IOException {

        Association value1 = null;

        HeapBaseline memory = Memory.init();

        Association value2 = (Association) value.getFirst();

        while (value2 != null) {

            Association value3 = selectRel1(key, value2);

            if (value1 == null) value1 = value3;
            else value1 = value1.get(value3, '9', 'y', 'y');

            Memory.control(memory, value1, base, value);

            if (!value1.has()) return value1;

            value2 = (Association) value.getNext();
        }

        return value1;
    }

    /**
     * Queries base with value as the key and the single relation value1 as a ';' item.
     */
    Association selectRel(Association value, Association value1) throws IOException {

        DataList valueBox = new DataList();

        valueBox.add(';', value1);

        return base.getBy(value,valueBox);
    }

    /**
     * Looks up value1's connections with value temporarily given sense 64 and, unless that was
     * already its sense, once more with sense '9'. value's sense is restored after each lookup, so
     * the caller sees it unchanged. For a '9' sense, what the second lookup found is removed from
     * the first result, which is then re-read from base. The two results are merged, with the
     * second's entries marked 'y'.
     */
    Association selectRel1(Association value, Association value1) throws IOException {

        DataList valueBox = new DataList();

        valueBox.add(';', value);

        int sense = value.getSense();

        value.setSense(64);

        Association value2 = base.getConnection(value1,valueBox);

        value.setSense(sense);

        if (sense == 64) return value2;

        value.setSense('9');

        Association value3 = base.getConnection(value1,valueBox);

        value.setSense(sense);

        value2.setSense(sense);

        value3.setSense('y');

        if (!value2.has()) return value3;

        if (sense == '9') {

            value2.clear(value2.get(value3, '9', 64, 64, 0, -1));

            value2 = base.get(value2);
        }

        if (!value3.has()) return value2;

        value3.set(value2);

        return value3;
    }

    /**
     * Writes the forward link from key to all items, then a reverse ';' link from each item back
     * to key. Items that are null, empty or without a denotation get no reverse link.
     */
    void insertRelation(Association key, DataList value) throws IOException {

        base.setConnection(key,value);

        DataList valueBox = new DataList();

        valueBox.add(';', key);

        HeapBaseline memory = Memory.init();

        Association value1 = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (value1 == null || !value1.has() || !value1.hasDenotation()) { value1 = (Association) value.getNext(); continue; }

            // A designated item is linked back through its denotation, so the reverse link lands
            // on the element it denotes.
            if (value1.hasDesignation()) value1 = value1.getDenotation();

            base.setConnection(value1,valueBox);

            Memory.control(memory, key, base, value);

            value1 = (Association) value.getNext();
        }
    }

    /**
     * Removes all of key's ';' connections and the reverse links from the connected items, undoing
     * insertRelation. key's sense1 is set to '9' for the clearing, and its sense is put back at
     * the end. The connected items keep the '9' sense1 set on them.
     */
    void deleteRelation(Association key) throws IOException {

        DataList valueBox = new DataList();

        valueBox.add(';',null);

        DataList valueBox1 = base.getConnectionList(key,valueBox);

        int sense = key.getSense();

        key.setSense1('9');

        base.clearConnection(key,valueBox1);

        valueBox = new DataList();

        valueBox.add(';', key);

        HeapBaseline memory = Memory.init();

        Association value = (Association) valueBox1.getFirst();

        while (valueBox1.hasCurrent()) {

            if (value == null || !value.has() || !value.hasDenotation()) { value = (Association) valueBox1.getNext(); continue; }

            if (value.hasDesignation()) value = value.getDenotation();

            value.setSense1('9');

            base.clearConnection(value,valueBox);

            Memory.control(memory, key, base, valueBox1);

            value = (Association) valueBox1.getNext();
        }

        key.setSense(sense);
    }

    /**
     * Works like the one-argument form but clears only the given items. Each non-empty item gets
     * sense1 '9' before the forward links are cleared, and that change is left on the items.
     */
    void deleteRelation(Association key, DataList value) throws IOException {

        int sense = key.getSense();

        key.setSense1('9');

        Association value1 = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (value1 == null || !value1.has()) { value1 = (Association) value.getNext(); continue; }

            value1.setSense1('9');

            value1 = (Association) value.getNext();
        }

        base.clearConnection(key,value);

        DataList valueBox = new DataList();

        valueBox.add(';',key);

        HeapBaseline memory = Memory.init();

        value1 = (Association) value.getFirst();

        while (value.hasCurrent()) {

            if (value1 == null || !value1.has() || !value1.hasDenotation()) { value1 = (Association) value.getNext(); continue; }

            if (value1.hasDesignation()) value1 = value1.getDenotation();

            base.clearConnection(value1,valueBox);

            Memory.control(memory, key, base, value);

            value1 = (Association) value.getNext();
        }

        key.setSense(sense);
    }

    /**
     * Copies identity from value to key in up to three steps. If only value has a '9' sense1, the
     * last entry of value's '9' connections is inserted as a class under key. If both have sense0
     * 64, value's ';' connections become key's relations. If value has a '9' sense1, then for each
     * element under the '9' link of a key entry, the ';' relations that value's entries hold for
     * the same element are gathered in retu and then pasted.
     */
    void insertIdentity(Association key, Association value) throws IOException {

        DataList valueBox;

        HeapBaseline memory = Memory.init();

        if (key.getSense1() != '9' && value.getSense1() == '9') {

            valueBox = new DataList();

            valueBox.add('9',null);

            insertClass(key, (Association) base.getConnectionList(value,'9',64,valueBox).getLast());

            valueBox = null;

            Memory.control(memory, base, key, value);
        }

        valueBox = new DataList();

        if (key.getSense0() == 64 && value.getSense0() == 64) {

            valueBox.add(';',null);

            insertRelation(key,base.getConnectionList(value,'9',64,valueBox));

            valueBox = null;

            Memory.control(memory, base, key, value);
        }

        // Only the per-entry class copy below needs value's '9' sense1; the steps above do not.
        if (value.getSense1() != '9') return;

        for (Concept value1 = key.getFirst('9'); value1 != null; value1 = key.getNext('9')) {

            base.con(value1);

            if (!base.hasConnect('9')) { base.uncon(); continue; }

            Association value2 = base.getConnect('9');

            base.uncon();

            Association retu = new Association();

            retu.con(value1).con('9');

            for (Concept value3 = value.getFirst('9'); value3 != null; value3 = value.getNext('9')) {

                base.con(value3);

                if (!base.hasConnect('9')) { base.uncon(); continue; }

                base.con('9');

                copyClassRelation(value2, retu);

                base.uncon();
                base.uncon();

                Memory.control(memory, base, key, value, retu);

            }

            if (retu.has()) pasteClassRelation(retu);

            retu = null;

            Memory.control(memory, base, key, value);
        }
    }

    /**
     * Walks source's '8' entries while stepping base and value into the same entry, recursing into
     * nested '9' levels. An entry is copied only when base holds a concept under its '9' link.
     * value is then marked as a concept if base's entry is one, and base's ';' listing is copied
     * into value's ';'. Every con is undone on both the skip path and the copy path, so the three
     * stay aligned.
     */
    void copyClassRelation(Association source, Association value) throws IOException {

        HeapBaseline memory = Memory.init();

        for (Concept value1 = source.getFirst('8'); value1 != null; value1 = source.getNext('8')) {

            base.con(value1);
            value.con(value1);

            source.con();

            if (source.hasConnect('9')) {
                source.con('9');
                base.con('9');
                value.con('9');
                copyClassRelation(source, value);
                source.uncon(); base.uncon(); value.uncon();
            }

            if (!base.hasConcept('9')) { base.uncon(); value.uncon(); source.uncon(); continue; }

            if (base.hasConcept()) value.setConcept();

            base.con(';');
            value.con(';');

            value.set(base);

            base.uncon(); value.uncon();

            source.uncon();

            base.uncon();
            value.uncon();

            Memory.control(memory, base, source, value);
        }
    }

    /**
     * Replays a tree built by copyClassRelation. For each entry that is a criterion under '9', the
     * concept named by the con trace gets a relation to each ';' item. When there is no ';'
     * listing and the entry is a criterion, the concept is stored by itself.
     */
    void pasteClassRelation(Association value) throws IOException {

        HeapBaseline memory = Memory.init();

        for (Concept value1 = value.getFirst('8'); value1 != null; value1 = value.getNext('8')) {

            value.con();

            if (value.hasConnect('9')) {
                value.con('9');
                pasteClassRelation(value);
                value.uncon();
            }

            if (!value.hasCriterion('9')) { value.uncon(); continue; }

            Trace temp = value.getConTrace();

            Concept value2 = new Concept(temp);

            Association retu = value.getConnect(';');

            if (retu.has()) insertRel(value2, retu);

            else if (value.hasCriterion()) base.set(value2);

            value.uncon();

            retu = null;

            Memory.control(memory, base, value);
        }
    }

    /**
     * Wraps the concept so that the Association form can build the relation.
     */
    void insertRel(Concept value1, Association mark) throws IOException {

        Association value = new Association();

        value.set(value1);

        insertRel(value, mark);
    }

    /**
     * A null mark gives an empty item list, so insertRelation then writes only the forward link
     * from value1.
     */
    void insertRel(Association value1, Association mark) throws IOException {

        DataList valueBox = new DataList();

        if (mark != null) valueBox.add(';', mark);

        insertRelation(value1,valueBox);
    }

    /**
     * Undoes insertIdentity. value's ';' connections are cut from key when both have sense0 64.
     * When value has a '9' sense1, the matching class relations are gathered per key entry and
     * removed by cutClassRelation.
     */
    void deleteIdentity(Association key, Association value) throws IOException {

        DataList valueBox = new DataList();

        HeapBaseline memory = Memory.init();

        if (key.getSense0() == 64 && value.getSense0() == 64) {

            valueBox.add(';',null);

            deleteRelation(key,base.getConnectionList(value,'9',64,valueBox));

            valueBox = null;

            Memory.control(memory, base, key, value);
        }

        if (value.getSense1() != '9') return;

        for (Concept value1 = key.getFirst('9'); value1 != null; value1 = key.getNext('9')) {

            base.con(value1);

            if (!base.hasConnect('9')) { base.uncon(); continue; }

            Association value2 = base.getConnect('9');

            base.uncon();

            Association retu = new Association();

            retu.con(value1).con('9');

            for (Concept value3 = value.getFirst('9'); value3 != null; value3 = value.getNext('9')) {

                base.con(value3);

                if (!base.hasConnect('9')) { base.uncon(); continue; }

                base.con('9');

                copyClassRelation(value2,retu);

                base.uncon();
                base.uncon();

                Memory.control(memory, base, key, value, retu);
            }

            if (retu.has()) cutClassRelation(retu);

            retu = null;

            Memory.control(memory, base, key, value);
        }
    }

    /**
     * Follows the same walk as pasteClassRelation, but removes the relations, or the bare concept,
     * instead of adding them.
     */
    void cutClassRelation(Association value3) throws IOException {

        HeapBaseline memory = Memory.init();

        for (Concept value1 = value3.getFirst('8'); value1 != null; value1 = value3.getNext('8')) {

            value3.con();

            if (value3.hasConnect('9')) {
                value3.con('9');
                cutClassRelation(value3);
                value3.uncon();
            }

            if (!value3.hasCriterion('9')) { value3.uncon(); continue; }

            Trace temp = value3.getConTrace();

            Concept value2 = new Concept(temp);

            Association retu = value3.getConnect(';');

            if (retu.has()) deleteRel(value2,retu);

            else if (value3.hasCriterion()) base.clear(value2);

            value3.uncon();

            retu = null;

            Memory.control(memory, base, value3);
        }
    }

    void deleteRel(Concept value1, Association mark) throws IOException {

        Association value = new Association();

        value.set(value1);

        deleteRel(value, mark);
    }

    /**
     * A null mark is added as an item, and deleteRelation skips null items when it adjusts senses
     * and reverse links.
     */
    void deleteRel(Association value, Association mark) throws IOException {

        DataList valueBox = new DataList();

        valueBox.add(';', mark);

        deleteRelation(value,valueBox);
    }

    /**
     * A null value3 collects the range at base's current level; otherwise the range is collected
     * under each '9' entry of value3, with base and retu stepped into the same entry.
     */
    Association selectLevelInterval(Association value3, Concept value1, Concept value2) throws IOException {

        Association retu = new Association();

        if (value3 == null) { selectLevelInterval(value1,value2,retu); return retu; }

        HeapBaseline memory = Memory.init();

        for (Concept value = value3.getFirst('9'); value != null; value = value3.getNext('9')) {

            base.con(value).con('9');

            retu.con(value).con('9');

            selectLevelInterval(value1,value2,retu);

            base.uncon().uncon();
            retu.uncon().uncon();

            Memory.control(memory, base, value3, retu);
        }

        return retu;
    }

    /**
     * Collects '8' entries between two bounds, both inclusive, compared with compareTo. With both
     * bounds, a lower bound above the upper gives nothing. A lower bound not in base starts at the
     * first entry, returned by getNext after the failed lookup, that is not below it. Example:
     * entries 1, 3, 5 and 7 with bounds 3 and 5 give 3 and 5. A null lower bound scans from the
     * first entry and skips none entries; a null upper bound runs to the end.
     */
    void selectLevelInterval(Concept value1, Concept value2, Association value4) throws IOException {

        Concept value3;

        HeapBaseline memory = Memory.init();

        if (value1 != null && value2 != null) {

            if (compare(value1,value2) > 0) return;

            value3 = base.get(value1);

            if (value3 == null) {

                value3 = base.getNext('8');

                while (value3 != null && compare(value3,value1) < 0) {

                    value3 = base.getNext('8');

                    Memory.control(memory, base, value4);
                }

                if (value3 == null) return;
            }

            while (value3 != null) {

                if (compare(value3,value2) > 0) return;

                value4.set(value3);

                value3 = base.getNext('8');

                Memory.control(memory, base, value4);
            }

        } else if (value1 == null) {
            while (true) {

                value3 = base.getFirst('8');

                while (value3 != null) {

                    if (value3.isNone()) { value3 = base.getNext('8'); continue; }

                    if (compare(value3,value2) > 0) return;

                    value4.set(value3);

                    value3 = base.getNext('8');

                    Memory.control(memory, base, value4);
                }

                return;
            }
        } else {

            value3 = base.get(value1);

            if (value3 == null) {

                value3 = base.getNext('8');

                while (value3 != null && compare(value3,value1) < 0) {

                    value3 = base.getNext('8');

                    Memory.control(memory, base, value4);
                }
            }

            while (value3 != null) {

                value4.set(value3);

                value3 = base.getNext('8');

                Memory.control(memory, base, value4);
            }
        }
    }

    /**
     * With both bounds, value1's last '9' entry and value2's first are compared as strings, so
     * "10" sorts before "9". If the first is greater, value1.get(value2) is returned instead of a
     * range. If they are equal, the result is the union of both. Otherwise it is the union plus
     * every entry between them, found by stepping getNext from value1's last entry to value2's
     * first. With one bound, the other side is open, and the range may be taken under each '9'
     * entry of value4.
     */
    Association selectInterval(Association value4, Association value1, Association value2) throws IOException {

        Association retu = new Association();

        HeapBaseline memory = Memory.init();

        if (value1 != null && value2 != null) {

            Concept last = value1.getLast('9');
            Concept first = value2.getFirst('9');

            int cp = last.toString().compareTo(first.toString());

            if (cp > 0) return value1.get(value2);

            retu.set(value1).set(value2);

            if (cp == 0) return retu;

            base.get(last);
            Concept temp = base.getNext('9');

            // The walk stops at first, or at a null from getNext, so entries are collected only
            // while first still lies ahead in base's '9' order.
            while (temp != null && !temp.equals(first)) {
                retu.set(temp);
                temp = base.getNext('9');
                Memory.control(memory, base, retu, value1, value2);
            }

            return retu;

        } else if (value1 != null) {

            retu.set(value1);

            if (value4 == null || value4 == PN.aNull) selectInterval0(value1.getLast('9'),retu);

            else
            for (Concept value = value4.getFirst('9'); value != null; value = value4.getNext('9')) {

                base.con(value);

                if (base.hasConnect('9')) {

                    base.con('9');

                    value1.con(value).con('9');

                    Concept value3 = value1.getLast('9');

                    // A key entry whose value1 part is empty contributes nothing here. In the
                    // upper-bound branch below, selectInterval1 is called even with a null first
                    // entry and returns at once.
                    if (value3 != null) {
                        retu.con(value).con('9');
                        selectInterval0(value3,retu);
                    }
                }

                base.regain();
                value1.regain();
                retu.regain();

                Memory.control(memory, base, retu, value1);
            }

            return retu;

        } else {

            retu.set(value2);

            if (value4 == null || value4 == PN.aNull) selectInterval1(value2.getFirst('9'),retu);

            else
            for (Concept value = value4.getFirst('9'); value != null; value = value4.getNext('9')) {

                base.con(value);

                if (base.hasConnect('9')) {

                    base.con('9');

                    value2.con(value).con('9');

                    Concept value3 = value2.getFirst('9');

                    retu.con(value).con('9');

                    selectInterval1(value3,retu);
                }

                base.regain();
                value2.regain();
                retu.regain();

                Memory.control(memory, base, retu, value2);
            }

            return retu;
        }
    }

    /**
     * Collects the '9' entries after value1, excluding value1 itself; a null value1 collects
     * nothing. getNext is called right after get, so the scan starts from the entry that follows
     * value1.
     */
    void selectInterval0(Concept value1, Association value4) throws IOException {

        if (value1 == null) return;

        Concept value = base.get(value1,'9');

        HeapBaseline memory = Memory.init();

        value = base.getNext('9');

        while (value != null) {

            value4.set(value);

            value = base.getNext('9');
            Memory.control(memory, base, value4);
        }
    }

    /**
     * Collects the '9' entries before value1, excluding it, scanning from the first entry; if
     * value1 is not listed, all entries are collected. A null value1 collects nothing.
     */
    void selectInterval1(Concept value1, Association value4) throws IOException {

        if (value1 == null) return;

        Concept value = base.get(value1,'9');

        HeapBaseline memory = Memory.init();

        value = base.getFirst('9');

        while (value != null) {

            if (value.equals(value1)) return;

            value4.set(value);

            value = base.getNext('9');

            Memory.control(memory, base, value4);
        }
    }

    /**
     * Serves as the ordering for level intervals, returning a negative, zero or positive result as
     * Concept.compareTo gives it.
     */
    int compare(Concept value1, Concept value2) {

        return (value1.compareTo(value2));
    }

    /**
     * Looks up key's '9' connections that match an empty Association under '9'.
     */
    Association selectCValue(Association key) throws IOException {

        DataList valueBox = new DataList();

        valueBox.add('9',new Association());

        return base.getConnection(key,'9',valueBox);
    }

    /**
     * Runs base.close when the object is finalized, even if close was never called.
     */
    protected void finalize() throws IOException {

        base.close();
    }

    /**
     * Returns login1's stage. Only a positive stage with needRenew set rebuilds the store through
     * openNew, which keeps the user entries; the flag is then cleared so later logins do not
     * rebuild again.
     */
    int login(Concept user, Concept service, Concept password) throws IOException {

        int stage = login1(user, service, password);

        if (stage > 0 && needRenew) { openNew(); needRenew = false; }

        return stage;
    }

    /**
     * Returns 1 when access is granted, -3 when the password is not listed under "$User", -2 when
     * the password's "$Password" list is non-empty and lacks service, and -1 when its "$Service"
     * list holds neither user nor the "\"\"" concept. Every failure closes the store. A store with
     * no "$User" entries grants access at once. So does a user, or the "\"\"" concept, listed in
     * the "$Service" list of the "\"\"" entry.
     */
    int login1(Concept user, Concept service, Concept password) throws IOException {

        base.uncon().uncon();

        base.con("$User").con('9');

        if (!base.has()) { base.regain(); return 1; }

        Concept noUsers = new Concept("\"\"");
        Concept noService = new Concept("\"\"");

        base.con(noService).con(';');
        if (base.has()) {
            base.con("$Service").con('9');
            if (base.has(user) || base.has(noUsers)) {base.regain(); return 1;}
            // These two uncon calls, with the two after the block, return base to the "$User" '9'
            // level whichever way the block went.
            base.uncon().uncon();
        }

        base.uncon().uncon();

        if (!base.has(password)) { base.regain(); base.close(); return -3; }

        base.con(password).con(';');

        base.con("$Password").con('9');

        if (base.has()) {
            if (!base.has(service)) { base.regain(); base.close(); return -2; }
        }

        // Back at the password's ';' level, so "$Service" below is the list attached to this
        // password.
        base.uncon().uncon();

        base.con("$Service").con('9');

        if (base.has(user) || base.has(noUsers)) { base.regain(); return 1; }

        base.regain(); base.close(); return -1;
    }

    boolean hasUsers() throws IOException {

        return base.has("$User");
    }

    /**
     * Copies the "$User", "$Password" and "$Service" sections into one new Association, selecting
     * each with see and walking it; see() at the end restores the default view. openNew relies on
     * this copy to carry logins across a rebuild.
     */
    Association getUsers() throws IOException {

        Association retu = new Association();

        base.see("$User");

        copyClassRelation(retu);

        base.see("$Password");

        copyClassRelation(retu);

        base.see("$Service");

        copyClassRelation(retu);

        base.see();

        return retu;
    }

    /**
     * Makes the same copy as the two-argument form, but walks base's current view directly instead
     * of a source listing, and skips none entries. The result keeps the entry tree and the ';'
     * listings of entries that hold a concept under '9', which pasteClassRelation later replays.
     */
    void copyClassRelation(Association retu) throws IOException {

        HeapBaseline memory = Memory.init();

        for (Concept value = base.getFirst('8'); value != null; value = base.getNext('8')) {

            // none entries are skipped before any con, so they need no uncon.
            if (value.isNone()) continue;

            base.con();

            retu.con(value);

            if (base.hasConnect('9')) {
                base.con('9');
                retu.con('9');
                copyClassRelation(retu);
                base.uncon(); retu.uncon();
            }

            if (!base.hasConcept('9')) { base.uncon(); retu.uncon(); continue; }

            if (base.hasConcept()) retu.setConcept();

            base.con(';');
            retu.con(';');

            retu.set(base);

            base.uncon(); retu.uncon();

            base.uncon();

            retu.uncon();

            Memory.control(memory, base, retu);
        }
    }

    /**
     * Replays a tree from getUsers onto the current store through pasteClassRelation.
     */
    void setUsers(Association mark) throws IOException {

        pasteClassRelation(mark);
    }
}
