/*
 * Runs a two-tree Operation whose single step records in matched whether the node reached has
 * content. A type whose low six bits are 57, such as 121, sets baseLimit to t2 and limit to 1
 * before execution.
 */
package Sav.Processor;

import java.io.IOException;

class TypedMatch
extends Operation
{
 int type;
 boolean matched;

 TypedMatch(TreeNode a,TreeNode b,int fr,int t0,int t1,int t2)
 throws IOException
 {
  super(a,b,fr,t1,t2);
  type=t0;

  if ((t0&0x3f)==57)
  {baseLimit=t2;
   limit=1;
  }

  execute();
 }

 void executeSingle(TreeNode a) throws IOException  //split a match
 {if (a.readHeader()==0) {matched=false;return;}
  matched=true;
 }

 void executePair(TreeNode a,TreeNode b) throws IOException  //split a pair match
 {if (a.readHeader()==0 || b.readHeader()==0) return;

  new TypedMatchPair(this,a,b);
 }
}
