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
}
