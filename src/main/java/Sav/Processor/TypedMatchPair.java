/*
 * A Matcher over two nodes that sets op.matched once any pair both accepts by op.type.
 */
package Sav.Processor;

import java.io.IOException;

class TypedMatchPair
extends Matcher
{
 TypedMatch op;

 TypedMatchPair(TypedMatch operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation);
  op=operation;
  left=a;
  right=b;
  match();
 }

 boolean begin() throws IOException  //one concept both sides accept by type is enough
 {if (left.bothAccept(right,op.start,op.type,op.limit)) op.matched=true;
  // Once op.matched is true, this and every later onPair return false instead of true.
  return !op.matched;
 }

 boolean onPair() throws IOException
 {super.onPair();
  return !op.matched;
 }
}
