/*
 * Walks the base through its con/uncon cursor and writes it as XML. writeKnowl gives one knowledge
 * element holding a table element per key class, with row and value children. writeDocum rebuilds
 * element trees from numbered concepts linked by Parent. Both print either to one Printer or to
 * one file per table or document in a folder. Each method undoes its con steps with uncon, or ends
 * them with regain, before it returns.
 */
package Sav.X;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Z.Printer;
import Sav.Z.Session;
import Sav.Z.WPrinter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Writes the base back as the XML that KPlaner and DPlaner read. It walks the base the way
 * printTable does: tables under $Content, their columns under $Content:<key> ; $Attribute:, and
 * the rows under <key>:.
 */
public class XWriter
{
 /**
  * The session's base, whose cursor every walk below moves.
  */
 Association base;
 /**
  * Root names without the trailing ':'; name() cuts the longest one that prefixes a class.
  */
 Vector roots=new Vector();
 public XWriter(Session session)
  {
   base=session.base();
  }
 /**
  * Roots are prefixes of the key classes, taken off the names that are written.
  */
 public void setRoots(Association roots) throws IOException
  {
   // Replaces the previous roots rather than adding to them.
   this.roots=new Vector();
   for(Concept root=roots.getFirst(57);root!=null;root=roots.getNext(57))
    this.roots.addElement(root.toString());
  }
 public void writeKnowl(Printer prt,Association schemata) throws IOException
  {
   // true selects knowledge tables: without schemata, every class under $Content.
   Vector tables=classes(schemata,true);
   prt.println(declaration());
   prt.println("<knowledge>");
   for(int i=0;i<tables.size();i++) writeTable(prt,(Concept)tables.elementAt(i));
   prt.println("</knowledge>");
   prt.flush();
  }
 /**
  * One <table>.xml file per table.
  */
 public void writeKnowl(File dir,Association schemata) throws IOException
  {
   dir.mkdirs();
   Vector tables=classes(schemata,true);
   for(int i=0;i<tables.size();i++)
    {
     Concept table=(Concept)tables.elementAt(i);
     // The file takes the table name with its root cut and its quotes dropped; writer turns ':'
     // into '-'.
     PrintWriter pw=writer(dir,text(name(table)));
     Printer prt=new WPrinter(pw);
     prt.println(declaration());
     prt.println("<knowledge>");
     writeTable(prt,table);
     prt.println("</knowledge>");
     pw.close();
    }
  }
 public void writeDocum(Printer prt,Association schemata) throws IOException
  {
   Vector docs=classes(schemata,false);
   prt.println(declaration());
   for(int i=0;i<docs.size();i++)
    {
     Vector tops=document((Concept)docs.elementAt(i));
     // Each top node writes its whole subtree, one space more indent per level.
     for(int k=0;k<tops.size();k++) writeNode(prt,(Node)tops.elementAt(k),"");
    }
   prt.flush();
  }
 /**
  * One <root>.xml file per document. A document read without a root is named after its top
  * element.
  */
 public void writeDocum(File dir,Association schemata) throws IOException
  {
   dir.mkdirs();
   Vector docs=classes(schemata,false);
   for(int i=0;i<docs.size();i++)
    {
     Concept doc=(Concept)docs.elementAt(i);
     Vector tops=document(doc);
     // A document with no tagged top node writes no file.
     if(tops.isEmpty()) continue;
     // doc is null only for the top level, which classes gives when schemata is null.
     String name=(doc==null)? ((Node)tops.elementAt(0)).tag: text(name(doc));
     PrintWriter pw=writer(dir,name);
     Printer prt=new WPrinter(pw);
     prt.println(declaration());
     for(int k=0;k<tops.size();k++) writeNode(prt,(Node)tops.elementAt(k),"");
     pw.close();
    }
  }
 /**
  * The key classes in schemata. Without schemata: for knowledge every table under $Content, for
  * a document the top level (null).
  */
 Vector classes(Association schemata,boolean content) throws IOException
  {
   Vector classes=new Vector();
   // The single null entry makes document() read numbers at the top level of the base.
   if(schemata==null && !content) {classes.addElement(null); return classes;}
   if(schemata==null)
    {
     base.con("$Content").con(57);
     // The 57 children of $Content become the schemata, and regain then resets the cursor.
     schemata=base.get();
     base.regain();
    }
   for(Concept cls=schemata.getFirst(57);cls!=null;cls=schemata.getNext(57))
    classes.addElement(cls);
   return classes;
  }
 void writeTable(Printer prt,Concept table) throws IOException
  {
   base.con("$Content").con(57);
   base.con(table);
   base.con(59).con("$Attribute").con(57);
   Association attributes=base.get();
   base.regain();
   // Columns keep the order of the attribute list, so every row writes its values in the same
   // column order.
   Vector columns=new Vector();
   for(Concept cAttr=attributes.getFirst(57);cAttr!=null;cAttr=attributes.getNext(57))
    columns.addElement(cAttr);

   prt.println(" <table name=\""+escape(name(table))+"\">");
   base.con(table).con(57);
   for(Concept key=base.getFirst(56);key!=null;key=base.getNext(56))
    {
     base.con(key);
     // A key is written only if it is a concept (56) and it has either no 57 link or attributes
     // under 59, so a key with 57 but no 59 is skipped.
     if(base.hasConcept(56) && (!base.hasConnect(57) || base.hasConnect(59)))
      {
       Vector lines=new Vector();
       base.con(59);
       for(int i=0;i<columns.size();i++)
        {
         Concept cAttr=(Concept)columns.elementAt(i);
         base.con(cAttr).con(57);
         // Only columns that hold something under 59 : attr : 57 add value lines.
         if(base.has()) values(cAttr.toString(),"",lines);
         base.uncon().uncon();
        }
       base.uncon();
       String row="  <row key=\""+escape(key.toString())+"\"";
       // A row without values closes itself as <row key="..."/>.
       if(lines.isEmpty()) prt.println(row+"/>");
       else
        {
         prt.println(row+">");
         for(int i=0;i<lines.size();i++) prt.println((String)lines.elementAt(i));
         prt.println("  </row>");
        }
      }
     base.uncon();
    }
   base.uncon().uncon();
   prt.println(" </table>");
  }
 /**
  * One value per concept; a value with a class path below it is written as the path a:b, as $pt
  * prints it.
  */
 void values(String name,String path,Vector lines) throws IOException
  {
   // A value with a 57 link is descended into, with value and ':' added to the path. For example,
   // value a holding b with no 57 link gives the line a:b, and only values without 57 end a line.
   for(Concept value=base.getFirst(56);value!=null;value=base.getNext(56))
    {
     base.con();
     if(base.hasConnect(57))
      {
       base.con(57);
       values(name,path+value+":",lines);
       base.uncon();
      }
     else lines.addElement("   <value name=\""+escape(name)+"\">"+escape(path+value)+"</value>");
     base.uncon();
    }
  }
 /**
  * The numbered concepts under doc (or at the top level), nested by Parent in number order.
  * Returns the top nodes.
  */
 Vector document(Concept doc) throws IOException
  {
   // Keyed by number, so children join their parents, and tops come out, in ascending number
   // order.
   TreeMap nodes=new TreeMap();
   if(doc!=null) base.con(doc).con(57);
   for(Concept number=base.getFirst(56);number!=null;number=base.getNext(56))
    {
     // Concepts that are not numbers are skipped.
     if(!number.isNumber()) continue;
     base.con(number);
     // Only numbers with attributes under 59 become nodes.
     if(base.hasConnect(59))
      {
       Node node=new Node();
       base.con(59);
       for(Concept cAttr=base.getFirst(56);cAttr!=null;cAttr=base.getNext(56))
        {
         base.con(cAttr).con(57);
         // Only the first value of an attribute is used; an attribute with none is skipped.
         Concept value=base.getFirst(56);
         base.uncon().uncon();
         if(value==null) continue;
         String attr=cAttr.toString();
         // Tag, Parent and Text fill the node's fields; any other attribute becomes an XML
         // attribute, in the order listed.
         if(attr.equals("Tag")) node.tag=text(value.toString());
         else if(attr.equals("Parent")) node.parent=new Integer(value.toInteger());
         else if(attr.equals("Text")) node.text=text(value.toString());
         else
          {
           node.names.addElement(text(attr));
           node.values.addElement(text(value.toString()));
          }
        }
       base.uncon();
       nodes.put(new Integer(number.toInteger()),node);
      }
     base.uncon();
    }
   if(doc!=null) base.uncon().uncon();

   Vector tops=new Vector();
   for(Iterator it=nodes.values().iterator();it.hasNext();)
    {
     Node node=(Node)it.next();
     // A node whose Parent is missing or not among the numbers becomes a top only if it has a tag,
     // so a text chunk with no known parent is dropped.
     Node parent=(node.parent==null)? null: (Node)nodes.get(node.parent);
     if(parent!=null) parent.children.addElement(node);
     else if(node.tag!=null) tops.addElement(node);
    }
   return tops;
  }
 void writeNode(Printer prt,Node node,String indent) throws IOException
  {
   // A node without a tag is text: it prints on its own line, or prints nothing if it has no text.
   if(node.tag==null)
    {
     if(node.text!=null) prt.println(indent+escape(node.text));
     return;
    }
   StringBuffer tag=new StringBuffer(indent).append('<').append(node.tag);
   for(int i=0;i<node.names.size();i++)
    tag.append(' ').append(node.names.elementAt(i)).append("=\"")
     .append(escape((String)node.values.elementAt(i))).append('"');
   // Children include text nodes; an element with none closes itself.
   if(node.children.isEmpty()) {prt.println(tag+"/>"); return;}
   prt.println(tag+">");
   for(int i=0;i<node.children.size();i++) writeNode(prt,(Node)node.children.elementAt(i),indent+" ");
   prt.println(indent+"</"+node.tag+">");
  }
 /**
  * The name of a key class with the longest root that prefixes it taken off.
  */
 String name(Concept cls)
  {
   // With roots a and a:b, class a:b:c gives c, because a:b: is the longer prefix.
   String name=cls.toString(),cut="";
   for(int i=0;i<roots.size();i++)
    {
     String root=(String)roots.elementAt(i)+":";
     if(name.startsWith(root) && root.length()>cut.length()) cut=root;
    }
   return name.substring(cut.length());
  }
 /**
  * A string term "..." without its quotes.
  */
 static String text(String term)
  {
   int len=term.length();
   // For example, "x y" gives x y; a lone '"' of length 1 stays as it is.
   if(len>=2 && term.charAt(0)=='"' && term.charAt(len-1)=='"') return term.substring(1,len-1);
   return term;
  }
 static String escape(String s)
  {
   // Replaces &, <, > and the double quote, which covers element text and double-quoted attribute
   // values.
   StringBuffer buf=new StringBuffer();
   for(int i=0;i<s.length();i++)
    {
     char c=s.charAt(i);
     if(c=='&') buf.append("&amp;");
     else if(c=='<') buf.append("&lt;");
     else if(c=='>') buf.append("&gt;");
     else if(c=='"') buf.append("&quot;");
     else buf.append(c);
    }
   return buf.toString();
  }
 static String declaration()
  {
   // Names the platform's default charset, which FileWriter also writes with.
   return "<?xml version=\"1.0\" encoding=\""+Charset.defaultCharset().name()+"\"?>";
  }
 static PrintWriter writer(File dir,String name) throws IOException
  {
   // ':' becomes '-', as Planer does for plane file names.
   File file=new File(dir,name.replace(':','-')+".xml");
   return new PrintWriter(new BufferedWriter(new FileWriter(file),65536));
  }
 static class Node
  {
   /**
    * tag is null for a text chunk, and parent is the number read from Parent, null if there is
    * none.
    */
   String tag,text;
   Integer parent;
   /**
    * names and values run in parallel, one entry per XML attribute.
    */
   Vector names=new Vector(),values=new Vector();
   Vector children=new Vector();
  }
}
