/*
 * Looks up or creates database concepts named by a sequence of expressions, either directly in the
 * database or under each member of a context association. The constructor only stores the context
 * and the list; request or describe must follow, and each sets db and runs recognize, whose flags
 * steer every select and insert method. request only looks concepts up and merges per-member
 * results, while describe falls back to insertElement or insertObject when a lookup finds nothing.
 * Lists with an ellipsis go through selectElements or selectObjects, whose candidates are filtered
 * by text in selectElements1 against the expressions after the leading concepts.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.DataList;
import Sav.Processor.HeapBaseline;
import Sav.Processor.Memory;
import Sav.Processor.PN;

import java.io.IOException;

class SpaceCombination implements Lexis {
	static boolean basic= false;
	Association context; DataList list;
	/**
	 * firstDesignation is 37 when the list starts with a NUMBER, 36 with a STRING and 0 otherwise;
	 * undefiniteNumber marks a trailing NUMBER that carries no concept, a number still to be found
	 * or assigned.
	 */
	int firstDesignation; boolean undefiniteNumber; boolean ellipsed; boolean virtual;
	DataBase db; SpaceCombination( Association context, DataList list ) {
		this.context= context; this.list= list; }
	Association request( DataBase db ) throws IOException {
		this.db= db; recognize();
		Association obj;
		// The single-element path is taken when there is no real context, or when the list neither
		// starts with a number or string nor ends in an open number; every other case is resolved
		// per member of the context.
		if ( context==null || context==PN.aNull || firstDesignation==0 && !undefiniteNumber ) {
			if ( ellipsed ) obj= selectElements(); else obj= selectElement();
			if ( virtual && context==null )return obj;
			return db.selectClass( context, obj );
		}
		// Each member reached with sense 57 is searched on its own; the first non-empty result
		// becomes obj and later ones are merged into it with set, so obj stays null when no member
		// yields anything.
		obj= null;
		HeapBaseline mem= Memory.init();
		for ( Concept member= context.getFirst(57); member!=null;
		      member=context.getNext(57) ) {
			Association obj1;
			if ( ellipsed ) obj1= selectObjects( member ); else obj1= selectObject( member );
			if ( obj1.has() )if (obj==null)obj=obj1;else obj.set(obj1);
			// Runs after every member, with the baseline mem taken from Memory.init() before the loop.
			Memory.control( mem, db.base, context, obj );
		}
		// A context whose getSense0 is 64 is itself added to the result, with an empty Association
		// created first if no member matched.
		if (context.getSense0()==64 ) { if (obj==null)obj= new Association(); obj.set(context); }
		return obj;
	}
	/**
	 * Recomputes firstDesignation, undefiniteNumber and ellipsed from the current list; virtual is
	 * only ever cleared here, when an ellipsis or an open number is present.
	 */
	void recognize() {
		Expression expr= (Expression)list.getFirst();
		if ( expr.index==NUMBER ) firstDesignation=37;
		else if ( expr.index==STRING ) firstDesignation=36;
		else firstDesignation=0;
		expr= (Expression)list.getLast();
		if ( expr.index==NUMBER && expr.cnc==null ) undefiniteNumber= true; else undefiniteNumber= false;
		// The scan leaves expr null when no ELLIPSIS is found, which the next test reads.
		for ( expr= (Expression)list.getFirst(); expr!=null; expr= (Expression)list.getNext() )
			if ( expr.index==ELLIPSIS ) break;
		if ( expr!=null ) ellipsed= true; else ellipsed= false;
		if ( ellipsed || undefiniteNumber ) virtual= false;
	}
	/**
	 * Chains the concepts of the leading expressions into one compound with sense 56, so a, b, c
	 * become ((a 56 b) 56 c), stopping at the first expression without a concept. Without an open
	 * number that compound is the answer; otherwise the last entry with sense 56 after see(37)
	 * under the compound is fetched, under sense 61 when a context is set and firstDesignation is
	 * 0, and directly when the context is null or aNull.
	 */
	Association selectElement() throws IOException {
		Concept cnc1, cnc;
		cnc= null;
		for ( Expression expr= (Expression)list.getFirst(); expr!=null;
		      expr= (Expression)list.getNext() ) {
			if ( (cnc1= expr.cnc)==null ) break;
			if ( cnc==null ) cnc= cnc1; else cnc= new Concept( cnc, 56, cnc1 );
		}
		Association obj;
		obj= new Association(); if ( undefiniteNumber==false ) { obj.set(cnc); return obj; }
		if ( context!=null && firstDesignation==0 ) {
			Concept last;
			// Each con and see path walked on db.base is followed by regain, and obj gets the same
			// con steps before set so last lands under that path.
			db.base.con(61); db.base.con(cnc);
			if ( cnc!=null ) db.base.con( 56 );
			db.base.see( 37 ); last= db.base.getLast(56); db.base.regain();
			if ( last!=null ) {
				obj.con(cnc); if ( cnc!=null ) obj.con( 56 ); obj.set(last);
				obj.regain(); }
			}
		if ( context==null || context==PN.aNull ) {
			Concept last;
			if ( cnc!=null ) {
				db.base.con(cnc); db.base.con( 56 ); obj.con(cnc); obj.con( 56 );
				}
			db.base.see( 37 ); last= db.base.getLast(56); if ( last!=null )
				obj.set(last);
			db.base.regain(); obj.regain();
			}
		return obj;
	}
	/**
	 * Like selectElement, but the first expression without a concept stops the scan and the list
	 * is stepped back onto it with getBack; the local undefiniteNumber is true only when that
	 * expression is a NUMBER, and dec keeps the index of the last non-WORD leading expression so
	 * selectElements1 treats the text as already inside a delimited part.
	 */
	Association selectElements() throws IOException {
		Expression expr; Concept cnc1, cnc; boolean undefiniteNumber; Association obj;
		cnc= null; undefiniteNumber= false; int dec= WORD;
		for ( expr= (Expression)list.getFirst(); expr!=null; expr= (Expression)list.getNext() ) {
			if ( (cnc1= expr.cnc)==null ) { list.getBack();
				if ( expr.index==NUMBER )undefiniteNumber=true; break; }
			if ( cnc==null ) cnc= cnc1; else cnc= new Concept( cnc,56, cnc1 );
			if ( expr.index!=WORD )dec= expr.index;
			}
		obj= new Association();
		if (context==PN.aNull ) {
			if ( firstDesignation==0 ) { db.base.con(61); db.base.con(cnc); obj.con(cnc);
				if ( undefiniteNumber ) {
					if ( cnc!=null ) { db.base.con( 56 ); obj.con(
							56 ); }
					db.base.see(37); obj.set(db.base); if (cnc!=null) obj.uncon(); }
				else { obj.set( db.base, 56, 64, 0 ); }
				db.base.regain(); }
			}
		else if ( context!=null ) { DataList list= new DataList();
			list.add(57,obj); Association con;
			if ( firstDesignation==0 ) con= db.base.getConnection( context,57,
			                                                       64, list ).getValues();
			else { obj.see(firstDesignation); obj.setCategory(56);
				con= db.base.getConnection( context, 57, 64, list );
			}
			con.see(cnc); obj= con.get(); obj.con(cnc);
			if ( undefiniteNumber ) { Association obj1= new Association(); obj1.con(cnc);
				if ( cnc!=null ) { obj.con(56); obj1.con(56); }
				obj.see(37); obj1.set(obj); obj= obj1; if ( cnc!=null ) obj.uncon(); }
			}
		else obj.con(cnc);
		// Since && binds tighter than ||, this runs for a null context, or for PN.aNull only while
		// db.def is null; with aNull and firstDesignation 0 both this block and the one above add
		// to obj.
		if ( context==null || context==PN.aNull && db.def==null ) {
			db.base.con(cnc);
			if ( undefiniteNumber ) { if ( cnc!=null ) { db.base.con(56);
				obj.con(56); } db.base.see(37); obj.set( db.base );
				if ( cnc!=null ) obj.uncon(); }
			else { obj.set( db.base, 56, 64, 0 ); }
			db.base.regain(); }
		// Text refinement runs only when the prefix found something, list.hasNext() reports more
		// expressions and the stopping expression is not a NUMBER; a stopping ELLIPSIS lets the
		// first match skip text.
		if ( obj.has() && list.hasNext() && expr.index!=NUMBER ) {
			Association obj1= obj; obj= new Association();
			obj.con(cnc); if ( undefiniteNumber ) obj.con( 56 );
			selectElements1( dec, obj1, list.cloneNext(), obj, expr.index==ELLIPSIS ); obj.regain();
			}
		else obj.regain();
		return obj;
	}
// Adds to obj those concepts of obj1 whose text matches the remaining expressions of the list.
	void selectElements1( int dec, Association obj1, DataList list, Association obj, boolean inclusive )
	throws IOException {
		// Each candidate's text is matched with cursor pos1 running up to its length pos2: after
		// an ELLIPSIS the next expression may be found anywhere ahead, otherwise it must start
		// right after one skipped character. Text left after the last expression does not prevent
		// a match, and a NUMBER expression always ends the scan.
		Concept cnc3, cnc2; cnc2= null; for ( cnc3= obj1.getFirst(56); cnc3!=null;
                                              cnc3= obj1.getNext(56) ) {
			int dec1= dec; boolean inclusive1= inclusive;
			String s1= cnc3.toString();
			int pos2= s1.length(); int pos1=0; Expression expr; for ( expr= (Expression)list.getFirst();
			                                                          expr!=null; expr= (Expression)
							list.getNext() ) {
				if ( expr.index==ELLIPSIS ) { inclusive1= true; continue; }
				// Running out of text while expressions remain rejects the candidate.
				if ( pos1==pos2 ) { s1= null; break; }
				Concept cnc;
				if ( expr.index==NUMBER ) {
					if ( inclusive1 ) {
						// An inclusive number must be the trailing number found by indexOfNumber,
						// and unless it starts the string the candidate is rejected when a quote
						// appears anywhere from the cursor on.
						int pos= indexOfNumber(s1);
						if ( pos>0 && ( s1.indexOf('"', pos1)>=0 || s1.indexOf('\'', pos1)>=0 ) )
							pos= -1;
						pos1= pos;
					}
					else {
						// After earlier text the number must follow an optional space and a '#',
						// or a '$' with a digit next: from " #7" the space and '#' are skipped and
						// "7" is read, while " $x" fails.
						if ( pos1>0 ) {
							if ( s1.charAt(pos1)==' ' )++pos1;
							if ( s1.charAt(pos1)=='#' )++pos1;
							else if ( s1.charAt(pos1)=='$' )
							{ if ( ++pos1==pos2 || s1.charAt(pos1)<'0'
							       || s1.charAt(pos1)>'9' ) pos1= -1; }
							else pos1= -1;
							}
						}
					String num;
					// numberString on the rest must yield a number, and a NUMBER expression that
					// names a concept must equal it exactly.
					if ( pos1>=0 ) num= Concept.numberString(s1.substring(pos1)); else num= null;
					if ( num==null ) { s1= null; break; }
					if ( (cnc=expr.cnc)!=null && !cnc.toString().equals(num) ) s1= null;
					break;
					}
				else {
					String s;
					s= (cnc=expr.cnc).toString();
					char delim= '\'';
					if ( expr.index!=WORD ) {
						// A delimited expression's first character is its delimiter and s its
						// inner text; if no delimited part is open yet, the cursor must first
						// reach that delimiter, searched ahead without crossing another quote when
						// inclusive, else as the very next character, and dec1 then records that
						// matching is inside it.
						delim= s.charAt(0); s= s.substring(1,s.length()-1); if ( dec1==WORD ) {
							if ( inclusive1 ) { for ( ;pos1<pos2; ++pos1 ) { char c= s1.charAt(pos1);
								if ( c==delim ) break; if ( c=='"' || c=='\'' ) { pos1= -1;
									break; } } if ( pos1==pos2 ) pos1= -1;
								}
							else if ( delim==s1.charAt(pos1+1) ) ++pos1; else pos1= -1;
							if ( pos1<0 ) s1= null; else { ++pos1; dec1= expr.index; } }
						}
					else {
						// A plain word cannot follow once a delimited part is open.
						if ( dec1!=WORD ) { s1= null; break; }
						if ( !inclusive1 ) ++pos1; }
					if ( s1==null ) break;
					// An inclusive search takes the next occurrence of s; for a plain word the
					// skipped text must hold no quote, so words are not matched inside quoted
					// text.
					if ( inclusive1 ) { int pos1_= pos1; pos1= s1.indexOf(s, pos1);
						if ( pos1>pos1_ && expr.index==WORD ) { for ( ; pos1_<pos1;
						                                           ++pos1_ ) { char c= s1.charAt(pos1_);
							if ( c=='"' || c=='\'' ) { pos1= -1; break; } } }
					}
					else if ( !s1.startsWith(s,pos1) ) pos1= -1;
					if ( pos1<0 ) { s1=null; break; }
					pos1+=s.length(); inclusive1=false;
				}
			}
			if ( s1!=null ) {
				// When the list ends in an open number and the previously kept candidate has the
				// same text up to this number's start, the earlier one is dropped: with "x#1" then
				// "x#2" and number start 2, "x#1" is cleared and "x#2" kept.
				if ( expr!=null && expr.cnc==null && !list.hasNext() && cnc2!=null ) {
					String s2= cnc2.toString(); if ( s2.regionMatches(0, s1, 0, pos1)
			                                         && indexOfNumber(s2)==pos1 )obj.clear(cnc2); }
				obj.set(cnc3); cnc2= cnc3;
			}
		}
	}
// Start of the trailing number of s (after '#' or '$', or at the beginning), or -1.
	int indexOfNumber( String s ) {
		// Digits are scanned back from the end, allowing one '.' with digits on both sides:
		// "v$3.5" gives 2, "12" gives 0, while "ab12", "x.5" and "" give -1.
		char[] chars= new char[ s.length() ]; s.getChars( 0,s.length(), chars, 0 );
		int pos2, pos1; pos1= pos2= chars.length-1;
		while ( pos1>=0 && chars[pos1]>='0' && chars[pos1]<='9' ) --pos1;
		if ( pos1==pos2 ) return -1;
		if ( pos1>0 && chars[pos1]=='.' && pos1<pos2 ) { pos2= pos1-1;
			while ( pos2>=0 && chars[pos2]>='0' && chars[pos2]<='9' ) --pos2;
			if ( pos2==pos1-1 ) return -1; pos1= pos2;
		}
		if ( pos1>=0 && chars[pos1]!='#' && chars[pos1]!='$' ) return -1;
		else { ++pos1; return pos1; }
	}
	/**
	 * Searches under member number with sense 57, returning an empty result at once when that path
	 * is empty; the compound of leading concepts is fetched with get, or for an open number the
	 * last entry with sense 56 after see(37), and a hit also records number in db.def when that is
	 * set.
	 */
	Association selectObject( Concept number ) throws IOException {
		Expression expr; Concept cnc1, cnc;
		Association obj= new Association();
		db.base.con(number).con( 57 );
		if ( db.base.has()==false ) { db.base.regain(); return obj; }
		obj.con(number).con( 57 );
		cnc= null; for ( expr= (Expression)list.getFirst(); expr!=null; expr= (Expression)list.getNext() ) {
			if ( (cnc1= expr.cnc)==null ) break;
			if ( cnc==null ) cnc= cnc1; else cnc= new Concept( cnc, 56, cnc1 );
			}
		if ( undefiniteNumber==false ) cnc1= db.base.get(cnc); else {
			if ( cnc!=null ) { db.base.con(cnc); db.base.con( 56 );
				obj.con(cnc); obj.con( 56 ); }
			db.base.see( 37 ); cnc1= db.base.getLast(56); }
		if ( cnc1!=null ) obj.set(cnc1); db.base.regain(); obj.regain();
		if ( db.def!=null && obj.has() ) db.def.set(number);
		return obj;
	}
	/**
	 * Same prefix scan as selectElements but rooted at member number with sense 57 and without
	 * getBack; every candidate under the prefix is loaded into obj1 and always passed to
	 * selectElements1, which fills obj under the same path.
	 */
	Association selectObjects( Concept number ) throws IOException {
		Expression expr; boolean undefiniteNumber; int dec;
		undefiniteNumber= false; dec= WORD;
		Concept cnc1, cnc; cnc= null; for ( expr= (Expression)list.getFirst();
			expr!=null; expr= (Expression)list.getNext() ) {
			if ( (cnc1= expr.cnc)==null ) { if ( expr.index==NUMBER )undefiniteNumber=true; break; }
			if ( cnc==null ) cnc= cnc1; else cnc= new Concept( cnc,56, cnc1 );
			if ( expr.index!=WORD )dec= expr.index;
			}
		Association obj1= new Association();
		db.base.con(number).con(57); db.base.con(cnc);
		if ( !db.base.has() ) { db.base.regain(); return obj1; }
		obj1.con(cnc);
		if ( undefiniteNumber ) {
			if ( cnc!=null ) { db.base.con(56);
				obj1.con(56); }
			db.base.see(37); }
		obj1.set( db.base );
		db.base.regain();
		Association obj= new Association();
		obj.con(number).con(57); obj.con(cnc); if ( undefiniteNumber&&cnc!=null )
			obj.con(56);
		selectElements1( dec, obj1, list.cloneNext(), obj, expr.index==ELLIPSIS ); obj.regain();
		if ( db.def!=null && obj.has() ) db.def.set(number); return obj;
	}
	/**
	 * With no real context an existing match is sought only when the list has an ellipsis and no
	 * open number, and insertElement builds the concept when none is found; with a context each
	 * member is searched under the same condition, else insertObject is used, and every member
	 * result, empty or not, is merged.
	 */
	Association describe( DataBase db ) throws IOException {
		this.db= db; recognize(); Association obj;
		if ( context==null || context==PN.aNull ) {
			if ( undefiniteNumber || !ellipsed ) obj= new Association();
			else obj= selectElements();
			if ( !obj.has() )obj= insertElement();
			if ( context==null && virtual )return obj;
			return db.insertClass( context,obj ); }
		obj=null;
		HeapBaseline mem= Memory.init();
		for ( Concept member= context.getFirst(57); member!=null;
		      member=context.getNext(57) ) {
			Association obj1;
			if ( !undefiniteNumber && ellipsed )
				obj1= selectObjects(member); else obj1= new Association();
			if ( !obj1.has() ) obj1= insertObject(member);
			if (obj==null) obj= obj1; else obj.set(obj1);
			Memory.control( mem, db.base, context, obj );
		}
		if (context.getSense0()==64 )obj.set(context);
		return obj;
	}
	/**
	 * Builds the compound to insert, skipping ELLIPSIS; an open number becomes one past the last
	 * number stored under the compound so far (4 gives 5), or 1 when there is none. A delimited
	 * expression is merged textually with the expressions after it, keeping the outer delimiters,
	 * so "'ab'" then "'cd'" give "'abcd'".
	 */
	Association insertElement() throws IOException {
		Expression expr; Concept point;
		Concept cnc; Concept cnc1; Concept cnc2; Concept last;
		cnc1= null; cnc2= null; point= null;
		for ( expr= (Expression)list.getFirst(); expr!=null;
		      expr= (Expression)list.getNext() ) {
			if (expr.index !=ELLIPSIS){
			cnc= expr.cnc;
			if ( expr.index==NUMBER && cnc==null ) {
				if (point!=null) db.base.con(point).con(56);
				int number; db.base.see(37);
				if ((last=db.base.getLast(56))!=null)
					number=last.toInteger()+1;
				else number=1; cnc= new Concept(number); db.base.regain();
				}
			// p holds the compound before this expression; cnc2 keeps it when the first string
			// starts, so merged strings are re-attached under that prefix.
			Concept p = point;
			if (point==null) point=cnc;
			else if (cnc1==null)
				point= new Concept(p, 56, cnc);
			else {
				String s= cnc1.toString(); String s1; s1= cnc.toString();
// Joins the two quoted strings into one, dropping the closing and opening delimiters.
				String s2= s.substring(0,s.length()-1)+s1.substring(1);
				cnc1= new Concept(s2);
				if (cnc2==null) point= cnc1;
				else point= new Concept(cnc2, 56, cnc1);
			}
			if (cnc.isString() && cnc1==null) { cnc2= p; cnc1= cnc; }
			}
		}
		Association obj= new Association(); obj.set(point); return obj;
	}
	/**
	 * Same compound build without string merging; an open number counts from entries under group
	 * with sense 57 when the list starts with a number or string, else under sense 61. group,
	 * given sense 57, goes in the first insertClass argument, where describe passes its context,
	 * and the compound in the second.
	 */
	Association insertObject( Concept group ) throws IOException {
		Expression expr; Concept point; Concept cnc; Concept last;
		point= null;
		for ( expr= (Expression)list.getFirst(); expr!=null; expr= (Expression)list.getNext() ) {
			if (expr.index !=ELLIPSIS){
			cnc= expr.cnc;
			if ( expr.index==NUMBER && cnc==null ) {
				if ( firstDesignation!=0 ) db.base.con(group).con( 57 );
				else db.base.con( 61 );
				if ( point!=null ) db.base.con(point).con( 56 );
				int number; db.base.see( 37 );
				if ( (last=db.base.getLast(56))!=null )
					number=last.toInteger()+1;
				else number=1; cnc= new Concept(number); db.base.regain();
				}
			if ( point==null ) point=cnc; else point= new Concept(point, 56, cnc);
			}
			}
			Association obj= new Association(); obj.set(group); obj.setSense( 57 );
			Association context= new Association(); context.set(point);
			return db.insertClass( obj, context );
	}
}
