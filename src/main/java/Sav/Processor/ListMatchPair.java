/*
 * Sets op.changed at the first concept both nodes accept for which op.match against list comes
 * back empty; once op.changed is true, begin and onPair return false.
 */
package Sav.Processor;

import java.io.IOException;

class ListMatchPair
extends Matcher
{
 ListMatch op;
 DataList list;

 ListMatchPair(ListMatch operation,TreeNode a,TreeNode b,DataList list)
 throws IOException
 {super(operation);
  op=operation;
  this.list=list;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //one concept both sides hold with every listed connection is enough
 {if (left.bothAccept(right,op.start,op.end,op.limit))
  {frame.binding=op.tracker;
   // An empty result means no listed connection is missing.
   if (op.match(frame,left,list).isEmpty()) op.changed=true;
  }
  return !op.changed;
 }

 boolean onPair() throws IOException
 {super.onPair();
  return !op.changed;
 }
}
