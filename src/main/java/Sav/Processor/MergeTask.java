package Sav.Processor;

import java.io.IOException;

/**
 * The walk of the two merge tasks. Unlike a match, every child of right counts: one that left lacks
 * is made empty in left and handed to mismatch, the others go to op.executePair. Keys go through findChild
 * and insertChildNode, so right's layout of the two key banks need not be left's.
 */
abstract class MergeTask
extends Matcher
{
 Operation op;

 MergeTask(Operation operation)
 {super(operation);
  op=operation;
 }

 void match() throws IOException
 {if (left.key==37 && left.readHeader()!=0)  //numbers are padded to one length, as insertPath pads them
  {int sol=left.countPrefix();
   int eol=right.countPrefix();
   if (sol<eol) left.compactChildren(eol-sol);
   else if (sol>eol) left=left.ensurePath(sol-eol);
  }
  frame=new ChildWalk(right,right,op.start);
  if (right.acceptsFlagged(op.start,op.end,op.limit)) take();

  while (frame.hasNext())
  {rightHit=frame.next();
   if (rightHit.readHeader()==0) continue;  //an empty source changes nothing

   leftHit=left.findChild(rightHit.key);
   if (leftHit==null)
   {leftHit=new TreeNode();
    left.insertChildNode(rightHit.key,leftHit);
    mismatch();
   }
   else op.executePair(leftHit,rightHit);
   SingleTask.prune(left,rightHit.key);  //a path that took no concept is not kept
  }
 }

 abstract void take() throws IOException;

 abstract void mismatch() throws IOException;
}
