/*
 * Session is the per-run context that scripts execute against: it holds the open knowledge base, a
 * vocabulary of script keywords, named variables, error and failure lists, and optional printers
 * and status displays. Each constructor runs construct() first, which opens a fresh base through
 * DBHash and builds the vocabulary, and then settles rootPath, against which relative files and
 * base paths are resolved. Scripts are passed this session by z, analyse and execute, and report
 * back through the warning lists and the report buffer. close() ends a run: it closes all bases
 * and either stores or rolls back the vocabulary and variables, depending on whether errors were
 * recorded.
 */
package Sav.Z;

import Sav.PO.POBase;
import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.DataList;
import Sav.Processor.PromptAssociation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

public class Session implements Lexis {

	/**
	 * Maps a type word to its Lexis constant; "var" and "mul" both map to VARIABLE, so the lookup
	 * cannot tell them apart.
	 */
	static final Hashtable hTypes = new Hashtable();
	/**
	 * Holds type words by number; only slots 1 to 6 are filled, so slots 0 and 7 to 9 stay null.
	 */
	static final String[] types = new String[10];

// --------------------------------------------------------------------------------------------
// поддержка POBase
// --------------------------------------------------------------------------------------------

	static final Hashtable poHash = new Hashtable();

// --------------------------------------------------------------------------------------------

	static {
		types[1] = "base";
		types[2] = "file";
		types[3] = "var";
		types[4] = "proc";
		types[5] = "func";
		types[6] = "cat";
		hTypes.put("base", new Integer(BASE));
		hTypes.put("file", new Integer(FILE));
		hTypes.put("var", new Integer(VARIABLE));
		hTypes.put("mul", new Integer(VARIABLE));
		hTypes.put("proc", new Integer(PROCEDURE));
		hTypes.put("func", new Integer(FUNCTION));
		hTypes.put("cat", new Integer(CATEGORY));
	}

	/**
	 * Unlike the other collaborators, created at field initialisation, so it exists before
	 * construct() runs and can be swapped with setCommutator.
	 */
	Commutator comm = new Commutator();
	PromptAssociation spec;
	MulHash mh;
	LineStatus stLine, stDataLine;
	Status stProcess, stDataBase;
	Printer prtMessage, prtReport;
	StringWriter sw;
	Statement curStm;
	int curPos;

	DataList errList;
	DataList failList;

	DataBase db;
	DBHash dbh;

	boolean scr_modify;

	Concept cUser;
	Concept cPassword;
	Concept cService;

	int access;

	String rootPath;
	Object context;

	boolean hideScriptStatus;

	POBase pob;

	/**
	 * Shared setup for both constructors; rootPath is still unset here, so nothing in it may
	 * depend on the root.
	 */
	void construct() {
		dbh = new DBHash(this);
		db = dbh.openNew();
		try {
			// An IOException from building the vocabulary is dropped here, and the session goes on
			// with whatever spec holds.
			initSpec();
		}
		catch (IOException e) {
		}
		// Created after initSpec, so the mh null check inside initSpec skips the clear on first
		// construction.
		mh = new MulHash();
		errList = new DataList();
		failList = new DataList();
		sw = new StringWriter();
		// The default report printer writes into sw, which is where report() reads the accumulated
		// text from.
		prtReport = new WPrinter(new PrintWriter(sw));
		// Each credential starts as a pair of quote characters, so user(), password() and
		// service() return an empty string until login sets them.
		cUser = new Concept("\"\"");
		cPassword = new Concept("\"\"");
		cService = new Concept("\"\"");
	}

	public Session() {
		construct();
		File f = new File(".");
		try {
			rootPath = f.getCanonicalPath();
		}
		catch (IOException e) {
			rootPath = f.getAbsolutePath();
		}
		pob = pobase();
	}

	public Session(String rootPath) throws IOException {
		construct();
		File rp = new File(rootPath);
		// Separators are normalised before the existence check, so a path written with the other
		// platform's separator is still found.
		rp = correctFile(rp);
		if (!rp.exists()) {
			throw new IOException(rp.toString() + " - is not found");
		}
		this.rootPath = rp.getCanonicalPath();
		pob = pobase();
	}

	public String rootPath() {
		return rootPath;
	}


	// служебные слова языка сценариев
	public void initSpec() throws IOException {

		// On a repeated call this empties the named variables before the vocabulary is rebuilt.
		if (mh != null) {
			mh.clear();
		}

		spec = new PromptAssociation();
		try {
			// Every word in this first group is linked to the same concept cc: each word gets
			// con(61), con(word), setConnect(61, cc) and uncon, so all of them, short forms
			// included, resolve to one concept.
			Concept cc = new Concept(4);
			spec.con(61);
			spec.con("login");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("l");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("printLine");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("pl");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("print");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("p");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("printObject");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("po");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("printClass");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("pc");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("printRelation");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("pr");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("printTable");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("pt");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("printTableRows");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("printTableRow");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("ptr");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("readTable");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("rt");
			spec.setConnect(61, cc);
			spec.uncon();

			spec.con("printXmlKnowledge");
			spec.setConnect(61, cc);
			spec.uncon();

			spec.con("pxk");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("pk");
			spec.setConnect(61, cc);
			spec.uncon();

			spec.con("printXmlDocument");
			spec.setConnect(61, cc);
			spec.uncon();

			spec.con("pxd");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("pd");
			spec.setConnect(61, cc);
			spec.uncon();

			spec.con("readXmlKnowledge");
			spec.setConnect(61, cc);
			spec.uncon();

			spec.con("rxk");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("rk");
			spec.setConnect(61, cc);
			spec.uncon();

			spec.con("readXmlDocument");
			spec.setConnect(61, cc);
			spec.uncon();

			spec.con("rxd");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("rd");
			spec.setConnect(61, cc);
			spec.uncon();


			spec.con("mapState");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("ms");
			spec.setConnect(61, cc);
			spec.uncon();

			// After the forward links, regain and the con(57) steps switch to the reverse side,
			// where each word is set under cc; this list must match the one above, or a word would
			// be linked one way only.
			spec.regain();
			spec.con(57);

			spec.con(cc).con(57);
			spec.set("login");
			spec.set("l");
			spec.set("printLine");
			spec.set("pl");
			spec.set("print");
			spec.set("p");
			spec.set("printObject");
			spec.set("po");
			spec.set("printClass");
			spec.set("pc");
			spec.set("printRelation");
			spec.set("pr");
			spec.set("printTable");
			spec.set("pt");
			spec.set("printTableRows");
			spec.set("printTableRow");
			spec.set("ptr");
			spec.set("readTable");
			spec.set("rt");

			spec.set("printXmlKnowledge");

			spec.set("pxk");
			spec.set("pk");

			spec.set("readXmlKnowledge");

			spec.set("rxk");
			spec.set("rk");

			spec.set("printXmlDocument");

			spec.set("pxd");
			spec.set("pd");

			spec.set("readXmlDocument");

			spec.set("rxd");
			spec.set("rd");


			spec.set("mapState");
			spec.set("ms");

			spec.regain();

			// The second group follows the same two-pass pattern with its own concept.
			cc = new Concept(5);
			spec.con(61);
			spec.con("number");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("n");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("one");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("o");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("first");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("f");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("last");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("meaning");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("m");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("state");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("s");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("quote");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("q");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("unquote");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("uq");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.regain();
			spec.con(57);

			spec.con(cc).con(57);
			spec.set("number");
			spec.set("n");
			spec.set("one");
			spec.set("o");
			spec.set("first");
			spec.set("f");
			spec.set("last");
			spec.set("meaning");
			spec.set("m");
			spec.set("");
			spec.set("state");
			spec.set("s");

			spec.set("quote");
			spec.set("q");
			spec.set("unquote");
			spec.set("uq");
			spec.regain();

			// The third group follows the same pattern; User, Password and Service are the same
			// words whose values login fills in.
			cc = new Concept(6);
			spec.con(61);
			spec.con("Content");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("Attribute");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("HRef");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("WebPage");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("User");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("Password");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("Service");
			spec.setConnect(61, cc);
			spec.uncon();
			spec.con("Group");
			spec.setConnect(61, cc);
			spec.regain();
			spec.con(57);

			spec.con(cc).con(57);
			spec.set("Content");
			spec.set("Attribute");
			spec.set("HRef");
			spec.set("WebPage");
			spec.set("User");
			spec.set("Password");
			spec.set("Service");
			spec.set("Group");

			spec.regain();
			// Storing here makes the freshly built vocabulary the snapshot that restoreSpec
			// returns to when a run ends with errors.
			spec.store();

		}
		catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the vocabulary ends the whole JVM, not just this session.
			System.exit(0);
		}

	}

// run

	public synchronized boolean z(String script) {
		Script scr = new Script(script);
		scr.execute(this);
		return !scr.hasWarnings();
	}


	public synchronized void analyse(Script script) {
		script.analyse(this);
	}

	public synchronized void execute(Script script) {
		script.execute(this);
	}

// warnings

	public String report() {
		// Reads only the default buffer; text sent to a printer installed with setReportPrinter
		// does not appear here.
		String rep = sw.toString();
		if (rep.length() != 0) {
			// Empties the buffer after reading, so each call returns only what was written since
			// the previous call.
			sw.getBuffer().setLength(0);
		}
		return rep;
	}


	public Warning[] warnings() {

		// Errors fill the front of the array and failures follow, so the length equals
		// countErrors() plus countFailures().
		Warning warn[] = new Warning[countWarnings()];

		Error err[] = errors();
		int countError = err.length;
		int n = 0;
		for (int i = 0; i < countError; i++) {
			warn[n++] = err[i];
		}

		Failure fail[] = failures();
		int countFailure = fail.length;
		for (int i = 0; i < countFailure; i++) {
			warn[n++] = fail[i];
		}

		return warn;
	}


	public Error[] errors() {
		// DataList is read through its getFirst/getNext cursor, with the count taken from size(),
		// so the array holds the errors in list order.
		int count = errList.size();
		Error[] errors = new Error[count];
		Error err = (Error)errList.getFirst();

		for (int i = 0; i < count; i++) {
			errors[i] = err;
			err = (Error)errList.getNext();
		}
		return errors;
	}


	public Failure[] failures() {
		int count = failList.size();
		Failure[] failures = new Failure[count];
		Failure fail = (Failure)failList.getFirst();

		for (int i = 0; i < count; i++) {
			failures[i] = fail;
			fail = (Failure)failList.getNext();
		}
		return failures;
	}


	public boolean hasWarnings() {
		return hasErrors() || hasFailures();
	}

	public boolean hasErrors() {
		return !errList.isEmpty();
	}

	public boolean hasFailures() {
		return !failList.isEmpty();
	}

	public int countWarnings() {
		return countErrors() + countFailures();
	}


	public int countErrors() {
		return errList.size();
	}

	public int countFailures() {
		return failList.size();
	}


	public void clearWarnings() {
		// Fresh lists are created instead of emptying the old ones.
		errList = new DataList();
		failList = new DataList();
	}

	public void clearErrors() {
		errList = new DataList();
	}

	public void clearFailures() {
		failList = new DataList();
	}


	public void set(String name, String value) throws IOException {
		mh.set(name, value);
	}

	public void set(String name, String values[]) throws IOException {
		mh.set(name, values);
	}


	public String[] get(String name) throws IOException {
		return mh.get(name);
	}


	void clear(String name) throws IOException {
		mh.clear(name);
	}


	public int size(String name) throws IOException {
		return mh.size(name);
	}


	public Association association(String name) throws IOException {
		// Returns null when no variable is stored under this name.
		return (Association)mh.h.get(name);
	}

// сервис

	public Statement curStatement() {
		return curStm;
	}

// база знаний

// управление

	public void modifyBase(String dataBase) throws IOException {
		// An empty name reopens the current base for modification; either way the base is then
		// flagged external.
		openModify(dataBase);
		db.external = true;
	}

	public void modifyBase() throws IOException {
		openModify("");
		db.external = true;
	}

	public void useBase(String dataBase) throws IOException {
		openUse(dataBase);
		db.external = true;
	}

	public void useBase() throws IOException {
		openUse("");
		db.external = true;
	}

	public void closeBase(String dataBase) throws IOException {
		// An empty name falls back to the path of the current base.
		String dbPath = dataBase;
		if (dbPath.length() == 0) {
			dbPath = db.getPath();
		}
		dbh.close(this.rootPath, dbPath);
	}

	public void closeBase() throws IOException {
		String dbPath = db.getPath();
		dbh.close(this.rootPath, dbPath);
	}

	public void closeBases() throws IOException {
		dbh.close();
	}

	public void openBases() throws IOException {
		dbh.open();
	}

	public void openBase() throws IOException {
		open();
	}

// **** OPEN

	void open() throws IOException {
		db.open();
		if (stDataBase != null) {
			String dbPath = db.getPath();
			stDataBase.set(dbPath);
		}
	}

// **** OPEN USE

	void openUse(String dataBase) throws IOException {
		String dbPath = dataBase;
		// An empty name reopens the current base in use mode and keeps access; a named base
		// replaces db through DBHash and resets access to 0 until the next login.
		if (dbPath.length() == 0) {

			dbPath = db.getPath();
			db.openUse();

		}
		else {
			access = 0;
			db = dbh.openUse(rootPath, dbPath);
		}

		// Both branches clear needRenew before the status display is updated with the path just
		// opened.
		db.needRenew = false;
		if (stDataBase != null) {
			stDataBase.set(dbPath);
		}
	}

// **** OPEN MODIFY

	void openModify(String dataBase) throws IOException {
		String dbPath = dataBase;
		if (dbPath.length() == 0) {

			dbPath = db.getPath();
			db.openModify();

		}
		else {
			access = 0;
			db = dbh.openModify(rootPath, dbPath);
		}

		db.needRenew = false;
		if (stDataBase != null) {
			stDataBase.set(dbPath);
		}
	}

// **** OPEN NEW

	void openNew(String dataBase) throws IOException {

		// The base is first opened for modification and only wiped by openNew when it is safe:
		// with access 0 on a base that has users, needRenew is set instead and the contents stay.
		openModify(dataBase);

		if (access == 0 && db.hasUsers()) {
			db.needRenew = true;
		}
		else {
			db.needRenew = false;
			db.openNew();
		}
	}

// управление оборудованием


	public void setReportPrinter(Printer prtReport) {
		this.prtReport = prtReport;
	}

	public Printer getReportPrinter() {
		return prtReport;
	}

	/**
	 * Replaces both the buffer and the printer, so text not yet read through report() is
	 * discarded.
	 */
	public void clearReportPrinter() {
		sw = new StringWriter();
		prtReport = new WPrinter(new PrintWriter(sw));
	}


	public void setMessagePrinter(Printer prtMessage) {
		this.prtMessage = prtMessage;
	}


	public Printer getMessagePrinter() {
		return prtMessage;
	}

	public void clearMessagePrinter() {
		prtMessage = null;
	}


	public void setProcessStatus(Status stProcess) {
		this.stProcess = stProcess;
	}

	public Status getProcessStatus() {
		return stProcess;
	}

	public void clearProcessStatus() {
		stProcess = null;
	}


	public void setScriptLineStatus(LineStatus stLine) {
		this.stLine = stLine;
	}


	public LineStatus getScriptLineStatus() {
		return stLine;
	}

	public void clearScriptLineStatus() {
		stLine = null;
	}

	public void setDataLineStatus(LineStatus stDataLine) {
		this.stDataLine = stDataLine;
	}


	public LineStatus getDataLineStatus() {
		return stDataLine;
	}

	public void clearDataLineStatus() {
		stDataLine = null;
	}


	/**
	 * Unlike the other status setters, the argument must not be null, because the current base
	 * path is pushed to it at once.
	 */
	public void setDataBaseStatus(Status stDataBase) {
		this.stDataBase = stDataBase;
		String dbPath = db.getPath();
		stDataBase.set(dbPath);
	}


	public Status getDataBaseStatus() {
		return stDataBase;
	}

	public void clearDataBaseStatus() {
		stDataBase = null;
	}

	/**
	 * These wrappers do nothing when no display is installed; getters then return null, or 0 for
	 * getScriptLine.
	 */
	void setProcess(String value) {
		if (stProcess != null) {
			stProcess.set(value);
		};
	}

	String getProcess() {
		if (stProcess != null) {
			return stProcess.get();
		};
		return null;
	}

	void clearProcess() {
		if (stProcess != null) {
			stProcess.clear();
		};
	}

	void setScriptLine(String value) {
		if (stLine != null) {
			stLine.set(value);
		};
	}

	public void setScriptLine(int n) {
		if (stLine != null) {
			stLine.set(n);
		};
	}

	public int getScriptLine() {
		if (stLine != null) {
			return stLine.getNumber();
		};
		return 0;
	}

	public void clearScriptLine() {
		if (stLine != null) {
			stLine.clear();
		};
	}

	void setDataLine(String value) {
		if (stDataLine != null) {
			stDataLine.set(value);
		};
	}

	void setDataLine(int n) {
		if (stDataLine != null) {
			stDataLine.set(n);
		};
	}

	String getDataLine() {
		if (stDataLine != null) {
			return stDataLine.get();
		};
		return null;
	}

	void clearDataLine() {
		if (stDataLine != null) {
			stDataLine.clear();
		};
	}

	void printMessage(String value) {
		if (prtMessage != null) {
			prtMessage.println(value);
		};
	}

	void flushMessage() {
		if (prtMessage != null) {
			prtMessage.flush();
		};
	}

	void flushReport() {
		if (prtReport != null) {
			prtReport.flush();
		};
	}


	public void setCommutator(Commutator comm) {
		this.comm = comm;
	}


	public Commutator getCommutator() {
		return comm;
	}

	public Association base() {
		return db.base;
	}

	public String database() {
		return db.getPath();
	}

	public String service() {
		// Strips the first and last character, which are the quotes added in login; the initial
		// value of two quotes gives an empty string.
		return cService.toString().substring(1, cService.toString().length()-1);
	}

	public String password() {
		return cPassword.toString().substring(1, cPassword.toString().length()-1);
	}

	public String user() {
		return cUser.toString().substring(1, cUser.toString().length()-1);
	}

	/**
	 * All bases are closed before the vocabulary is settled.
	 */
	public void close() throws IOException {
		dbh.close();
		// Checked before clearWarnings below, because clearing first would always take the store
		// branch.
		if (hasErrors()) {
			// With errors, spec and variables go back to their last stored snapshot; otherwise the
			// current state becomes the new snapshot.
			restoreSpec();
		}
		else {
			storeSpec();
		}
		clearWarnings();
		curStm = null;
		clearScriptLine();
		clearDataLine();
	}

	void storeSpec() throws IOException {
		spec.store();
		mh.store();
	}

	/**
	 * spec is restored first because mh.restore takes the restored spec as its argument.
	 */
	void restoreSpec() throws IOException {
		spec.restore();
		mh.restore(spec);
	}

	/**
	 * Releases roughly what close() releases but empties the variables instead of storing or
	 * restoring them, and also flushes both printers.
	 */
	protected void finalize() throws IOException {
		dbh.close();
		mh.clear();
		clearWarnings();
		curStm = null;
		clearScriptLine();
		clearDataLine();
		flushMessage();
		flushReport();
	}

	public void setContext(Object value) {
		context = value;
	}

	public Object getContext() {
		return context;
	}

	public int accessRight() {
		return access;
	}


	/**
	 * Each credential is wrapped in quotes to form its concept, and the access right returned by
	 * the base replaces the old one.
	 */
	public void login(String service, String password, String user) throws IOException {
		cService = new Concept("\"" + service + '\"');
		cPassword = new Concept("\"" + password + '\"');
		cUser = new Concept("\"" + user + '\"');
		access = db.login(cService, cPassword, cUser);
	}

	/**
	 * Overloads with fewer arguments keep the credentials from earlier logins, starting from empty
	 * quotes, for the parts not given.
	 */
	public void login(String service, String password) throws IOException {
		cService = new Concept("\"" + service + '\"');
		cPassword = new Concept("\"" + password + '\"');
		access = db.login(cService, cPassword, cUser);
	}

	public void login(String service) throws IOException {
		cService = new Concept("\"" + service + '\"');
		access = db.login(cService, cPassword, cUser);
	}

	public void login() throws IOException {
		access = db.login(cService, cPassword, cUser);
	}

	/**
	 * Relative paths are resolved against the session root, not the process working directory.
	 */
	File absoluteFile(File f) {
		if (f.isAbsolute()) {
			return f;
		}
		else {
			String fp = f.getPath();

			f = new File(rootPath, fp);
			return f;
		}
	}


	// приводит разделители пути к разделителю текущей платформы
	static File correctFile(File file) {
		// Only the other platform's separator is looked for: with '/' as separator, "a\b\c" has
		// its last backslash at index 3, so every backslash is replaced, giving "a/b/c".
		char separatorChar = File.separatorChar;
		String filePath = file.getPath();
		int position;

		if (separatorChar == '/') {
			position = filePath.lastIndexOf('\\');
		}
		else {
			position = filePath.lastIndexOf('/');
		}
		// When no foreign separator occurs, the same File object is returned unchanged.
		if (position >= 0) {
			String st;
			if (separatorChar == '/') {
				st = filePath.replace('\\', separatorChar);
			}
			else {
				st = filePath.replace('/', separatorChar);
			}
			file = new File(st);
		}
		return file;
	}

	public void hideScriptStatus(boolean state) {
		hideScriptStatus = state;
	}


	boolean hideScriptStatus() {
		return hideScriptStatus;
	}

	public boolean isModifiable() {
		return db.isModifiable();
	}


// реализация POBase

	POBase pobase() {
		// Locks the static map so concurrent sessions on the same root share one POBase instead of
		// each creating its own.
		synchronized(poHash) {
			POBase pobase = (POBase)poHash.get(rootPath);
			if (pobase == null) {
				pobase = new POBase(rootPath);
				poHash.put(rootPath, pobase);
			}
			return pobase;
		}
	}

}
