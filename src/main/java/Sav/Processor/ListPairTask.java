package Sav.Processor;

import java.io.IOException;

class ListPairTask
extends Matcher
{
 ListOperation op;

 ListPairTask(ListOperation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
  if (a==op.from) op.setNode(op.hub.node);  //only the top pair sets the result
 }

 boolean begin() throws IOException  //locate a concept both sides hold that has every listed connection
 {if (left.bothAccept(right,op.start,op.end,op.limit))
  {frame.binding=op.binding;
   if (op.filterList(frame,left,op.traces).isEmpty())
    SingleTask.locate(op.hub.node,op.from,left);
  }
  return true;
 }
}
