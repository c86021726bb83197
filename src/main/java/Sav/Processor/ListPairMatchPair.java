package Sav.Processor;

import java.io.IOException;

class ListPairMatchPair
extends MergeTask
{
 ListPairMatch op;

 ListPairMatchPair(ListPairMatch operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 void take() throws IOException  //a concept of b becomes one of a, with the listed connections
 {frame.binding=op.relay;
  op.collectInto(frame,left);
 }

 void mismatch() throws IOException
 {op.mismatch(leftHit,rightHit);
 }
}
