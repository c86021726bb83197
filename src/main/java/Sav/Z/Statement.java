/*
 * Parses one statement of a script into an Expression tree and runs it. The constructors fix begin
 * at pos and end at the next position Fielder reports, or at the end of the text; analyse then
 * reads operands and copulas alternately, letting parse nest them by copula index and reporting
 * Errors into errList before construe. execute runs the tree, doing nothing when analysis left it
 * empty, and the warnings accessors expose the Errors and Failures collected.
 */
package Sav.Z;

import Sav.Processor.DataList;
import Sav.TParser.Fielder;

import java.io.File;

public class Statement implements Lexis {
	Session ss; Statement root; String text; int begin, end, pos;
	String rightExpress; Expression expression, express; Copula copula;
	int iLine;
	String sNewBase; int pSource;
	File fData; int pData;
	DataList errList= new DataList(), failList= new DataList();
	Procedure proc;
	boolean modify;
	Script scr;
	Statement(String text) { this(text,0); }
	Statement(int iLine, String text, int pos) {
		this(text,pos); setLineNumber(iLine); }
	Statement(String text, int pos) { this.text=text; this.pos=pos;
		begin=pos; Fielder fielder= new Fielder(text,begin);
		if (fielder.hasNext()) end= fielder.nextPos(); else end= text.length(); }
	Statement(Statement root, int pSource, File fData, int pData, int iLine, String text,
	                 int pos) { this(pSource,fData,pData,text,pos);
			this.root= root; setLineNumber(iLine); }
	Statement(int pSource, File fData, int pData, String text, int pos) {
		this.text=text; this.pos=pos;
		this.fData=fData; this.pData=pData; this.pSource= pSource;
		begin=pos; Fielder fielder= new Fielder(text,begin);
		if (fielder.hasNext()) end= fielder.nextPos(); else end= text.length(); }
	void analyse(Session ss) { analyse(ss,null,DESCRIPTIVE); }
	void analyse(Session ss, Expression op_expression, int level) {
		// Only a root statement (root null) registers itself as ss.curStm during analysis; errList
		// is rebuilt on every analyse, so earlier errors are dropped.
		this.ss= ss; if (root==null) ss.curStm= this;
		expression= null; rightExpress= null; errList= new DataList();
		express= new Expression(this); copula= new Copula(this);
		// A leading operand whose index lies between ELLIPSIS and WORD is wrapped with a synthetic
		// SPACE copula at its end unless a SPACE copula follows, so even one item has the shape of
		// a SPACE sequence.
		if (express.index<=WORD&&express.index>=ELLIPSIS&&copula.index!=SPACE)
			express= new Expression(this, new Copula(text, express.end, SPACE,' '), express);
		// The top-level loop runs until the ';' copula; a stray closing separator here is reported
		// and skipped rather than parsed.
		for (; copula.look!=';'; )
		if (copula.index==TERMINATION) {
			new Error( this, copula.position,
			          String.valueOf(String.valueOf((new StringBuffer("Unexpected '")).append(copula.look).
			                                        append("' right separator"))));
			copula= new Copula(this); }
		else parse(express,copula);
		this.expression= express; expression.construe( op_expression, level );
		// A description in a session without scr_modify is warned about and set to NONE, which
		// makes isEmpty true so execute skips it.
		if (modify&& !ss.scr_modify) { expression.warnErr0("Description for non-modifiable database");
		         expression.index=NONE; }
		if (root==null) ss.curStm= null;
	}
	void parse(Expression expression, Copula copula) {
		// Each call reads the next operand and the copula after it into the fields; this.copula is
		// the lookahead, while the parameter copula is the one before express.
		express= new Expression(this); this.copula= new Copula(this);
		if (express.index<=WORD&&express.index>=ELLIPSIS&&this.copula.index!=SPACE)
			express= new Expression(this, new Copula(text,express.end,SPACE,' '), express);
// Two '/' dividers in a row are reported and the second one is read as ':'.
		if ( copula.index==DIVIDE && copula.index==this.copula.index
		    && expression.index!=NONE && express.index!=NONE ) {
			new Error(this, this.copula.position, "Unexpected '/' divider");
			this.copula.index= COLON; this.copula.look= ':'; }
		switch (copula.index) {
			// A bracketed group absorbs everything up to a copula with index at or above
			// TERMINATION; a ';' there means the opener was never closed and end is cut back to
			// it. The closer is checked by character code: '(' takes ')' at +1, '[' and '{' take
			// ']' and '}' at +2.
			case BRACKET: case BRACE: case PARENTHESIS:
				while (this.copula.index<TERMINATION) parse(express, this.copula);
				if (this.copula.look==';') {
					new Error( this, copula.position,
					          String.valueOf(String.valueOf((new StringBuffer("Unclosed ")).append(copula.look).
					                                        append(" left separator"))));
					end= this.copula.position; }
				else if ((char)(copula.look+2)!=this.copula.look&&(char)(copula.look+1)!=this.copula.look)
					new Error( this, this.copula.position,
					          String.valueOf(String.valueOf(new StringBuffer(
							"Inconsistent ").append(this.copula.look).append(" right separator"))));
				// Contents below COMMA are wrapped as a one-item comma list, so a bracket always
				// holds a comma-level expression; end then moves past the closer.
				if (express.index < COMMA)
					express= new Expression(this,
					new Copula(text,express.end,COMMA,','), express);
				express= new Expression(this, expression, copula, express);
				if (this.copula.look !=';') express.end++;
				this.copula= new Copula(this);
				break;
			default:
				// Copulas whose index is not above the current one are parsed into the right
				// operand first, so lower indices bind tighter and equal ones group to the right.
				while (this.copula.index<=copula.index)
					parse(express, this.copula);
				express= concat(expression, copula, express);
		}
	}
	Expression concat( Expression expression, Copula copula, Expression expr ) {
		// When the right operand already uses the same copula, the left operand is inserted into
		// it rather than nested, so a chain such as a,b,c stays one expression whose list is typed
		// by the copula character.
		if (copula.index==expr.index) { expr.list.getFirst();
			expr.list.setType(copula.look); expr.insert(expression); return expr; }
		else return new Expression(this, expression, copula, expr);
	}
	boolean isAnalyzed(Session ss) { return expression!=null&&this.ss==ss; }
	/**
	 * Each run starts a fresh failList and requests garbage collection; on ZException the
	 * session's dbh, mh and spec are regained before the exception is rethrown, and curStm stays
	 * set.
	 */
	void execute(Session ss) throws ZException {
		if (isEmpty()) return;
		failList= new DataList();
		ss.curStm= this; Runtime.getRuntime().gc();
		ZException exception= null;
		try { expression.executeStatement();
		}
		catch (ZException z) { exception= z; ss.dbh.regain();
		ss.mh.regain(); ss.spec.regain(); }
		if (exception!=null) throw exception;
		ss.curStm= null;
	}
	public boolean isEmpty() { return expression==null||expression.index==NONE; }
	/**
	 * Before analysis both bounds equal begin, so express() returns "".
	 */
	public int expressBegin() { if (expression==null) return begin; return
		expression.begin; }
	public int expressEnd() { if (expression==null) return begin; return
		expression.end; }
	public String express() { return text.substring(expressBegin(),expressEnd()); }
	public int begin() { return begin; }
	public int end() { return end; }
	public String toString() { return text.substring(begin(), end()); }
	String getText() { return text; }
	int index() { return expression.index; }
	boolean hasCopula() { return expression.copula!=null; }
	void setLineNumber(int iLine) { this.iLine= iLine; }
	public int getLineNumber() { return iLine; }
	File getFData() { return fData; }
	int getPData() { return pData; }
	public String rightExpression() {
		// The rendered right expression is cached after the first call and is "" before analysis.
		if (rightExpress!=null) return rightExpress; if (expression==null) return "";
		StringBuffer word= new StringBuffer();
		expression.toStringBuffer(word); rightExpress= word.toString(); return rightExpress; }
	public boolean hasWarnings() { return hasErrors()||hasFailures(); }
	public boolean hasErrors() { return !errList.isEmpty(); }
	public boolean hasFailures() { return !failList.isEmpty(); }
	public Warning[] warnings() {
		// Errors fill the array first, then failures, each in its list's order.
		Warning[] warn= new Warning[countWarnings()]; int i= 0;
		Error[] err= errors(); for (int iLast= err.length, iFirst=0; iFirst<iLast; ++iFirst) { warn[i++]=
			err[iFirst]; }
		Failure[] err1= failures();
		for (int iLast= err1.length, iFirst=0; iFirst<iLast; ++iFirst) { warn[i++]= err1[iFirst]; }
		return warn; }
	public Error[] errors() { Error[] warn= new Error[errList.size()]; Error error=
		(Error)errList.getFirst(); for (int i=0, iLast=warn.length; i<iLast; ++i) {
			warn[i]= error; error= (Error)errList.getNext(); } return warn; }
	public Failure[] failures() { Failure[] warn= new Failure[failList.size()]; Failure error=
		(Failure)failList.getFirst(); for (int i=0, iLast=warn.length; i<iLast; ++i) {
			warn[i]= error; error= (Failure)failList.getNext(); } return warn; }
	int countWarnings() { return countErrors()+countFailures(); }
	int countErrors() { return errList.size(); }
	int countFailures() { return failList.size(); }
}
