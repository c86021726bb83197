package Sav.X;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Document: every element and every non-blank text chunk gets the next number in document order.
 * One plane per element name (root; Tag; Parent; its attribute names) and one for the text
 * (root; Parent; Text).
 */
class DPlaner extends Planer
{
 int number=X.STEP;
 Hashtable tags=new Hashtable();
 Plane textPlane;
 Vector parents=new Vector();
 StringBuffer text=new StringBuffer();
 DPlaner(File folder) throws ParserConfigurationException,SAXException
  {
   super(folder);
  }
 void parse(File docum,int n) throws IOException,SAXException
  {
   number=n;
   parse(docum);
  }
 void parse(Reader docum,int n) throws IOException,SAXException
  {
   number=n;
   parse(docum);
  }
 public void startElement(String uri,String localName,String qName,Attributes attrs)
  {
   flush();
   line();
   Plane plane=(Plane)tags.get(qName);
   if(plane==null)
    {
     tags.put(qName,plane=new Plane(head(""),qName));
     plane.column("Tag");
     plane.column("Parent");
    }
   Vector names=new Vector(),terms=new Vector();
   names.addElement("Tag");
   terms.addElement(term(qName));
   if(!parents.isEmpty())
    {
     names.addElement("Parent");
     terms.addElement(parents.lastElement());
    }
   for(int i=0;i<attrs.getLength();i++)
    {
     names.addElement(term(attrs.getQName(i)));
     terms.addElement(term(attrs.getValue(i)));
    }
   String n=""+number++;
   plane.row(n,names,terms);
   parents.addElement(n);
  }
 public void characters(char ch[],int start,int length)
  {
   text.append(ch,start,length);
  }
 public void endElement(String uri,String localName,String qName)
  {
   flush();
   parents.removeElementAt(parents.size()-1);
  }
 /**
  * A text chunk ends at the next tag. A blank one gets no number.
  */
 void flush()
  {
   String s=text.toString().trim();
   text.setLength(0);
   if(s.length()==0 || parents.isEmpty()) return;
   if(textPlane==null)
    {
     textPlane=new Plane(head(""),"text");
     textPlane.column("Parent");
     textPlane.column("Text");
    }
   Vector names=new Vector(),terms=new Vector();
   names.addElement("Parent");
   terms.addElement(parents.lastElement());
   names.addElement("Text");
   terms.addElement(term(s));
   textPlane.row(""+number++,names,terms);
  }
}
