/*
 * Loads an XML knowledge file or document into a session database in two steps. A parse step sets
 * documentMode and has makePlaner build the matching planer for a table folder and optional root,
 * which parses the XML into tables. readPlanes then runs an import script on that folder. When no
 * table folder was set, a temporary folder named after the session is used and dropped after the
 * import.
 */
package Sav.X;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.TParser.Fielder;
import Sav.Z.ConsoleLineStatus;
import Sav.Z.ConsoleStatus;
import Sav.Z.Script;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XReader
{
 Session session;
 Planer planer;
 File folder;
 boolean documentMode;
 Concept root;
 /**
  * Arguments are an optional -k (knowledge, the default) or -d (document) flag, then the database,
  * the XML source, an optional root and an optional table folder. arg_num moves past the flag, so
  * the rest are read at fixed offsets from it.
  */
 public static void main(String[] args) throws Exception
  {
   int arg_num=0;
   if(args.length<2) exit();
   String option=args[arg_num];
   boolean documentMode=false;
   if(option.startsWith("-"))
    {
     if(args.length<3) exit();
     arg_num++;
     if(option.startsWith("-d")) documentMode=true;
     else
     if(!option.startsWith("-k")) exit();
    }
   Session session=new Session();
   session.z("$base \""+args[arg_num]+"\"");
   session.setProcessStatus(new ConsoleStatus());
   session.setDataLineStatus(new ConsoleLineStatus(100));
   XReader reader=new XReader(session);
   File xmlfile=new File(args[arg_num+1]);
   String root=null;
   if(args.length>arg_num+2) root=args[arg_num+2];
   reader.setRoot(X.testRoot(root));
   if(args.length>arg_num+3)
    reader.setTableFolder(new File(args[arg_num+3]));
   Date s0=Calendar.getInstance().getTime();
   long ms0=s0.getTime();
   System.out.println("BEGIN: "+s0);
   try
    {
     if(documentMode)
      reader.readDocum(xmlfile);
     else
      reader.readKnowl(xmlfile);
    }
   catch(SAXException se)
    {
     // Prints the exception wrapped inside the SAXException when one is present, since that
     // carries the cause.
     Throwable t=se;
     Exception se_exception=se.getException();
     if(se_exception!=null) t=se_exception;
     t.printStackTrace();
     System.exit(1);
    }
   if(session.hasWarnings())
    {
     Warning[] w=session.warnings();
     for(int i=0;i<w.length;i++) System.out.println(w[i]);
    }
   // A statement still pending after the run counts as a failure, just as recorded errors do.
   if(!session.hasErrors() && session.curStatement()==null) System.out.println("Execution successful!");
   else System.out.println("Execution unsuccessful!");
   Date s1=Calendar.getInstance().getTime();
   System.out.println("END: "+s1);
   long ms1=s1.getTime();
   long msec=ms1-ms0;
   System.out.println("DURATION: "+msec+" ms");
  }
 static void exit()
  {
   System.err.println("Usage: java Sav.X.XReader [-k|-d] <database> {<xml file>|<xml folder>} [<root>] [<table folder>]");
   System.err.println("Example: java Sav.X.XReader -k proj.ass proj_xml proj_tab");
   System.exit(1);
  }
 public XReader(Session session) throws IOException
  {
   this.session=session;
  }
 /**
  * Splits the text on ':' and chains the parts left to right, each time joining the chain so far
  * to the next part with code 57: "a:b:c" gives ((a,57,b),57,c). Null leaves the root cleared.
  */
 public void setRoot(String rootString)
  {
   root=null;
   if(rootString==null) return;
   Concept con=null;
   for(Fielder fielder=new Fielder(rootString,':');fielder.hasNext();)
    {
     String field=fielder.nextField();
     Concept elem=new Concept(field);
     if(con==null) con=elem;
     else
      con=new Concept(con,57,elem);
    }
   root=con;
  }
 public void readKnowl(File knowl) throws IOException,ParserConfigurationException,SAXException
  {
   parseKnowl(knowl);
   readPlanes();
  }
 public void parseKnowl(File knowl) throws IOException,ParserConfigurationException,SAXException
  {
   documentMode=false;
   makePlaner();
   planer.parse(knowl);
  }
 public void readKnowl(Reader knowl) throws IOException,ParserConfigurationException,SAXException
  {
   parseKnowl(knowl);
   readPlanes();
  }
 public void parseKnowl(Reader knowl) throws IOException,ParserConfigurationException,SAXException
  {
   documentMode=false;
   makePlaner();
   planer.parse(knowl);
  }
 public void readDocum(File docum) throws IOException,ParserConfigurationException,SAXException
  {
   parseDocum(docum);
   readPlanes();
  }
 /**
  * documentMode must be set before makePlaner, which picks DPlaner from it; the cast below relies
  * on that.
  */
 public void parseDocum(File docum) throws IOException,ParserConfigurationException,SAXException
  {
   documentMode=true;
   makePlaner();
   int n=defNum();
   ((DPlaner)planer).parse(docum,n);
  }
 /**
  * Gives the first number for the document planer: one more than the last element under code 56,
  * or X.STEP when there is none. Before that lookup the base moves to the root entry (when a root
  * is set) and then by code 37. regain is called before returning in both cases.
  */
 int defNum() throws IOException
  {
   int n=X.STEP;
   Association base=session.base();
   if(root!=null) base.con(root).con(57);
   base.see(37);
   Concept elem=base.getLast(56);
   if(elem!=null)
    {
     n=elem.toInteger();
     n++;
    }
   base.regain();
   return n;
  }
 public void readDocum(Reader docum) throws IOException,ParserConfigurationException,SAXException
  {
   parseDocum(docum);
   readPlanes();
  }
 public void parseDocum(Reader docum) throws IOException,ParserConfigurationException,SAXException
  {
   documentMode=true;
   makePlaner();
   int n=defNum();
   ((DPlaner)planer).parse(docum,n);
  }
 /**
  * The local folder shadows the field, so the field stays null when the temporary folder is used,
  * and readPlanes checks that to decide whether to drop it. The temporary path is java.io.tmpdir
  * (or "Temp" when unset) plus "s" and the session's hash code.
  */
 void makePlaner() throws IOException,ParserConfigurationException,SAXException
  {
   File folder;
   if(this.folder==null)
    {
     String tmpdir=System.getProperty("java.io.tmpdir");
     if(tmpdir==null) tmpdir="Temp";
     folder=new File(tmpdir,"s"+session.hashCode());
    }
   else folder=this.folder;
   if(documentMode)
    planer=new DPlaner(folder);
   else
    planer=new KPlaner(folder);
   planer.clear();
   if(root!=null) planer.setRoot(root.toString());
   planer.setProcessStatus(session.getProcessStatus());
   planer.setLineStatus(session.getDataLineStatus());
  }
 /**
  * Needs a planer from an earlier parse call. Runs $l("import"); $rt($file "<folder>"); with
  * script status output hidden during the run. A temporary folder is dropped afterwards; a folder
  * set by the caller is kept.
  */
 public void readPlanes()
  {
   StringBuffer scr=new StringBuffer();
   scr.append("$file ");
   String folderPath=planer.folder().getPath();
   scr.append('"').append(folderPath).append('"');
   String script="$l(\"import\"); $rt("+scr+");";
   Script scriptImport=new Script(script);
   session.hideScriptStatus(true);
   session.execute(scriptImport);
   session.hideScriptStatus(false);
   if(folder==null) planer.drop();
  }
 public Session session() {return session;}
 public void setTableFolder(File folder) {this.folder=folder;}
 public File getTableFolder() {return folder;}
}
