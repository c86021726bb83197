package Sav.X;

import Sav.Processor.Concept;
import Sav.TParser.Fielder;
import Sav.Z.LineStatus;
import Sav.Z.Status;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML with SAX into planes: table files that $rt reads from the folder. Rows are kept until
 * the parse ends, because a header holds the union of the columns of its rows.
 */
abstract class Planer extends DefaultHandler
{
 File folder;
 String root;
 Status processStatus;
 LineStatus lineStatus;
 SAXParser parser;
 Locator locator;
 Vector planes=new Vector();
 Hashtable files=new Hashtable();
 Planer(File folder) throws ParserConfigurationException,SAXException
  {
   this.folder=folder;
   parser=SAXParserFactory.newInstance().newSAXParser();
  }
 /**
  * A folder means its *.xml files in name order, all into the same planes.
  */
 void parse(File file) throws IOException,SAXException
  {
   if(file.isDirectory())
    {
     String xml[]=file.list();
     Arrays.sort(xml);
     for(int i=0;i<xml.length;i++)
      if(xml[i].endsWith(".xml")) parseFile(new File(file,xml[i]));
    }
   else parseFile(file);
   write();
  }
 void parseFile(File file) throws IOException,SAXException
  {
   if(processStatus!=null) processStatus.set("Parsing "+file+"...");
   parser.parse(file,this);
  }
 void parse(Reader reader) throws IOException,SAXException
  {
   if(processStatus!=null) processStatus.set("Parsing...");
   parser.parse(new InputSource(reader),this);
   write();
  }
 public void setDocumentLocator(Locator locator) {this.locator=locator;}
 void line()
  {
   if(lineStatus==null || locator==null) return;
   int n=locator.getLineNumber();
   if(n!=lineStatus.getNumber()) lineStatus.set(n);
  }
 String need(Attributes attrs,String name) throws SAXException
  {
   String value=attrs.getValue(name);
   if(value==null) throw new SAXParseException("Missing attribute "+name,locator);
   return value;
  }
 /**
  * A plain word or number is written bare, anything else as a string after jamSpace, with '"'
  * turned into '\''. A value already written as a string "..." keeps only its inside.
  */
 static String term(String value)
  {
   String s=Fielder.jamSpace(value);
   if(isWord(s) || isNumber(s)) return s;
   return '"'+XWriter.text(s).replace('"','\'')+'"';
  }
 static boolean isWord(String s)
  {
   if(s.length()==0 || !Character.isLetter(s.charAt(0))) return false;
   for(int i=1;i<s.length();i++)
    {
     char c=s.charAt(i);
     if(!Character.isLetterOrDigit(c) && c!='_') return false;
    }
   return true;
  }
 static boolean isNumber(String s)
  {
   if(!s.matches("[0-9]+(\\.[0-9]+)?")) return false;
   try {return Concept.isNumber("#"+s);}
   catch(RuntimeException e) {return false;}
  }
 /**
  * Cell 1 of the header is the root, a prefix of name, or name alone.
  */
 String head(String name)
  {
   if(root==null) return name;
   if(name.length()==0) return root;
   return root+":"+name;
  }
 void write() throws IOException
  {
   for(int i=0;i<planes.size();i++)
    {
     Plane plane=(Plane)planes.elementAt(i);
     PrintWriter pw=new PrintWriter(new BufferedWriter(new FileWriter(new File(folder,plane.file)),65536));
     StringBuffer header=new StringBuffer(plane.head);
     for(int k=0;k<plane.columns.size();k++) header.append("; ").append(plane.columns.elementAt(k));
     pw.println(header);
     for(int k=0;k<plane.rows.size();k++) pw.println(plane.rows.elementAt(k));
     pw.close();
     if(pw.checkError()) throw new IOException(plane.file+" - is not written");
    }
   if(processStatus!=null) processStatus.clear();
   if(lineStatus!=null) lineStatus.clear();
  }
 /**
  * Makes the folder and deletes the .tab files in it, so old planes are not imported again.
  */
 void clear() throws IOException
  {
   if(!folder.isDirectory() && !folder.mkdirs()) throw new IOException(folder+" - is not made");
   File tab[]=folder.listFiles();
   for(int i=0;i<tab.length;i++)
    if(tab[i].getName().endsWith(".tab")) tab[i].delete();
  }
 void drop()
  {
   File tab[]=folder.listFiles();
   if(tab!=null)
    for(int i=0;i<tab.length;i++)
     if(tab[i].getName().endsWith(".tab")) tab[i].delete();
   folder.delete();
  }
 File folder() {return folder;}
 void setRoot(String root) {this.root=root;}
 void setProcessStatus(Status status) {processStatus=status;}
 void setLineStatus(LineStatus status) {lineStatus=status;}
 /**
  * One table file: cell 1 of the header, the other header cells in order of first appearance,
  * and the rows.
  */
 class Plane
  {
   String head;
   String file;
   Vector columns=new Vector();
   Vector rows=new Vector();
   /**
    * The file is name.tab with ':' turned into '-', numbered when another plane has that name.
    */
   Plane(String head,String name)
    {
     this.head=head;
     String file=name.replace(':','-');
     for(int i=2;files.containsKey(file.toLowerCase());i++) file=name.replace(':','-')+"-"+i;
     files.put(file.toLowerCase(),file);
     this.file=file+".tab";
     planes.addElement(this);
    }
   int column(String name)
    {
     int k=columns.indexOf(name);
     if(k<0) {columns.addElement(name); k=columns.size()-1;}
     return k;
    }
   /**
    * Values of one column name make a cell [a, b]. Cells after the last value are left out.
    */
   void row(String key,Vector names,Vector terms)
    {
     Vector cells=new Vector();
     for(int i=0;i<names.size();i++)
      {
       int k=column((String)names.elementAt(i));
       while(cells.size()<=k) cells.addElement(null);
       Vector cell=(Vector)cells.elementAt(k);
       if(cell==null) cells.setElementAt(cell=new Vector(),k);
       cell.addElement(terms.elementAt(i));
      }
     StringBuffer line=new StringBuffer(key);
     for(int k=0;k<cells.size();k++)
      {
       line.append("; ");
       Vector cell=(Vector)cells.elementAt(k);
       if(cell==null) continue;
       if(cell.size()==1) {line.append(cell.elementAt(0)); continue;}
       line.append('[');
       for(int i=0;i<cell.size();i++)
        {
         if(i>0) line.append(", ");
         line.append(cell.elementAt(i));
        }
       line.append(']');
      }
     rows.addElement(line.toString());
    }
  }
}
