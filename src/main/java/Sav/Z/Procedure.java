/*
 * Parses and runs the built-in procedures of the statement language: login, printing of values,
 * classes, relations, tables and XML, reading tables and XML, and copying object state into the
 * database. A Procedure is built from a call expression and finds its numeric index by name or
 * alias in a shared table. construe() checks the arguments, resolves an optional leading file
 * specification and sorts the arguments into expr0, eAttr0 and attrList. execute() later runs the
 * matching action, writing through a Printer that targets the session report, a single file, or
 * one .tab file per subject in a directory. Printing walks Associations with paired con/uncon
 * steps and builds text in sb until printLine flushes it.
 */
package Sav.Z;

import Sav.PO.PObject;
import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.DataList;
import Sav.Processor.HeapBaseline;
import Sav.Processor.Memory;
import Sav.Processor.Trace;
import Sav.X.X;
import Sav.X.XReader;
import Sav.X.XWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

class Procedure implements Lexis
{
  /**
   * The index values are chosen so range tests work. IFILE_BEGIN..IFILE_END (1 to 12) are the
   * procedures that accept a file specification, and indexes at or above IMODIFY (10) mark the
   * statement as modifying. The code also compares indexes by order: index<I_printTable picks the
   * non-table printers, and index<IMODIFY picks the printers.
   */
  static final int
  I_login=0,

  IFILE_BEGIN=1,

  I_printLine=1,
  I_printObject=2,
  I_printClass=3,
  I_printRelation=4,

  I_printTable=6,
  I_printTableRows=7,
  I_printXmlDocument=8,
  I_printXmlKnowledge=9,

  IMODIFY=10,

  I_readTable=10,
  I_readXmlDocument=11,
  I_readXmlKnowledge=12,

  IFILE_END=12,

  I_mapState=13;

  /**
   * Maps every procedure name and short alias to its boxed index. Both constructors unbox the
   * lookup result directly, so they rely on the name being present.
   */
  final static Hashtable $procIndexes=new Hashtable();
  /**
   * Returns the aliases as well as the full names, because every key in the table is enumerated.
   */
  static Enumeration getNames(){return $procIndexes.keys();}

  static
  {
    // Several keys share one index. For example "print", "p", "printObject" and "po" all select
    // I_printObject, and "printTableRow" is accepted as well as "printTableRows".
    $procIndexes.put("login",new Integer(I_login));
    $procIndexes.put("l",new Integer(I_login));

    $procIndexes.put("printLine",new Integer(I_printLine));
    $procIndexes.put("pl",new Integer(I_printLine));
    $procIndexes.put("print",new Integer(I_printObject));
    $procIndexes.put("p",new Integer(I_printObject));
    $procIndexes.put("printObject",new Integer(I_printObject));
    $procIndexes.put("po",new Integer(I_printObject));
    $procIndexes.put("printClass",new Integer(I_printClass));
    $procIndexes.put("pc",new Integer(I_printClass));
    $procIndexes.put("printRelation",new Integer(I_printRelation));
    $procIndexes.put("pr",new Integer(I_printRelation));

    $procIndexes.put("printTable",new Integer(I_printTable));
    $procIndexes.put("pt",new Integer(I_printTable));
    $procIndexes.put("printTableRows",new Integer(I_printTableRows));
    $procIndexes.put("printTableRow",new Integer(I_printTableRows));
    $procIndexes.put("ptr",new Integer(I_printTableRows));
    $procIndexes.put("printXmlDocument",new Integer(I_printXmlDocument));
    $procIndexes.put("pxd",new Integer(I_printXmlDocument));
    $procIndexes.put("pd",new Integer(I_printXmlDocument));
    $procIndexes.put("printXmlKnowledge",new Integer(I_printXmlKnowledge));
    $procIndexes.put("pxk",new Integer(I_printXmlKnowledge));
    $procIndexes.put("pk",new Integer(I_printXmlKnowledge));

    $procIndexes.put("readTable",new Integer(I_readTable));
    $procIndexes.put("rt",new Integer(I_readTable));
    $procIndexes.put("readXmlDocument",new Integer(I_readXmlDocument));
    $procIndexes.put("rxd",new Integer(I_readXmlDocument));
    $procIndexes.put("rd",new Integer(I_readXmlDocument));
    $procIndexes.put("readXmlKnowledge",new Integer(I_readXmlKnowledge));
    $procIndexes.put("rxk",new Integer(I_readXmlKnowledge));
    $procIndexes.put("rk",new Integer(I_readXmlKnowledge));

    $procIndexes.put("mapState",new Integer(I_mapState));
    $procIndexes.put("ms",new Integer(I_mapState));
  }

  Session ss;
  DataBase db;
  Association base;

  /**
   * fData0 and file0 keep the file as written and as made absolute during construe. fData and file
   * are the current targets: directory mode reassigns them per subject, and execute restores them
   * from the 0 copies.
   */
  File fData0;
  File fData;
  File file0;
  File file;

  Expression
  expr;

  /**
   * expr0 is the first argument of table and XML printing (the subject or the schemata). eAttr0 is
   * the key attribute of printTable, or the first number of readTable.
   */
  Expression
  expr0,
  eAttr0;

  /**
   * Arguments kept in order for execution once the file specification, expr0 and eAttr0 have been
   * split off.
   */
  DataList
  attrList;

  String name;
  int index;

  /**
   * Separator written between table columns, always followed by one space.
   */
  String delimiter=";";

  /**
   * Running output line number passed to the session. It is reset to 1 per execution and per
   * directory file.
   */
  int iLine;
  boolean equality;

  PrintWriter pw;
  Printer prt;
  StringBuffer sb;

  /**
   * projectTable is left set between runs, so printTable1 uses it to undo the key insertion made
   * by the previous run.
   */
  boolean
  specific,
  simpleTable,
  projectTable,
  isDir;

  /**
   * Feature flags passed to argument construal: FILED while the file specification is read, then
   * 0. construePrintTable switches it to INTERNAL after the key attribute.
   */
  int feature;

  /**
   * Builds a procedure from a parsed call, taking its name from the call's concept.
   */
  Procedure(Expression expr)
  {
      ss=expr.stm.ss;
      name=expr.cnc.toString();
      index=((Integer)$procIndexes.get(name)).intValue();

    this.expr=expr;
    attrList=new DataList();
  }

  /**
   * Table columns of the subject being printed. cAttr0 is the subject, cAttr1 holds colNum1
   * attribute concepts, and colNum counts the cells written in the current row.
   */
  Concept
  cAttr0;
  Concept[]
  cAttr1;
  int
  colNum1,
  colNum;

  /**
   * Wraps one expression as the sole argument of a new call named name, placed at that
   * expression's start. login takes no argument, so for it the expression is not added.
   */
  Procedure(String name,Expression expression)
  {
    this.name=name;
      index=((Integer)$procIndexes.get(name)).intValue();
    attrList=new DataList();

    expr=new Expression(expression.stm,index,expression.begin);
      ss=expr.stm.ss;
    expr.cnc=new Concept(name);

    if(this.index!=I_login)
      attrList.add(expression);
  }

  /**
   * Prepares the call once before execution: it validates arguments, reads an optional file target
   * and dispatches to the construe method for the procedure.
   */
  void construe() throws IOException
  {
    if(index>=IMODIFY){expr.stm.modify=true;}

    Expression
    expression;
    int size=expr.list.size();
    // Removes empty argument slots. size is taken before any removal, so a lone empty slot as in
    // "p()" goes silently, while "p(a,,b)" warns about the gap.
    for(expression=(Expression)expr.list.getFirst();
     expression!=null;
     expression=(Expression)expr.list.getNext())
      if(expression.index==NONE)
      {
        if(size>1)
          expression.warnErr0("Missing expression");
        expr.list.remove();
      }

    // Only file-capable procedures look at a leading specification. Printers construe it as
    // DESCRIPTIVE too, and a FILE result is corrected and made absolute against the session.
    if(index>=IFILE_BEGIN && index<=IFILE_END)
    {
      expression=(Expression)expr.list.getFirst();
      feature=FILED;
      if(expression!=null && expression.index==SPECIFICATION)
      {
        if(this.index<IMODIFY)
          expression.construeSpecific(null
             ,feature|DESCRIPTIVE);
        else
          expression.construeSpecific(null
           ,feature);

        if(expression.index==FILE)
        {
          fData=fData0=(File)expression.value;
          if(fData!=null)
          {
            file0=
             Session.correctFile(fData);
            file=file0=ss.absoluteFile(file0);
          }
        }
      }
      feature=0;
    }

    // The construe methods read arguments with getNext. With no file, the list is restarted so the
    // first argument is read again. With a file, the cursor stays on the specification and reading
    // starts after it.
    if(file==null) expr.list.init();

    switch(index)
    {
    case I_login: construeLogin(); break;
    case I_printLine: case I_printObject:
    case I_printClass: case I_printRelation:
      construePrint(); break;
    case I_printTable: case I_printTableRows:
      construePrintTable(); break;
    case I_printXmlDocument: case I_printXmlKnowledge:
      construePrintXml(); break;
    case I_readTable:
      construeReadTable(); break;
    case I_readXmlDocument: case I_readXmlKnowledge:
      construeReadXml(); break;
    case I_mapState:
      construeMapState(); break;

    }
  }

  /**
   * Accepts only string arguments; login later reads the first three as service, password and
   * user. Because the count is tested before it is incremented, the fifth expression and all after
   * it are removed with one warning.
   */
  void construeLogin()
  {
    int stringIndex=0;

    Expression expression,value;

    for(;
     (expression=(Expression)expr.list.getNext())!=null;)
    {
      if(stringIndex>3)
      {
        expression.warnErr0("Surplus expressions");
        for(;
         expression!=null;
         expression=(Expression)expr.list.getNext())
          expr.list.remove();
        return;
      }

      value=null;
      // A SPACE expression holding exactly one child is passed through affect with that child
      // before the STRING test.
      if(expression.list.hasOne() && expression.index==SPACE)
      {
        value=(Expression)expression.list.getFirst();
        expression.affect(value);
      }

      if(expression.index==STRING)
      {
        stringIndex++;
        expression.construeString();
        attrList.add(expression);
      }
      else
      {
        expression.warnErr0("Non-string expression");
        expr.list.remove();
      }
    }
  }

  /**
   * Construes every argument and keeps those that did not resolve to NONE.
   */
  void construePrint()
  {
    Expression expression;

    for(;
     (expression=(Expression)expr.list.getNext())!=null;)
    {
      expression.construe(null,feature);

      if(expression.index==NONE) expr.list.remove();
        else attrList.add(expression);
    }
  }

  /**
   * The first argument becomes expr0, the subject; if it fails to construe, the whole call becomes
   * NONE. The next valid argument becomes eAttr0, the key, and later ones are construed as
   * INTERNAL and go to attrList.
   */
  void construePrintTable()
  {
    Expression expression=(Expression)expr.list.getNext();
    if(expression!=null)
    {
      expression.construe(null,feature);
      if(expression.index==NONE)
      {
        expr.index=NONE;
        return;
      }

      expr0=expression;
      expression=(Expression)expr.list.getNext();
    }

    boolean first=true;
    for(;
     expression!=null;
     expression=(Expression)expr.list.getNext())
    {
      expression.construe(null,feature);

      if(expression.index==NONE)
      {
        expr.list.remove();
        continue;
      }

      if(first){first=false; eAttr0=expression; feature=INTERNAL;}
        else attrList.add(expression);
    }
  }

  /**
   * Takes at most two arguments: the first becomes expr0 (schemata) and the second, if valid, the
   * roots in attrList. Any further argument is warned about and removed.
   */
  void construePrintXml()
  {
    Expression expression=(Expression)expr.list.getNext();
    if(expression!=null)
    {
      expression.construe(null,feature);
      if(expression.index==NONE)
      {
        expr.index=NONE;
        return ;
      }

      expr0=expression;
      expression=(Expression)expr.list.getNext();
    }

    if(expression!=null)
    {
      expression.construe(null,feature);
      if(expression.index==NONE)
        expr.list.remove();
      else attrList.add(expression);
      expression=(Expression)expr.list.getNext();
    }

    for(;
     expression!=null;
     expression=(Expression)expr.list.getNext())
    {
      expression.warnErr0("Surplus expressions");
      expr.list.remove();
    }
  }

  /**
   * Every argument must be a NUMBER. One without a concept gets a sequential one: three bare
   * numbers receive concepts 1, 2 and 3. The first becomes eAttr0 and the rest go to attrList.
   */
  void construeReadTable() throws IOException
  {
    int attrNumber=0;
    Expression expression;

    boolean first=true;
    for(;
     (expression=(Expression)expr.list.getNext())!=null;)
    {
      expression.construe(null,feature);

      if(expression.index==NONE)
      {
        expr.list.remove();
        continue;
      }

      if(expression.index!=NUMBER)
      {
        expression.warnErr0("Unrecognized attribute number");
        expr.list.remove();
        continue;
      }

      if(expression.cnc==null)
      expression.cnc=
         new Concept(++attrNumber);

      if(first){first=false; eAttr0=expression;}
        else attrList.add(expression);
    }

    Table table=new Table(this);
    // The Table is built in every case, but analyse is called only when no file target was given.
    if(file==null) table.analyse();
  }

  /**
   * Accepts one optional root argument, construed as DESCRIPTIVE. A file is required: without one
   * the warning is placed at the first argument, or at the "(" when there is none, and the call
   * becomes NONE.
   */
  void construeReadXml()
  {
    Expression expression;
    expression=(Expression)expr.list.getNext();

    if(expression!=null)
    {
      expression.construe(null,
         feature|DESCRIPTIVE);

      if(expression.index==NONE)
        expr.list.remove();
      else attrList.add(expression);

      expression=(Expression)expr.list.getNext();
    }

    while(expression!=null)
    {
      expression.warnErr0("Surplus expressions");
      expr.list.remove();
      expression=(Expression)expr.list.getNext();
    }

    if(file==null)
    {
      Expression expression0=(Expression)expr.list.getFirst();
      if(expression0!=null)
        expression0.warnErr0("Missing $file argument");
      else
      {
        expr.warnErr("Missing $file argument",expr.position("("));
      }

      expr.index=NONE;
      return;
    }

  }

  /**
   * Warns when there are no arguments, then keeps every argument that construes.
   */
  void construeMapState()
  {
    Expression expression;

    expression=(Expression)expr.list.getNext();
    if(expression==null) expr.warnErr0("Missing parameters");

    while(expression!=null)
    {
      expression.construe(null,feature);

      if(expression.index==NONE)
        expr.list.remove();
      else attrList.add(expression);

      expression=(Expression)expr.list.getNext();
    }
  }

  /**
   * Runs the procedure and returns false. A ZException passes through after the inner expressions
   * are freed. Any other exception is printed, recorded as a Failure and rethrown as a ZException.
   * In every path the file targets are reset and an open writer is closed, but the data line is
   * cleared here only on success.
   */
  boolean execute() throws ZException
  {
    db=ss.db;
    base=db.getBase();

    ZException exc=null;
    prt=expr.stm.ss.getReportPrinter();

    try{execute1();}
    catch(ZException zExc)
    {
      expr.freeInnerExpression();
      exc=zExc;
    }
    catch(java.lang.Exception e)
    {
      e.printStackTrace();
      ss.clearDataLine();

      expr.freeInnerExpression();

      new Failure(e,expr.stm,expr.begin);
      exc=new ZException(e.toString());
    }

    fData=fData0;
    file=file0;

    if(pw!=null) pw.close();
    if(exc!=null) throw exc;

    ss.clearDataLine();
    return false;
  }

  /**
   * Login, reading and mapState return early and need no output setup. For the printers, the
   * target and the buffer are prepared first.
   */
  void execute1() throws Exception
  {
    switch(index)
    {
    case I_login: login(); return;
    case I_readTable:
      new Table(this).execute(); return;
    case I_readXmlDocument: readXmlDocument(); return;
    case I_readXmlKnowledge: readXmlKnowledge(); return;
    case I_mapState: mapState(); return;
    }

    // a table target without an extension is a directory of table files
    if(file!=null)
    {
      // Example: a printTable target "out.txt" writes one file, while "out" becomes a directory
      // holding one .tab file per subject. Non-table printers always write one file. The XML
      // printers in directory mode get null pw and prt and pass the File to XWriter instead.
      if(file.getName().indexOf('.')>=0 ||
       index<I_printTable )
      {
        isDir=false;
        java.lang.String dir;
        if((dir=file.getParent())!=null) new File(dir).mkdirs();
        pw=new PrintWriter(new BufferedWriter(
        new FileWriter(file),65536));
        prt=new WPrinter(pw);
      }
      else{isDir=true; if(index==I_printTable ||
        index==I_printTableRows){file.mkdirs();}
        pw=null;
        prt=null;}
    }

    sb=new StringBuffer();
    iLine=1;

    switch(index)
    {
    case I_printLine: print(false); break;
    case I_printObject: print(true); break;
    case I_printClass: printClass(); break;
    case I_printRelation: printRelation(); break;

    case I_printTable: printTable(true); break;
    case I_printTableRows: printTable(false); break;
    case I_printXmlDocument: printXmlDocument(); break;
    case I_printXmlKnowledge: printXmlKnowledge(); break;
    }
  }

  /**
   * attrList order gives service, password and user; a missing string leaves that session field
   * unchanged. A negative access code from the database fails the statement.
   */
  void login() throws IOException
  {
    Expression expression;

    expression=(Expression)attrList.getFirst();
      if(expression!=null) ss.cService=expression.cnc;
    expression=(Expression)attrList.getNext();
      if(expression!=null) ss.cPassword=expression.cnc;
    expression=(Expression)attrList.getNext();
      if(expression!=null) ss.cUser=expression.cnc;

    ss.access=db.login(ss.cService,ss.cPassword
      ,ss.cUser);

    if(ss.access<0)
    {
      expr.warnFail("Rejected login");
      throw new ZException();
    }
  }

  /**
   * end is true for printObject, which puts each value on its own line, and false for printLine,
   * which joins values on one line. String literals are copied without their first and last
   * characters (the quotes). With no arguments, base is printed.
   */
  void print(boolean end) throws IOException
  {
    HeapBaseline mem=Memory.init();

    Expression
    expression;

    boolean first=true;
    if(attrList.isEmpty()) print(base,end);
    else for(expression=(Expression)attrList.getFirst();
      expression!=null;
      expression=(Expression)attrList.getNext())
    {
      if(first){first=false;}
      else
      {
        if(end) printLine();
      }

      if(expression.index==STRING)
      {
        sb.append(expression.text.substring
           (expression.begin+1,expression.end-1)); 
        continue;
      }

      if(expression.execute(null))
      {
        print(expression.ass,end);
        expression.ass=null;

        Memory.control(mem,base);
      }
    }

    if(first && !end) return;
    printLine();
  }

  /**
   * Lists the 57 concepts of ass and stops early if the session communication is off. With end
   * false they are joined as "a, b, c"; with end true each one after the first starts a new line.
   */
  void print(Association ass,boolean end) throws IOException
  {
    Concept concept;
    int counter=0;

    HeapBaseline mem=Memory.init();

    if(equality && ass.power()>1) sb.append("[");
    for(concept=ass.getFirst(57);
     concept!=null && !ss.comm.isOff();
     concept=ass.getNext(57))
    {

      if(counter++==0){}
      else
      {
        if(end) printLine();
        else sb.append(", ");
      }

      java.lang.String string=concept.toString();
      sb.append(string);

      Memory.control(mem,ass);
    }
    if(equality && ass.power()>1) sb.append("]");
  }

  /**
   * Records the line number in the session before printing, then starts a fresh buffer.
   */
  void printLine() throws IOException
  {
    ss.setDataLine(iLine++);
    prt.println(sb.toString());
    sb=new StringBuffer();
  }

  /**
   * Prints the class tree of the argument, or of base when there is none, and ends the output with
   * ";".
   */
  void printClass() throws IOException
  {
    Expression expression=(Expression)attrList.getFirst();
    if(equality && expression!=null 
     && ((Expression)expression.list.getLast()).index==NONE)
      expression=null;

    if(expression==null)
      printClass1(base,0,false,false);
    else if(expression.execute(null))
    {
      printClass1(expression.ass,0,false,true);
      expression.ass=null;
    }

    sb.append(";");

    printLine();
  }

  /**
   * length is the column where nested lines are indented. A leading isNone concept is skipped, and
   * the walk stops at the first specific concept unless specific is true. Example: "Car" at column
   * 0 with two children appends "Car:[", then each child on a new line indented 6, then a line
   * indented 4 with "]".
   */
  void printClass1(Association ass,
    int length,boolean isPower,boolean specific)
   throws IOException
  {
    Concept concept=null;

    int counter=0;
    long power=0;

    if(isPower)
    {
      power=ass.power(56);
      if(power>1)
      {
        sb.append("[");
        length+=2;
        printLineSpace(length);
      }
    }

    HeapBaseline mem=Memory.init();

    concept=ass.getFirst(56);
    if(concept!=null && concept.isNone())
      concept=ass.getNext(56);
    while(concept!=null && !ss.comm.isOff()
      && (specific||!concept.isSpecific()))
    {
      ass.con();

      if(counter++==0){}
      else
      {
        sb.append(",");
        printLineSpace(length);
      }

      java.lang.String string;
      string=concept.toString();
      sb.append(string);

      int length1=length+string.length();
      // Children are reached through the 57 link. "()" marks a criterion, and the child column is
      // the name end plus one for the ":".
      if(ass.hasConnect(57))
      {
        if(ass.hasCriterion()){sb.append("()"); length1+=2;}
        ass.con(57);
        sb.append(":");
        printClass1(ass,length1+1,true,true);
        ass.uncon();
      }
      ass.uncon();

      Memory.control(mem,base);
      concept=ass.getNext(56);
    }

    if(isPower)
    { 
      if(power>1)
      {
        printLineSpace(length-2);
        sb.append("]");
      }
    }
  }

  /**
   * Like printClass, but each argument's tree is a separate item ended with ",". The final ";" is
   * written only when something was written, so empty output stays empty.
   */
  void printRelation() throws IOException
  {
    Expression
    expression;
    boolean first=true;

    HeapBaseline mem=Memory.init();

    if(attrList.isEmpty())
      first=!printRelation1(base,0,false,false);
    else for(expression=(Expression)attrList.getFirst();
      expression!=null && !ss.comm.isOff();
      expression=(Expression)attrList.getNext())
    {
      if(expression.execute(null))
      {
        if(first){first=false;}
        else{sb.append(","); printLine();}

        printRelation1(expression.ass,0,false,true);
        expression.ass=null;

        Memory.control(mem,base);
      }
    }

    if(!first) {sb.append(";"); printLine();}
  }

  /**
   * Returns whether any concept was written. Each concept is looked up in base first: if base has
   * no 56 entry for it, the concept is skipped. Criteria are printed in parentheses through
   * printRel.
   */
  boolean printRelation1(Association ass
    ,int length,boolean isPower,boolean specific) throws IOException
  {
    Concept concept=null,
      concept1=null;

    boolean written=false;
    int counter=0;
    long power=0;

    if(isPower)
    {
      power=ass.power(56);
      if(power>1)
      {
        sb.append("[");
        length+=2;
        printLineSpace(length);
      }
    }

    HeapBaseline mem=Memory.init();

    concept=ass.getFirst(56);
    if(concept!=null && concept.isNone())
      concept=ass.getNext(56);
    while(concept!=null && !ss.comm.isOff()
      && (specific||!concept.isSpecific()))
    {
      base.con(concept);
      if(!base.hasConcept(56)) base.uncon();
      else{

      if(ass!=base) ass.con();

      if(counter++==0){}
      else
      {
        sb.append(",");
        printLineSpace(length);
      }

      java.lang.String string;
      string=concept.toString();
      sb.append(string);

      int length1=length+string.length();

      if(ass.hasCriterion())
      {
        sb.append("(");
        printRel(length1+1);
        printLineSpace(length1);
        sb.append(")");
        length1++;
      }

      // Nesting follows base's 57 link. When ass is a distinct association, its own 57 branch is
      // used if it has content; otherwise base's branch is used when ass's sense1 is 57.
      if(base.hasConnect(57))
      {
        base.con(57);

        if(ass!=base)
        {
          ass.con(57);

          if(ass.has())
          {
            sb.append(":");
            printRelation1(
              ass,length1+1,true,true);
          }
          else if(ass.getSense1()==57)
          {
            sb.append(":");
            printRelation1(
              base,length1+1,true,true);
          }
          ass.uncon();
        }
        else
        {
          sb.append(":");
          printRelation1(
            base,length1+1,true,true);
        }
        base.uncon();
      }

      written=true;

      base.uncon();
      if(ass!=base) ass.uncon();

      Memory.control(mem,base,ass);
    }
      concept=ass.getNext(56);
    }

    if(isPower)
    {
      if(power>1)
      {
        printLineSpace(length-2);
        sb.append("]");
      }
    }

    return written;
  }

  /**
   * Prints base's 59 branch as a class tree, one column further in after a space. specific is set
   * only for the duration of this call.
   */
  void printRel(int length) throws IOException
  {
    sb.append(" ");

    base.con(59);
    specific=true;
    printClass1(base,length+1,false,true);
    specific=false;
    base.uncon();
  }

  /**
   * printTable1 overwrites the session process text per subject, so the previous text is put back
   * afterward when there was one.
   */
  void printTable(boolean heading) throws IOException
  {
    java.lang.String process=ss.getProcess();
    printTable1(heading);
    if(process!=null) ss.setProcess(process);
  }

  /**
   * Selects the subjects. With no subject expression, all $Content subjects are used. With a
   * subject but no key, the subject is crossed with $Content. With a key, the subject is crossed
   * with the key result.
   */
  void printTable1(boolean heading) throws IOException
  {
    Association 
      assRelate=null, 
      assSubject=
        null,
      assSubjectM=
        null;

    if(expr0!=null)
    {
      if(!expr0.execute(null)) return ;
      assSubjectM=expr0.ass;
      expr0.ass=null;

      if(eAttr0==null)
      {
        simpleTable=true;
        base.con("$Content").con(57);
        assRelate=base.get();
        base.regain();
        assSubject=assSubjectM.get(assRelate
           ,57
           ,assSubjectM.getSense()
           ,assRelate.getSense(),-1);
        if(!assSubject.has())
         expr0.warnFail("Missing key attribute name");
      }
      else
      {
        // A former run's projection left the key expression at the front of attrList.
        if(projectTable){projectTable=false; attrList.getFirst(); attrList.remove();}
        if(!eAttr0.execute(null))
          return;
        assSubject=assSubjectM.get(eAttr0.ass
          ,57
          ,assSubjectM.getSense()
          ,eAttr0.ass.getSense(),-1);
        // When the key selects nothing, projection mode lists every 56 entry of the subject. It
        // puts the key at the front of attrList so printTable2 prints it as a column rather than
        // as the row name.
        if(assSubject.has()){eAttr0.ass=null;}
        else
        {
          projectTable=true;
          assSubject=assSubjectM.get(56);
          attrList.getFirst();
          attrList.insert(eAttr0);
        }
      }
    }
    else
    {
      simpleTable=true;
      base.con("$Content").con(57);
      assSubjectM=base.get();
      base.regain();

      assSubject=assSubjectM.get();
      assSubjectM.setSense(57);
    }

    Concept concept;
    boolean first=true;

    Association assTemp=null;

    // In single-file mode subjects share the output, with a flush between them. In directory mode
    // each subject gets its own file.
    for(concept=assSubject.getFirst(57);
     concept!=null;
     concept=assSubject.getNext(57))
    {
      if(!isDir) 
      {
        if(first)first=false;
        else printLine();
      }
      else
      {
        if(pw!=null) pw.close();

        // Example: subject "a:b" becomes file "a" + Table.FNC + "b.tab", since ':' is replaced.
        // fData is built only for the progress message.
        java.lang.String fileName=concept.toString()
          +".tab";
        fileName=fileName.replace(':',Table.FNC);
        fData=new File(fData0,fileName);
        file=new File(file0,fileName);
      
        pw=new PrintWriter(
          new BufferedWriter(
           new FileWriter(file),65536));
        prt=new WPrinter(pw);
      }

      if(fData!=null)
        ss.setProcess("Printing table "+fData+"...");
      else{ss.setProcess("Printing table...");}

      if(expr0!=null)
        printTable2(heading,assSubjectM,concept);
      else
      {
        assTemp=new Association();
        assTemp.set(concept);
        assTemp.setSense1(57);
        printTable2(heading,assTemp,concept);
      }

      if(isDir)
      {
        ss.clearDataLine();
        iLine=1;
      }
    }

  }

  /**
   * Builds the columns in cAttr1, prints an optional heading, then prints the rows of concept.
   * Rows come from assRelate when it has content, otherwise from base when assRelate's sense1 is
   * 57.
   */
  void printTable2(boolean heading
    ,Association assRelate,Concept concept) throws IOException
  {
    Association
     assContent=new Association();
    assContent.set(concept);
    cAttr0=concept;
    cAttr1=null;
    colNum1=0;

    // A simple table takes its columns from the subject's $Attribute list under $Content in base.
    if(simpleTable)
    {
      new Association();
      base.con("$Content").con(57);
      base.con(cAttr0);
      base.con(59).con("$Attribute")
        .con(57);
      Association assTemp=base.get();
      base.regain();

      colNum1=(int)assTemp.power();
      if(colNum1>0)
      {
        cAttr1=new Concept[colNum1];

        Concept cAttr;
        int i=0;

        cAttr=assTemp.getFirst(57);
        while(cAttr!=null)
        {
          cAttr1[i++]=cAttr;
          cAttr=assTemp.getNext(57);
        }
      }
    }
    else
    {
      DataList 
        attrList=new DataList(),
        schemaList;
      Expression
      expression;

      if(this.attrList.has())
      {
        boolean isKey=false;
        if(this.projectTable) isKey=true;

        // In projection mode the first entry is the key, already run by printTable1, so it is used
        // as it is instead of being executed again. A single-valued result is added whole; a
        // multi-valued one is split into one association per concept.
        for(expression=(Expression)this.attrList.getFirst();
         expression!=null;
         expression=(Expression)this.attrList.getNext())
        {
          if(isKey)isKey=false;
          else if(!expression.execute(null)) continue;

          if(expression.ass.power()==1)
            attrList.add(59,expression.ass);
          else
            for(Concept cAttr=expression.ass.getFirst(57);
             cAttr!=null;
             cAttr=expression.ass.getNext(57))
            {
              Association assTemp=new Association();
              assTemp.set(cAttr);
              attrList.add(59,assTemp);
            }

          // A projection's key keeps its ass for the next table of the subject.
          if(expression!=eAttr0) expression.ass=null;
        }
      }

      schemaList=db.selectPropertySchema(assContent
       ,attrList,(DataList)attrList.clone());

      if(schemaList==null) schemaList=new DataList();

      Association assTemp=null;
      colNum1=0;
      // Counts the columns over all schema entries, skipping null entries, then fills cAttr1 in
      // the same order.
      for(assTemp=(Association)schemaList.getFirst();
       schemaList.hasCurrent();
       assTemp=(Association)schemaList.getNext())
      {
        if(assTemp!=null) colNum1+=(int)assTemp.power();
      }

      if(colNum1>0)cAttr1=new Concept[colNum1];

      Concept concept0;
      int index=0;

      for(assTemp=(Association)schemaList.getFirst();
       schemaList.hasCurrent();
       assTemp=(Association)schemaList.getNext())
      {
        if(assTemp!=null)
        for(concept0=assTemp.getFirst(57);
         concept0!=null;
         concept0=assTemp.getNext(57))
          cAttr1[index++]=concept0; 
      }
    }

    // Example: subject Person with columns Name and Age gives the heading "Person; Name; Age". In
    // projection mode the subject name is omitted.
    if(heading)
    {
      int counter=0;
      if(!projectTable){
      sb.append(cAttr0.toString()); counter++; }

      for(int i=0;i<colNum1;i++)
      {
        if(counter++>0)
        {sb.append(delimiter); sb.append(" ");}
        sb.append("");
        sb.append(cAttr1[i].toString());
      }
      printLine();

    }

    assRelate.con(cAttr0).con(57);
    base.con(cAttr0).con(57);

    java.lang.String string="";
    if(assRelate.has()) printTableRows(string,assRelate);
    else if(assRelate.getSense1()==57
     && base.has())
       printTableRows(string,base);

    // Two uncon calls on each association undo the two con steps above.
    assRelate.uncon().uncon();
    base.uncon().uncon();
  }

  /**
   * string is the path of ancestor concepts, each followed by ":". A child "y" under "x" prints as
   * row "x:y". Only concepts found in base are printed.
   */
  void printTableRows(java.lang.String string
    ,Association assSubject) throws IOException
  {
    HeapBaseline mem=Memory.init();
    Concept
    concept;

    for(concept=assSubject.getFirst(56);
     concept!=null;
     concept=assSubject.getNext(56))
    {
      if(ss.comm.isOff()) break;

      base.con(concept);
      if(!base.hasConcept(56)){base.uncon(); continue;}

      // A row is written for a concept with no 57 children or with a 59 branch. It starts with the
      // path and concept, unless in projection mode, where the key column holds the name.
      if(!base.hasConnect(57) || base.hasConnect(59))
      {
        if(!projectTable)
        {
          sb.append(string);
          sb.append(concept.toString());
          colNum=1;
        }
        else colNum=0;

        if(colNum1>0)
        {
          base.con(59);
          printTableFields(cAttr1,colNum);
          base.uncon();
        }

        // A row is kept if the concept is a leaf, or if some field was written beyond the name
        // (colNum>1), or in projection mode if any field was written. Otherwise the buffered text
        // is dropped.
        boolean written=!base.hasConnect(57) || colNum>1
          || (projectTable && colNum>0);

        if(written) printLine();
        else sb=new StringBuffer();
      }

      // Non-simple tables also descend into 57 children, adding this concept to the path. The same
      // choice between subject and base is made as in printTable2.
      if(!simpleTable && base.hasConnect(57))
      {
        java.lang.String 
        string1=string;
        if(string1.length()==0) string1=concept+":";
        else string1+=concept+":";

        base.con(57);
        if(assSubject!=base)
        {
          assSubject.con().con(57);
          if(assSubject.has())
            printTableRows(string1,assSubject);
          else if(assSubject.getSense1()==57)
            printTableRows(string1,base);
          assSubject.uncon().uncon();
        }
        else printTableRows(string1,base);
        base.uncon();
      }
      base.uncon();

      Memory.control(mem,base,assSubject);
    }
  }

  /**
   * counter>0 means a name column is already in sb, so a delimiter comes first. Empty columns
   * still get their delimiter, which keeps the column positions aligned. colNum counts the columns
   * that had values.
   */
  void printTableFields(Concept[] cAttr1
    ,int counter) throws IOException
  {
    int i,length=cAttr1.length;

    if(counter>0){sb.append(delimiter); sb.append(" ");}
    HeapBaseline mem=Memory.init();
    for(i=0;i<length;i++)
    {
      if(i>0){sb.append(delimiter); sb.append(" ");}

      base.con(cAttr1[i]).con(57);
      if(base.has())
      {
        colNum++;
        printAss(base,57,0,false,false);
      }
      base.uncon().uncon();

      if(ss.comm.isOff()) break;
      Memory.control(mem,base);
    }
  }

  /**
   * getIfOne(56) returns null when there is not exactly one value, and only then are brackets
   * added. Example: values a and b with isPower true and end false print as "[ a, b ]". Children
   * through 57 are nested only when level is 57. A top-level call with end true flushes the line
   * at the end.
   */
  void printAss(Association ass,int level
    ,int length,boolean end,boolean isPower)
   throws IOException
  {
    Concept concept=null;

    int counter=0;
    int length0=length;

    Concept single=ass.getIfOne(56);
    if(isPower && single==null)
    {
      sb.append("[");
      length+=2;
      printLineSpace(length,end);
    }

    HeapBaseline mem=Memory.init();

    concept=ass.getFirst(56);
    while(concept!=null)
    {
      ass.con();
      if(counter++==0){}
      else
      {
        sb.append(",");
        printLineSpace(length,end);
      }

      java.lang.String string;
      string=concept.toString();
      sb.append(string);

      if(level==57 && ass.hasConnect(57))
      {
        ass.con(57);
        sb.append(":");
        printAss(ass,level,length+string.length()+2,end,true);
        ass.uncon();
      }

      ass.uncon();

      Memory.control(mem,ass);
      concept=ass.getNext(56);
    }

    if(isPower && single==null)
    {
      printLineSpace(length-2,end);
      sb.append("]");
    }

    if(end && length0==0) printLine();
  }

  /**
   * With end true, starts a new line indented by length. Otherwise it appends a single space,
   * keeping table cells on one line.
   */
  void printLineSpace(int length,boolean end)
   throws IOException
  {
    if(end){printLine(); for(int i=0;i<length;i++) sb.append(" ");}
      else sb.append(" ");
  }

  /**
   * Always starts a new line, then indents it by length spaces.
   */
  void printLineSpace(int length)
   throws IOException
  {
    printLine(); for(int i=0;i<length;i++) sb.append(" ");
  }

  /**
   * Reads the XML document from the required file under the given root. A ZException from defRoot
   * is raised before the try block. Any reader exception is recorded as a Failure and turned into
   * a ZException.
   */
  void readXmlDocument() throws IOException
  {
    String root=defRoot((Expression)attrList.getFirst());

    XReader xReader=new XReader(ss);
    xReader.setRoot(root);
    try{xReader.readDocum(file);}

    catch(java.lang.Exception e)
    {
      if(X.debug) e.printStackTrace();

      expr.freeInnerExpression();

      new Failure(e,expr.stm,expr.begin);
      throw new ZException();
    }
  }

  /**
   * The root must resolve to exactly one 57 concept. A missing argument gives a null root. Zero or
   * several concepts, or a failed execution, mark the argument NONE and fail the statement.
   */
  String defRoot(Expression expression) throws IOException
  {
    String root=null;
    Concept concept;

    if(expression==null) return root;
    if(expression.execute(null))
      if((concept=expression.ass.getIfOne(57))!=null)
        root=concept.toString();

    if(root==null)
    {
      expression.index=NONE;
      expression.ass=null;

      expression.warnFail("Indefinitude root");
      throw new ZException();
    }

    return root;
  }

  /**
   * Same flow as readXmlDocument, but uses readKnowl to load the file.
   */
  void readXmlKnowledge() throws IOException
  {
    String root=defRoot((Expression)attrList.getFirst());

    XReader xReader=new XReader(ss);
    xReader.setRoot(root);
    try{xReader.readKnowl(file);}

    catch(java.lang.Exception e)
    {
      if(X.debug) e.printStackTrace();

      expr.freeInnerExpression();

      new Failure(e,expr.stm,expr.begin);
      throw new ZException();
    }
  }

  /**
   * Roots come from the second call argument and schemata from the first. In directory mode
   * XWriter writes to the File itself; otherwise it writes through prt, which is the file printer
   * or the session report.
   */
  void printXmlDocument() throws IOException
  {
    Association assRoot=defRoots((Expression)attrList.getFirst());

    XWriter xWriter=new XWriter(ss);
    xWriter.setRoots(assRoot);

    Association schemata=null;
    if(expr0!=null)
    {
      if(!expr0.execute(null)) return;
      schemata=expr0.ass;
    }

    if(isDir)
      xWriter.writeDocum(file,schemata);
    else xWriter.writeDocum(prt,schemata);
  }

  /**
   * With no argument the roots are empty. An argument that fails to execute is marked NONE and
   * fails the statement.
   */
  Association defRoots(Expression expression)
   throws IOException
  {
    if(expression==null) return new Association();
    if(expression.execute(null)) return expression.ass;

    expression.index=NONE;
    expression.ass=null;

    expression.warnFail("Indefinitude root");
    throw new ZException();
  }

  /**
   * Same as printXmlDocument, but calls writeKnowl.
   */
  void printXmlKnowledge() throws IOException
  {
    Association roots=defRoots((Expression)attrList.getFirst());

    XWriter xWriter=new XWriter(ss);
    xWriter.setRoots(roots);

    Association schemata=null;
    if(expr0!=null)
    {
      if(!expr0.execute(null)) return;
      schemata=expr0.ass;
    }

    if(isDir)
      xWriter.writeKnowl(file,schemata);
    else xWriter.writeKnowl(prt,schemata);
  }

  void mapState() throws IOException
  {
    Expression expression;
    int level=0;

    Expression expression1=null;
    // A trailing word counts as an option only when there are at least two arguments: "quote"
    // gives level 4 and "string" gives level 3. Any other last argument stays ordinary, and
    // expression1 becomes null so the loop runs to the end.
    if(attrList.size()>1)
    {
      expression1=(Expression)attrList.getLast();

      if(expression1.index==WORD)
      {
        if(expression1.string
         .equalsIgnoreCase("quote")) level=4;
        else if(expression1
         .string.equalsIgnoreCase("string")) level=3;
        else expression1=null;
      }
      else expression1=null;
    }

    for(expression=(Expression)attrList.getFirst();
     expression!=expression1;
     expression=(Expression)attrList.getNext())
      if(expression.execute(null))
        mapState(expression.ass,level);
  }

  /**
   * Walks the 56 concepts of ass and recurses through the 57 links. Each concept whose text starts
   * with PObject.MARK has its state loaded and written to the database. An error on one concept is
   * reported and the walk continues.
   */
  void mapState(Association ass,int level) throws IOException
  {
    Association ass1;

    Concept concept;
    java.lang.String string;

    HeapBaseline mem=Memory.init();

    for(concept=ass.getFirst(56);
     concept!=null && !ss.comm.isOff();
     concept=ass.getNext(56))
    {
      ass.con();

      string=concept.toString();
      if(string.startsWith(PObject.MARK))
      {
        ass1=new Association();

        try
        {
          expr.stm.ss.pob.state(string,ass1);
          // Level 4 asks Function.quote for its true mode, and level 3 for its false mode.
          if(level>0)
          {
            Association ass2=new Association();
            Function.quote(ass1
              ,level==4,ass2,true);
            ass1=ass2;
          }
           
          Concept object;
          // Inserts every object and subject pair from the state; each object's subjects are
          // reached through its 57 link.
          for(object=ass1.getFirst(56);
           object!=null;
           object=ass1.getNext(56))
          {
            ass1.con();

              ass1.con(57);

            for(Concept subject=ass1.getFirst(56);
             subject!=null;
             subject=ass1.getNext(56))
                expr.stm.ss.db.insertObj(
                 object,subject);

            ass1.uncon();
            ass1.uncon();
          }

          // The link concept is built from the con trace of the current walk position, and the
          // relation is stored both under that concept and under its name.
          Trace cond=
            ass.getConTrace();

          Concept link=new Concept(cond);

          expr.stm.ss.db.insertRel(link,ass1);
          expr.stm.ss.db.insertRel(link.getName()
           ,ass1.get(56));
        }
        catch(java.lang.Exception e)
        {
          expr.warnFail0(e.toString());
        }
      }

      if(ass.hasConnect(57))
      {
        ass.con(57);
        mapState(ass,level);
        ass.uncon();
      }

      ass.uncon();

      Memory.control(mem,ass);
    }
  }



}
