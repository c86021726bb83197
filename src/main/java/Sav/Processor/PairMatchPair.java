package Sav.Processor;

import java.io.IOException;

class PairMatchPair
extends MergeTask
{
 PairMatch op;

 PairMatchPair(PairMatch operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 void take() throws IOException  //a concept of b becomes one of a
 {op.active|=left.insertTerminator();
 }

 void mismatch() throws IOException
 {op.mismatch(leftHit,rightHit);
 }
}
