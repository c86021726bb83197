package Sav.Processor;

import java.io.IOException;

class CopyPairTask
extends Matcher
{
 ListCopyOperation op;

 CopyPairTask(ListCopyOperation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //gather per list entry what the listed connections of a concept both sides hold reach
 {if (left.bothAccept(right,op.start,op.end,op.limit))
  {frame.binding=op.binding;
   op.applyBindings(frame,left);
  }
  return true;
 }
}
