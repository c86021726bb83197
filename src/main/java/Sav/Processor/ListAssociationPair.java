package Sav.Processor;

import java.io.IOException;

class ListAssociationPair
extends Matcher
{
 ListAssociation op;

 ListAssociationPair(ListAssociation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //set the listed connections on a concept both sides hold
 {if (left.bothAccept(right,op.start,op.end,op.limit))
  {frame.binding=op.nc;
   op.collectInto(frame,left);
   frame=new ChildWalk(left,right,op.start);  //the counts Matcher compares may have changed
  }
  return true;
 }
}
