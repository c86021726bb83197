/*
 * Adds one to op.count for each concept that both nodes accept by the operation's start, end and
 * limit.
 */
package Sav.Processor;

import java.io.IOException;

class CountPairTask
extends Matcher
{
 CountOperation op;

 CountPairTask(CountOperation operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //count a concept both sides hold
 {if (left.bothAccept(right,op.start,op.end,op.limit)) op.count++;
  return true;
 }
}
