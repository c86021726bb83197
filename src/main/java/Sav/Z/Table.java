/*
 * Reads a table of whitespace-separated fields, either from a '<'-quoted block after the statement
 * or from a file or directory of .tab files, and turns it into database associations. The first
 * non-blank line is the schema: it chooses the key column and the attribute columns. Each later
 * line is a row whose cells are parsed against those column attributes. analyse() only parses the
 * schema and rows and collects errors. execute() also resolves the schema into the database and
 * connects each row's key fact to its cell values through the shared base association. Both
 * re-read the input from its start for each file they visit.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.DataList;
import Sav.Processor.HeapBaseline;
import Sav.Processor.Memory;
import Sav.TParser.Fielder;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/** Execute and analyse table structure  
 */
class Table implements Lexis
{public static char FNC= '-';

 Procedure proc;
 Session ss; DataBase db; Association base;
 int pSource; // input source position
 int pData0,pData, // data text position,current  
     iLine0,iLine; // data line number
 String sInput, line;
 File fData0,fData, // input file device,resource
      file0,file; // input file, current
 LineNumberReader lnr;
 int pos0,pos, // line start position,current
     iCol0,colNum; // key field column number 
  // schema data
 boolean bCol[];   // column bit map 
 /**
  * Indexed like bCol, except that slot 0 holds the current row's key cell; the key column's own
  * slot is never filled.
  */
 Expression eRow[];// expression row 
 Expression expr,expr0;   // table expression,key
 DataList list0,list; // schema,data list,current 
 boolean analysing;
 /**
  * Character buffer size for file readers (131072) and the read-ahead limit passed to mark.
  */
 static int B_LENGTH= 0x20000;
 /**
  * For file input, only the file handles and the source position are kept and the input is opened
  * later. For inline input, the data is cut out of the statement text, and the line number where
  * it starts is found by counting newlines from the statement start.
  */
 Table(Procedure _proc) throws IOException
 {proc= _proc; expr= proc.expr; ss= expr.stm.ss; db= ss.db; base= db.base;

  if (proc.file != null) // load input file
  {fData0= proc.fData0; fData= fData0;
   file0= proc.file0; file= file0;

   pSource= expr.begin; iLine0= 1;
   return;
  } // from file

  // input string
  String inData= expr.stm.text;
  int inLen,p;
  inLen= inData.length();

  char c='\0'; int pStart;
  // Skips whitespace after the table expression; c keeps the first visible character, or stays
  // '\0' when the text runs out.
  for (pStart= expr.end; pStart < inLen; pStart++)
  {c= inData.charAt(pStart); if (c > ' ') break;}

  int pFinish;
  if (c == '<') // quoted input
  {pFinish= Fielder.passQuote(inData,pStart,'>'); pStart++;
   // The end is stepped back one position only when it lies inside the text, so the closing
   // character is dropped. A '<' opening character is skipped by pStart++. Without '<' the range
   // is empty.
   if (pFinish < inLen) pFinish--;
  } else pFinish= pStart;

  // data line number
  iLine0= expr.stm.getLineNumber(); p= expr.stm.begin();
  for (; p < pStart; p++)
  if (inData.charAt(p) == '\n') iLine0++;

  pData0= pStart; pData= pData0;
  sInput= inData.substring(pStart,pFinish); // input string
 } // constructor

 void analyse()
 {analysing= true;
  String s= ss.getProcess(); boolean ok= false;
  // With no input file, the inline string is analysed once. Otherwise each .tab file of a
  // directory is analysed in list order, stopping at the first failure.
  if (file0 == null) ok= analyse1();
  else
  {if (!file0.exists()) return; // not analyse
   if (file0.isDirectory())
   {String inTab[]= file0.list(new TableFilter());
    for (int i=0; i < inTab.length; i++)
    {fData= new File(fData0,inTab[i]);
     file= new File(file0,inTab[i]);
     ok= analyse1(); if (!ok) break;
    } // for inTab
   } // inTab
   else ok= analyse1();
  } // file
  // analyse1 changes file and fData for each directory entry, so they are restored for later
  // calls.
  file= file0; fData= fData0;

  if (s != null) ss.setProcess(s);
  analysing= false;
  if (!ok) throw new ZException();
 } // analyse
 boolean analyse1()
 {ZException zex= null;
  // iLine starts one below the first data line because every nextLine call increments it before
  // reading.
  pData= pData0; pos= 0; iLine= iLine0 - 1;
  Exception ex= null;
  try
  {if (file == null) 
   lnr= new LineNumberReader(new StringReader(sInput));
   else
   {FileReader fr= new FileReader(file);
    lnr= new LineNumberReader(fr,B_LENGTH);
    lnr.mark(B_LENGTH);
   }
   analyse2();
  }
  catch (ZException zEx) {zex= zEx;} 
  catch (Exception e)
  {e.printStackTrace(); ex= e;
   // Errors other than ZException are reported at the current file, line and 1-based column; a
   // ZException is assumed to be reported already.
   new Error(ss,e,pSource,fData,pData,iLine,pos+1);
  }
  // The reader is closed and the session's data-line and process state are cleared on every
  // outcome, so the next file starts clean.
  free();
  ss.clearDataLine();
  ss.clearProcess();
  return (zex == null) && (ex == null);
 } // analyse1 
 void analyse2() throws IOException
 {int errN= ss.countErrors(); analyseSchema();
  // Row lines are read only if the schema added no new session errors.
  if (ss.countErrors() > errN) return;
  if (line == null) return;
  ss.setProcess("Analyzing table "+fData+"...");
  for (nextLine(); line != null; nextLine())
  {ss.setDataLine(iLine);
   analyseLine();
  } // for lines
 } // analyse2
 void analyseSchema() throws IOException
 {int k; Expression attr;
  nextLine();
  if (line == null) return; // no lines
  // colNum is one more than the number of fields, so columns are numbered from 1 and slot 0 stays
  // free. For example, "name age city" gives colNum 4.
  colNum= 1; // find column number
  Fielder fld= new Fielder(line.substring(pos0));
  while (fld.hasNext()) {fld.nextPos(); colNum++;}
  bCol= new boolean[colNum]; eRow= new Expression[colNum];

  // key name for table schemata
  if (proc.eAttr0 != null) // table key specified
  {iCol0= proc.eAttr0.cnc.toInteger();
   // Key number 0 or one past the last field is rejected. In analysis mode the schema stops here
   // without a ZException.
   if ((iCol0 >= colNum) || (iCol0 == 0))
   {proc.eAttr0.warnErr0("Key attribute number is beyond");
    if (!analysing) throw new ZException(); return;
   }
  }
  else iCol0= 1; // column 1 is key
  // Column 1 is the key unless eAttr0 names another one. With neither a key nor an attribute list,
  // every column is selected.
  bCol[iCol0]= true; // key bit

  // columns to insert into record
  attr= (Expression) proc.attrList.getFirst();
  if ((attr == null) && (proc.eAttr0 == null))
  {for (k=1; k < colNum; k++) bCol[k]= true;}
  while (attr != null)
  {k= attr.cnc.toInteger();
   // A listed attribute may not repeat the key column; invalid numbers are warned about and left
   // unselected.
   if ((k >= colNum) || (k == 0) || (k == iCol0))
   {attr.warnErr0("Attribute number is beyond");
    if (!analysing) throw new ZException();
   }
   else bCol[k]= true;
   attr= (Expression) proc.attrList.getNext();
  } // while     
 
  analyseLine0();
 } // analyseSchema
 /**
  * Builds list0 with one entry per header field. A field is null when its column is not selected,
  * or when its name parsed as NONE and is dropped from bCol. The key field is stored as expr0 even
  * when its index is NONE, which later marks an omitted key.
  */
 void analyseLine0() // analysing first table line, list0
 {int k= 0;
  list0= new DataList();

  int len= line.length();
  int aKind= 192;
  for (pos=pos0; pos < len; k++)
  {Statement stm= new Statement(expr.stm,pSource, 
    fData,pData,iLine,line,pos);
   if (!bCol[k+1]) list0.add(null);
   else
   {stm.analyse(ss,null,aKind);
    if (expr.stm.hasErrors())
    {if (!analysing) throw new ZException();}
    Expression attr= stm.expression;
    if (k+1 == iCol0)
    {expr0= attr; list0.add(attr);}
    else if (attr.index == NONE) // possible omittedName
    {bCol[k+1]= false; list0.add(null);}
    else list0.add(';',attr); 
   } // fill schema
   pos= stm.end();
  } // for pos

  Expression eS;
  // Finds the first non-null schema entry; if there is none, the header names no usable attribute.
  for (eS= (Expression) list0.getFirst(); eS == null; 
   eS= (Expression) list0.getNext());
  if (eS == null)
  {list0= null;
   new Error(ss,pSource,fData,pData,iLine,pos0,
    "Missing attribute names");
   if (!analysing) throw new ZException();
  } // no attributes
 } // analyseLine0

 /**
  * Unlike analyse, a missing input is a warning rather than an error, and every directory entry is
  * executed without stopping early; a ZException is rethrown after file and fData are restored.
  */
 void execute()
 {String s= ss.getProcess();
  ZException zex= null;

  try
  {if (file0 == null)
   {execute1();}
   else
   {if (!file0.exists())
    {((Expression)expr.list.getFirst())
     .warnFail("is not found"); 
     return;
    } // not exist
  
    if (file0.isDirectory())
    {String inTab[]= file0.list(new TableFilter());
     for (int i=0; i < inTab.length; i++)
     {fData= new File(fData0,inTab[i]);
      file= new File(file0,inTab[i]);
      execute1();
     } // for inTab
    } // inTab
    else execute1();
   }
  }
  catch (ZException zEx) {zex= zEx;} 
  fData= fData0; file= file0;
  
  if (s != null) ss.setProcess(s);
  if (zex != null) throw zex;
 } // execute
 void execute1()
 {ZException zex= null;
  Throwable thExc= null;
  pData= pData0; pos= 0; iLine= iLine0-1;
  try
  {if (fData != null)ss.setProcess("Reading table "+fData+"...");
   else ss.setProcess("Reading table...");
   if (file == null) 
   {lnr= new LineNumberReader(new StringReader(sInput));}
   else
   {FileReader fr= new FileReader(file);
    lnr= new LineNumberReader(fr,B_LENGTH);
    lnr.mark(B_LENGTH);
   }

   executeSchema();
   if (line == null){free(); return;} // no rec.
   
   // table
   execute2();
  }
  catch (ZException zEx0) { zex= zEx0;} 
  catch (Exception thExc0)
  {thExc0.printStackTrace(); thExc= thExc0;
   new Failure(ss,thExc0,pSource,fData,pData,iLine,pos+1);
  }
  free();
  ss.clearDataLine();
  ss.clearProcess();
  // Non-Z exceptions were already reported as a Failure and are rethrown as a ZException carrying
  // their text.
  if (thExc != null) throw new ZException(thExc.toString());
  if (zex != null) throw zex;
 } // execute1 
 void executeSchema() throws IOException
 {int errN= ss.countErrors(); analyseSchema();
  if (ss.countErrors() > errN) throw new ZException();
  if (line == null) return;

  Expression attr;
  // A present key is executed and must resolve to exactly one concept, which getIfOne enforces.
  if (expr0.index != NONE)
  {if (!expr0.execute(null)) throw new ZException();
   expr0.cnc= expr0.ass.getIfOne();
   if (expr0.cnc == null)
   {expr0.warnFail("Ambiguous key attribute name");
    throw new ZException();
   }
   expr0.ass.setSense(57);
  }
  DataList list1, list2; 
  list2= new DataList(); // attribute connected to table
  list1= new DataList(); // attribute insert into table

  int k=0; attr= (Expression) list0.getFirst();
  while (list0.hasCurrent())
  {k++;
   if ((attr == null) || (attr == expr0)) //key omitted
   {attr= (Expression) list0.getNext(); continue;}
  
   // Each non-key attribute must also resolve to a single concept. Its association goes into list2
   // with ':' type, and the expression goes into list1.
   if (!attr.execute(null)) throw new ZException();
   if (attr.cnc == null)
   {attr.cnc= attr.ass.getIfOne();
    if (attr.cnc == null)
    {attr.warnFail("Ambiguous attribute name");
     throw new ZException();
    }
   }
   attr.ass.setSense(57);
   list1.add(attr); list2.add(':',attr.ass);

   attr= (Expression) list0.getNext();
  } // for columns

  // Any expression left in list1 after insertSchema counts as non-describable and aborts the
  // table. A returned list3 is recorded as an AC-relation for the key.
  if (expr0.index != NONE)
  {DataList list3= db.insertSchema(expr0.ass,list2,list1);
   if (!list1.isEmpty())
   {expr0.warnFail("",list1,"Non-describable schema");
    throw new ZException();
   }
   
   if (list3 != null) // expr0 table and ACrelation
   {Association assN= expr0.ass.get();
    db.insertACRelation(assN,list3);
   }
  } // schema not omitted
 } // executeSchema 
 /**
  * Processing stops for the whole table when communication is off or a row adds errors. A row is
  * skipped when fitRow rejects it or its key fails to execute against the key attribute's
  * association.
  */
 void execute2() throws IOException
 {HeapBaseline mem= Memory.init(); 
  for (nextLine(); line != null; nextLine())
  {ss.setDataLine(iLine);
   int errN= ss.countErrors();
   analyseLine();
   int errN1= ss.countErrors();
   if (ss.comm.isOff()) return;
   if (errN1 > errN) return;
   if (!fitRow()) continue;
   Expression factE= eRow[0];
   if ((factE.ass == null) 
    && !factE.execute(expr0.ass)) continue;

   execute3(); execute4(); execute5();
   Memory.control(mem,base);
  } // for lines
 } // execute2
 /**
  * Copies the parsed row into eRow, putting the key at slot 0 and other cells at their column. A
  * previous cell is kept only when the new one has the same index and length and an equal concept,
  * and the old index is not above SPACE; this reuses the already executed expression. A missing
  * key rejects the row, and a missing non-key cell clears its slot.
  */
 boolean fitRow() throws IOException
 // true if eRow[i]!=null for schema[i]!=null
 {if (list == null) return false;
  list.init(); Expression ns,nd; // list index=0
  int k=0;
  ns= (Expression) list0.getFirst();
  while (list0.hasCurrent())
  {nd= (Expression) list.getNext(); k++;
   if (ns == null) // !bCol[k]
   {ns= (Expression) list0.getNext(); continue;}
   int kC= ((ns == expr0)? 0: k); // key column
   if (nd == null)
   {if (kC == 0) return false;
    else {eRow[kC]= null; ns= (Expression) list0.getNext(); continue;}
   }
   // eRow[k] for schema[k]!=null
   Expression nc= eRow[kC];
   if (nc == null) eRow[kC]= nd;
   else if (nc.index > SPACE) eRow[kC]= nd; // Elem,Table,Name,AName
   else if (nc.index != nd.index  
    || nc.end-nc.begin != nd.end-nd.begin)
   eRow[kC]= nd;
   else if (nc.cnc == null
    || nd.cnc == null || !nc.cnc.equals(nd.cnc))
   {eRow[kC]= nd;}
   
   ns= (Expression) list0.getNext();
  } // for k
  return true;
 } // fitRow
 void execute3() throws IOException
 {int k=0;
  Expression schema= (Expression) list0.getFirst();
  while (list0.hasCurrent())
  {k++;
   Expression nc= eRow[k];
   // Executes each cell against its column attribute's association, unless it was kept already
   // executed by fitRow; variables are always re-executed.
   if ((nc != null) && (nc.ass == null //not yet executed
    || nc.index == VARIABLE))
   nc.execute(schema.ass);
   schema= (Expression) list0.getNext();
  } // for
 } // execute3
 /**
  * Connects each denoting cell back to the row. A cell with a concept gets the concept
  * schema-57-cell connected to the key concept: key-57-fact, or just the fact concept when the key
  * is omitted, or the fact association when the fact has none. A cell without a concept gets a
  * plain connection to the fact association.
  */
 void execute4() throws IOException
 {Expression factE= eRow[0];
  Association factA= factE.ass;
  DataList list1= new DataList();
  list1.add(';',factA);
  Concept cCon= null;

  if (factE.cnc != null)
  {if (expr0.index == NONE) // omitted key
   cCon= factE.cnc;
   else
   cCon= new Concept(expr0.cnc,57,factE.cnc);
  }

  int k=0;
  Expression schema= (Expression) list0.getFirst();
  while (list0.hasCurrent())
  {k++;
   Expression nc= eRow[k];
   if ((nc == null) 
    || (nc.ass == null) || !nc.ass.hasDenotation())
   {schema= (Expression) list0.getNext();
    continue;
   }
   
   if (nc.cnc != null)
   {// nc.ass has concept
    base.con(schema.cnc);
    base.con(57);
    base.con(nc.cnc);
       
    if (cCon != null) base.setConnect(';',cCon);
    else base.setConnect(';',factA);
    base.regain();
   } // nc concept
   else
   {list1.getFirst(); list1.setType(';');
    base.setConnection(nc.ass,list1);
   } // nc.ass connect
   
   schema= (Expression) list0.getNext();
  } // for k
  ConceptElem cElem= null;
 } // execute4
 /**
  * Connects the fact to its cells. When the fact has a concept, the concept key-57-fact, or just
  * fact when the key is omitted, receives an AC-relation schema-57-cell for each cell that has a
  * concept. Cells without a concept, or every executed cell when the fact has none, are collected
  * in list1 and connected to the fact association.
  */
 void execute5() throws IOException
 {DataList list1= null;
  Expression factE= eRow[0];
  if (factE.cnc == null)
  {list1= new DataList();}
  else // (factE.cnc != null)
  {if (expr0.index != NONE)
   {base.con(expr0.cnc);
    base.con(57);
   } // key present
   
   base.con(factE.cnc);
   
   int k=0;
   Expression schema= (Expression) list0.getFirst();
   while (list0.hasCurrent())
   {k++;
    Expression nc= eRow[k];
    if ((nc == null) || (nc.ass == null))
    {schema= (Expression) list0.getNext();
     continue;
    }
    if (nc.cnc != null) // nc.ass concept
    {Concept cCon= new Concept(schema.cnc,57,nc.cnc); 
     base.setConnect(';',cCon); // AC-relation
    }
    else if (list1 == null) list1= new DataList();
    schema= (Expression) list0.getNext();
   } // for k
   
   base.regain();
  } // attribute key
  
  if (list1 != null)
  {int k=0;
   Expression schema= (Expression) list0.getFirst();
   while (list0.hasCurrent())
   {k++;
    Expression nc= eRow[k];
    if ((nc != null) && (nc.ass != null)
     && ((nc.cnc == null) || (factE.cnc == null))) 
    list1.add(';',nc.ass);

    schema= (Expression) list0.getNext();
   } // for k
   
   base.setConnection(factE.ass,list1);
  } // connect

 } // execute5
 void nextLine() throws IOException
 {if (line != null) 
  {pData+= line.length(); pData++; pos= 0;}
  iLine++; line= lnr.readLine();
  if (line == null) return;
  Fielder fld= new Fielder(line);
  // pos0 is the first non-space position. A blank line is skipped by reading on recursively; at
  // end of input line is null.
  pos0= pos= fld.passSpace(); if (pos < line.length()) return;
  nextLine(); // skip empty line
 } // nextLine

 /**
  * Parses the current row against list0 into list; list0.init makes the first getNext return the
  * first schema entry. A field past the last schema column is an error, and a key cell parsed as
  * NONE drops the whole row.
  */
 void analyseLine()
 {int k= 0;
  list= new DataList();
  Expression eS;
  list0.init();
  int len= line.length();
  int aKind= 192;
  pos= pos0;
  while (pos < len)
  {eS= (Expression) list0.getNext(); k++;
   Statement stm= new Statement(expr.stm,pSource, 
    fData,pData,iLine,line,pos);
   if (!list0.hasCurrent())
   {new Error(stm,stm.begin(),
     "Indefinite attribute name");
    if (!analysing) throw new ZException();
   } 
   else if (eS == null) list.add(null);
   else
   {stm.analyse(ss,eS,aKind);
    if (expr.stm.hasErrors())
    {if (!analysing) throw new ZException();}
    Expression attr= stm.expression;
    if (eS == expr0)
    {if (attr.index == NONE)
     {list= null; break;} // insert to omitted key
     else list.add(attr);
    } else if (attr.index == NONE) list.add(null);
    else list.add(attr);
   } // fill schema
   pos= stm.end();
  } // for pos
  // A row where every cell is null is dropped as well, so list is either null or holds at least
  // one cell.
  if (list != null)
  {for (eS= (Expression) list.getFirst(); eS == null && list.hasCurrent(); 
    eS= (Expression) list.getNext());
   if (eS == null) list= null;
  } // if list != null of some nulls
 } // analyseLine
 
 /**
  * Close failures are ignored because the reader is no longer needed.
  */
 void free()
 {try {lnr.close();} catch (IOException e) {}}

 /**
  * Selects directory entries whose names end with ".tab"; the match is case-sensitive.
  */
 class TableFilter implements FilenameFilter
 {TableFilter()
  {}
  public boolean accept(File iDir, String iName)
  {if (iName.endsWith(".tab")) return true;
   return false;
  } // accept
 } // TableFilter
}
