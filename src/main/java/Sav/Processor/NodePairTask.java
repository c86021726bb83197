package Sav.Processor;

import java.io.IOException;

class NodePairTask
extends Matcher
{
 TraceNodeOperation op;

 NodePairTask(TraceNodeOperation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //gather what the listed connections of a concept both sides hold reach
 {if (left.bothAccept(right,op.start,op.end,op.limit))
  {frame.binding=op.binding;
   op.applyBindings(frame,left);
  }
  return true;
 }
}
