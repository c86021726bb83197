/*
 * Aligns two nodes, walks their children and hands each pair with matching keys to an Operation.
 * begin, onPair and finish are hooks a subclass may override. The operation's start bounds the
 * walk, and may be switched to 57 for one extra single step at the end.
 */
package Sav.Processor;

import java.io.IOException;

abstract class Matcher
{ChildWalk frame;
 TreeNode left,right;  
 private final Operation op;
 TreeNode leftHit,rightHit;

 Matcher(Operation operation)
 {op=operation;
 }

 /**
  * When flag bits differ, the side with the higher bit descends to its child at the other side's
  * pivot. A missing or empty child ends the match without calling finish.
  */
 void match() throws IOException
 {if (left.flagBit<right.flagBit)
  {right=right.childAt(left.pivot);
   if (right==null || right.readHeader()==0) return;
  }
  else if (left.flagBit>right.flagBit)
  {left=left.childAt(right.pivot);
   if (left==null || left.readHeader()==0) return;
  }

  if (left.key==37)
  {int sol=left.countPrefix();
   int eol=right.countPrefix();

   // Equalises prefix counts: 2 on the left and 5 on the right makes the right descend by 3.
   if (sol<eol)
   {right=right.descendFirst(eol-sol);
    if (right==null) return;
   }
   else if (sol>eol)
   {left=left.descendFirst(sol-eol);
    if (left==null) return;
   }
  }

  frame=new ChildWalk(left,right,op.start);

  if (!begin()) return;

  // Nodes from the walk are treated as hits on the side with fewer children and looked up by key
  // on the other side. The loop stops when onPair returns false.
  if (left.childCount<right.childCount)
  {while (frame.hasNext())
   {leftHit=frame.next();
    rightHit=right.childAt(leftHit.key);

    if (rightHit==null || onPair()) continue;

    break;
   }
  }
  else
  {while (frame.hasNext())
   {rightHit=frame.next();
    leftHit=left.childAt(rightHit.key);
    if (leftHit==null || onPair()) continue;

    break;
   }
  }

  finish();
 }

 boolean begin() throws IOException
 {return true;
 }

 boolean onPair() throws IOException
 {op.executePair(leftHit,rightHit);
  return true;
 }

 /**
  * Runs only when the end type's low six bits are 57; for example, op.end 121 qualifies.
  */
 void finish() throws IOException
 {if (right.extendsBeyond(op.start) && (op.end&0x3f)==57
         && left.hasPresentChild(57)
         && (op.start<57
                     || !right.hasPresentChild(57)))
  {leftHit=left.childAt(57);
   // op.start is switched to 57 only for this call and then restored.
   int fr=op.start;
   op.start=57;
   op.executeSingle(leftHit);
   op.start=fr;
  }
 }
}
