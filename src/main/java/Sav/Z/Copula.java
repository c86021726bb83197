/*
 * Reads the next copula of a statement's text, scanning from statement.pos to statement.end. equip
 * classifies the first non-blank character. A letter, or a character not in KEYS, means the next
 * expression follows with no symbol (SPACE). A KEYS character gives its table index, and ';' or
 * '>' ends the statement. It then checks the copula against the statement's preceding expression
 * and copula, reports errors, substitutes ':' where a copula is missing, and advances
 * statement.pos past what it consumed.
 */
package Sav.Z;

import Sav.TParser.Fielder;

class Copula implements Lexis
{
 String text;
 int position;
 int index;
 char look;
 /**
  * Scans at once, so statement.pos and end must already bound the text to read.
  */
 Copula(Statement statement)
 {
  text=statement.text;
  equip(statement);
 }
 Copula(String text,int position,int index,char look)
 {
  this.text=text;
  this.position=position;
  this.index=index;
  this.look=look;
 }

 void equip(Statement statement)
 {
  int end=statement.end;
  Fielder field=new Fielder(text,statement.pos,end);
  position=field.passSpace();
  if(position>=end)
{index=TERMINATION; look=';'; statement.pos=position; return;}
  char ch=text.charAt(position);
  // A newline crossed after no expression or a plain one, before anything but a closing mark,
  // counts as a missing ';'. The statement is cut at the newline, and the next one starts just
  // after it.
  if(statement.express.index<=SPACE && field.nl>=0 && ch!=']' && ch!='}' && ch!=')' && ch!='>')
  {
   position=field.nl;
   new Error(statement,position,"Missing ';' separator");
   index=TERMINATION; look=';'; statement.pos=position+1; statement.end=statement.pos;
   return;
  }
  if(ch!=';' && ch!='>')
   {
    int copula_index;
    if((ch>='a' && ch<='z') || (ch>='A' && ch<='Z')) copula_index=WORD;
    else
     {
      /* copula symbols; the position in this table is the copula index */
      copula_index=KEYS.indexOf(ch);
      if(copula_index<0) copula_index=WORD;
     }
    if(copula_index<=WORD)
     {
      // A one-character expression whose copula was this same character means the symbol is
      // doubled. It is reported, skipped, and equip runs again from the next character.
      if(statement.express.index!=NONE && statement.express.end-statement.express.begin==1 && statement.express.copula.look==ch)
       {
        new Error(statement,position,"Duplicate "+ch+" symbol");
        statement.pos=position+1;
        equip(statement);
        return;
       }
      else
       {
        // statement.pos stays on the character, so it is read as the start of the next expression.
        index=SPACE;
        statement.pos=position;
       }
     }
    else
     {
      index=copula_index;
      statement.pos=position+1;
     }
    look=ch;
    // In this switch, return accepts the copula as set, while break falls to the "Missing copula"
    // error below, which turns it into ':'.
    switch(copula_index)
     {
      case SPECIFICATION:
       {
        if(statement.express.index==NONE) return;
        char next_look;
        if(position+1<end) next_look=text.charAt(position+1);
        else next_look=';';
        if((next_look>='a' && next_look<='z') || (next_look>='A' && next_look<='Z') || next_look=='\'' || next_look=='"')
         break;
        return;
       }
      case ELLIPSIS:
       if(statement.express.index>=NUMBER && statement.express.index<=WORD) return;
       break;
      case NUMBER: case STRING: case QUOTE: case WORD:
       if(statement.express.index!=WORD && statement.express.index!=NONE)
        {
         if(statement.express.index==ELLIPSIS)
          {
           if(SpaceCombination.basic)
            {
             new Error(statement,position,"Missing copula for non-commercial version");
             index=COLON; look=':';
            }
           return;
          }
         break;
        }
       return;
      case BRACKET: case BRACE:
       if(statement.express.index==NONE) return;
       // Steps back so the bracket is read again as the start of the next expression, after the
       // ':' substituted below.
       statement.pos--;
       break;
      case PARENTHESIS:
       if(statement.copula!=null && statement.copula.index==PARENTHESIS_TERM || statement.express.index==SPECIFICATION) return;
       // Any other '(' becomes a closing parenthesis term, and statement.pos steps back so the '('
       // is read again on the next call.
       index=PARENTHESIS_TERM;
       look=')';
       statement.pos--;
       return;
      case BRACKET_TERM: case BRACE_TERM: case PARENTHESIS_TERM:
       index=TERMINATION;
       return;
      case POINT: case RANGE: case COLON:
       return;
      case DIVIDE: case LEFT_SLASH: case RIGHT_SLASH:
       {
        // Peeks at the next non-blank character. The end of text or a crossed newline counts as
        // ';', and in the newline case statement.pos is left on the newline.
        Fielder field1=new Fielder(text,statement.pos,end);
        statement.pos=field1.passSpace();
        char next_look;
        if(statement.pos==end) next_look=';';
        else
         if(field1.nl>=0)
          {
           statement.pos=field1.nl;
           next_look=';';
          }
         else
          next_look=text.charAt(statement.pos);
        if(copula_index==DIVIDE) /* '/' divider */
         {
          if(next_look==':')
           {
            new Error(statement,position,"Unexpected '/' divider before ':'");
            equip(statement);
           }
         }
        else
         if(statement.express.index!=NONE && statement.express.index!=ELLIPSIS || statement.copula!=null && statement.copula.index<EXTRACTION && statement.copula.index!=BRACKET && statement.copula.index!=BRACE && statement.copula.index!=PARENTHESIS)
          index=RIGHT_SLASH;
         else
          index=LEFT_SLASH;
        return;
       }
      case INEQUALITY: case EQUALITY:
       {
        if(field.nl>=0)
         {
          position=field.nl;
          new Error(statement,position,"Missing ';' separator");
          index=TERMINATION; look=';'; statement.pos=position+1; statement.end=statement.pos;
          return;
         }
        Fielder field2=new Fielder(text,statement.pos,end);
        statement.pos=field2.passSpace();
        char next_look;
        if(statement.pos==end) next_look=';';
        else
         if(field2.nl>=0)
          {
           statement.pos=field2.nl;
           next_look=';';
          }
         else
          next_look=text.charAt(statement.pos);
        // EXTRACTION when no expression precedes it and the previous copula is absent, an opening
        // bracket, or at or above INEQUALITY. Otherwise it is DECLARATION when followed by a
        // terminator or closing mark, and keeps its own index in any other case.
        if(statement.express.index==NONE && (statement.copula==null || statement.copula.index>=INEQUALITY ||
            statement.copula.index==BRACKET ||
            statement.copula.index==BRACE || statement.copula.index==PARENTHESIS))
         index=EXTRACTION;
        else
         if(next_look==';' || next_look=='>' || next_look==',' || next_look==')' || next_look==']' || next_look=='}')
          index=DECLARATION;
        return;
       }
      case COMMA:
       return;
      default:
       break;
     }
    new Error(statement,position,"Missing copula");
    index=COLON; look=':';
    return;
   }
  else
    {
     // Pulls statement.end in to just past the ';' or '>', so nothing after it belongs to this
     // statement.
     index=TERMINATION;
     look=';';
     statement.pos=position+1;
     statement.end=statement.pos;
    }
 }

}
