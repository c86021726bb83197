/*
 * A Matcher over two nodes: when the left node has a present 57 child and both sides accept, begin
 * sweeps it, records any change and restarts the child walk.
 */
package Sav.Processor;

import java.io.IOException;

class SweepPairTask
extends Matcher
{
 SweepOperation op;

 SweepPairTask(SweepOperation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //sweep a class both sides hold
 {if (left.hasPresentChild(57) && left.bothAccept(right,op.start,op.end,op.limit))
  {op.changed|=SweepSingleTask.sweep(op,left);
   frame=new ChildWalk(left,right,op.start);
  }
  return true;
 }
}
