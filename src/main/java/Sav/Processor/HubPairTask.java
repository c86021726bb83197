package Sav.Processor;

import java.io.IOException;

class HubPairTask
extends Matcher
{
 HubOperation op;

 HubPairTask(HubOperation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //gather a concept both sides accept, each by its own sense and resolution
 {if (left.mutual(right,op.start,op.kind,op.end,op.depth,op.limit))
  {op.node=op.hub.node;
   SingleTask.locate(op.node,op.from,left);
  }
  return true;
 }

 void finish() throws IOException  //a concept of left stands for its context when kind is 57: right's class under it is gathered
 {super.finish();
  if (left.extendsBeyond(op.start) && (op.kind&0x3f)==57
          && right.hasPresentChild(57)
          && (op.start<57
                      || !left.hasPresentChild(57)))
  {rightHit=right.childAt(57);
   op.node=op.hub.node;
   op.node.insertPath(rightHit.toTraceUntil(op.to)).addPair(rightHit,57,op.end,op.limit);
  }
 }
}
