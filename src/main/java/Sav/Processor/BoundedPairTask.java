package Sav.Processor;

import java.io.IOException;

class BoundedPairTask
extends Matcher
{
 BoundedOperation op;

 BoundedPairTask(BoundedOperation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //sweep a class both sides hold
 {if (left.hasPresentChild(57) && left.bothAccept(right,op.start,op.end,op.limit))
  {op.flagged|=BoundedSingleTask.sweep(op,left);
   frame=new ChildWalk(left,right,op.start);
  }
  return true;
 }
}
