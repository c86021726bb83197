package Sav.Processor;

import java.io.IOException;

class TracePairTask
extends Matcher
{
 TraceOperation op;

 TracePairTask(TraceOperation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
  if (left!=null && left!=a) SingleTask.prune(a,left.key);  //match may have moved left to a's pivot child
 }

 boolean begin() throws IOException  //remove the listed connections of a concept both sides hold
 {if (left.bothAccept(right,op.start,op.end,op.limit))
  {frame.binding=op.binding;
   op.applyBindings(frame,left);
   frame=new ChildWalk(left,right,op.start);  //the counts Matcher compares may have changed
  }
  return true;
 }

 boolean onPair() throws IOException
 {super.onPair();
  SingleTask.prune(left,leftHit.key);
  return true;
 }

 void finish() throws IOException
 {super.finish();
  SingleTask.prune(left,57);  //a class emptied by the single task
 }
}
