/*
 * Splits a text line into fields separated by a delimiter (';' unless one is given). Whitespace,
 * quoted sections and <...> spans are skipped, so delimiters inside them do not split. A cursor,
 * pos, moves forward: hasNext skips blanks, and next returns the trimmed text up to the delimiter
 * and moves past it. Each blank skip also stores in nl where the first newline was crossed.
 */
package Sav.TParser;

import java.util.StringTokenizer;

public class Fielder 
{
 static char DELIMITER=';';
 String line;
 int length;
 int pos;
 char delimiter;
 public int nl=-1;
 public Fielder(String line)
  {
   this(line,0,DELIMITER);
  }
 public Fielder(String line,int pos)
  {
   this(line,pos,DELIMITER);
  }
 public Fielder(String line,char delimiter)
  {
   this(line,0,delimiter);
  }
 public Fielder(String line,int pos,char delimiter)
  {
   this.line=line;
   this.pos=pos;
   this.delimiter=delimiter;
   length=line.length();
  }
 /**
  * Sets no delimiter, so it stays char 0; length, not the line's end, bounds every scan.
  */
 public Fielder(String line,int pos,int length)
  {
   this.line=line;
   this.pos=pos;
   this.length=length;
  }
 public int passSpace()
  {
   pos=passSpace(line,pos,length);
   return pos;
  }
 public int passSpace(int s)
  {
   pos=passSpace(line,s,length);
   return pos;
  }
 public boolean hasNext()
  {
   int s=passSpace(line,pos,length);
   if(s!=pos) pos=s;
   return pos<length;
  }
 int passSpace(String line,int pos)
  {
   return passSpace(line,pos,line.length());
  }
 /**
  * Stops at the first character above ' '; if that is '<', the whole span up to its '>' is passed
  * as blank too.
  */
 int passSpace(String line,int pos,int length)
  {
   char ch=0;
   nl=-1;
   int i=pos;
   for(;i<length;i++)
    if((ch=line.charAt(i))=='\n' && nl<0) nl=i;
    else if(ch>' ') break;
   if(i!=length)
    if(ch=='<') i=passSpace(line,passQuote(line,i,'>'),length);
   return i;
  }
 /**
  * pos must be on the opening quote; returns the index after the matching quote, or the line
  * length if none. Inside <...>, quoted pairs are jumped whole, and an unclosed quote counts as a
  * plain character.
  */
 public static int passQuote(String line,int pos,char quote)
  {
   int depth=0;
   int length=line.length();
   int i=pos+1;
   while(i<length)
    {
     char ch=line.charAt(i);
     if(ch==quote) {i++; return i;}
     else
      if(quote=='>' && (ch=='\'' || ch=='"'))
      {
     int m=passQuote(line,i,ch);
     if( m<length) i=m;
     else i++;
      }
      else i++;
    }
   return i;
  }
 /**
  * Quoted text is jumped whole, so "a; 'b;c' ;d" yields the fields a, 'b;c' and d.
  */
 public int nextPos()
  {
   if(pos>=length)
    throw new IndexOutOfBoundsException("pos = "+pos+" for "+line);
   pos=passSpace(line,pos,length);
   while(pos<length)
    {
     char ch=line.charAt(pos);
     if(ch==delimiter) return ++pos;
     else
      if(ch=='"' || ch=='\'') pos=passQuote(line,pos,ch);
      else pos++;
     pos=passSpace(line,pos,length);
    }
   return pos;
  }
 /**
  * Call only while hasNext is true, since nextPos throws at the end.
  */
 public Object next()
  {
   int start=pos;
   int end=nextPos();
   String field;
   if(line.charAt(end-1)==delimiter) field=line.substring(start,end-1);
   else field=line.substring(start,end);
   return field.trim();
  }
 public String nextField()
  {
   return (String)next();
  }
 public void remove(){}
 public void init() {pos=0;}
 /**
  * Collapses each whitespace run to one space and trims the ends; returns an empty string when
  * there are no tokens.
  */
 public static String jamSpace(String line)
  {
   StringTokenizer tok=new StringTokenizer(line);
   boolean first=true;
   StringBuffer buf=null;
   while(tok.hasMoreTokens())
    if(first)
     {
      first=false;
      buf=new StringBuffer(tok.nextToken());
     }
    else buf.append(" ").append(tok.nextToken());
   if(buf==null) return ""; else return buf.toString();
  }
}
