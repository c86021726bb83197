/*
 * Turns knowledge XML into planes. A table element picks or makes its plane by name, and a row
 * element starts name and term vectors under its key. Each value element adds one name with its
 * text, and closing the row writes one plane row. A row with no open table, a value with no open
 * row, and text outside a value are skipped, and a missing name or key attribute throws a
 * SAXParseException.
 */
package Sav.X;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Knowledge: one plane per table name, its header the key class and the union of the value names,
 * one row per row element, e.g. John; "John Smith"; 30; [Ann, Bob].
 */
class KPlaner extends Planer
{
 Hashtable tables=new Hashtable();
 Plane plane;
 String key,name;
 Vector names,terms;
 StringBuffer text;
 KPlaner(File folder) throws ParserConfigurationException,SAXException
  {
   super(folder);
  }
 public void startElement(String uri,String localName,String qName,Attributes attrs) throws SAXException
  {
   line();
   if(qName.equals("table"))
    {
     String table=need(attrs,"name");
     plane=(Plane)tables.get(table);
     // A table name seen again reuses its plane, so rows from several table elements, or from
     // several files of one folder parse, join one table.
     if(plane==null) tables.put(table,plane=new Plane(head(term(table)),table));
    }
   else if(qName.equals("row") && plane!=null)
    {
     key=term(need(attrs,"key"));
     names=new Vector();
     terms=new Vector();
    }
   else if(qName.equals("value") && key!=null)
    {
     name=term(need(attrs,"name"));
     text=new StringBuffer();
    }
  }
 public void characters(char ch[],int start,int length)
  {
   if(text!=null) text.append(ch,start,length);
  }
 public void endElement(String uri,String localName,String qName)
  {
   if(qName.equals("value") && text!=null)
    {
     names.addElement(name);
     terms.addElement(term(text.toString()));
     text=null;
    }
   else if(qName.equals("row") && key!=null)
    {
     plane.row(key,names,terms);
     key=null;
    }
   else if(qName.equals("table")) plane=null;
  }
}
