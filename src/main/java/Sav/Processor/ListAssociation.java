/*
 * Runs an Operation over one tree or a pair of trees, and through collectInto adds the links
 * described by a list of Association entries to the nodes reached. Nodes whose header reads zero
 * are skipped, and the others go to single or pair helpers that are given this operation.
 */
package Sav.Processor;

import java.io.IOException;

class ListAssociation
extends Operation
{
 DataList dl;
 NodeCollector nc;
 boolean changed;

 ListAssociation(TreeNode a,int fr,int t1,DataList list) throws IOException
 {super(a,fr,t1);
  dl=list;
  nc=new NodeCollector(this,list);
  execute();
 }

 ListAssociation(TreeNode a,TreeNode b,int fr,int t0,int t1,DataList list)
 throws IOException
 {super(a,b,fr,t0,t1);
     dl=list;
     nc=new NodeCollector(this,list);
     execute();
 }

 void executeSingle(TreeNode a) throws IOException  //split a single match
 {if (a.readHeader()==0) return;
  new ListAssociationSingle(this,a);
 }

 void executePair(TreeNode a,TreeNode b) throws IOException  //split a pair match
 {if (a.readHeader()==0 || b.readHeader()==0) return;
  new ListAssociationPair(this,a,b);
 }

 /**
  * Walks dl with its own cursor. For each entry whose mapping has a link, it adds that link under
  * every type mark in the entry's trace chain, ORs the results into changed, and calls
  * Memory.control after each addition. frame.binding must be a NodeCollector.
  */
 void collectInto(ChildWalk frame,TreeNode a) throws IOException
 {
  Association mapping=(Association)dl.getFirst();

  while (dl.hasCurrent())
  {
   if (mapping.has())
   {Trace trace=dl.getTypes();

    while (trace!=null)
    {int et=trace.mark;

     changed |= a.addLinkAt(et,mapping.seeTrace,mapping.seeNode,mapping.category,mapping.sense,mapping.resolution);

     Memory.control(frame.baseline,a,((NodeCollector)frame.binding).nodes);

     trace=trace.next;
    }
   }

   mapping=(Association)dl.getNext();
  }    
 }
}
