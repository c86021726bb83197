package Sav.Processor;

import java.io.IOException;

class PairMatch
extends Operation
{

 boolean active;
 Hub hub;

 PairMatch(TreeNode a,TreeNode b,int fr,int ty,int t1) throws IOException      
 {super(a,b,fr,ty,t1);
  hub=a.hub;
  execute();
 }

 void execute() throws IOException
 {
  from.mergeWith(to);
  executePair(from,to); 
 }

 void executeSingle(TreeNode a) throws IOException
 {}

 void mismatch(TreeNode a,TreeNode b) throws IOException
 {if (b.readHeader()==0)  //an empty source changes nothing, and what earlier pairs changed stays
  {return;
  }

  new PairMatchMismatch(this,a,b);
 }

 void executePair(TreeNode a,TreeNode b) throws IOException
 {
  if (b.readHeader()==0)  //an empty source changes nothing, and what earlier pairs changed stays
  {return;
  }

  if (a.readHeader()==0)
  {new PairMatchMismatch(this,a,b);
   return;
  }

   new PairMatchPair(this,a,b);
 }
}
