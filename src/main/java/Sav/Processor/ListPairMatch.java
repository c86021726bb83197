/*
 * Merges the second tree into the first, then pairs their nodes. A pair helper is built when both
 * sides have content, and a mismatch helper when only the source does. collectInto writes a
 * terminator, then applies each Association's link at every type mark, or appends a fresh child
 * under key 59 on meeting a null mapping.
 */
package Sav.Processor;

import java.io.IOException;

class ListPairMatch
extends Operation
{
 DataList dl;
 NodeRelay relay;
 Hub hub;
 boolean changed;

 ListPairMatch(TreeNode a,TreeNode b,int fr,int t,DataList list)
 throws IOException
 {super(a,b,fr,64,t);
  hub=a.hub;
  dl=list;
  relay=new NodeRelay(this,list);
  // The constructor calls executePair directly rather than execute, keeping the same
  // merge-then-pair order.
  a.mergeWith(b);
  executePair(a,b);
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

  new ListPairMatchMismatch(this,a,b);
 }

 void executePair(TreeNode a,TreeNode b) throws IOException
 {if (b.readHeader()==0)  //an empty source changes nothing, and what earlier pairs changed stays
  {return;
  }

  if (a.readHeader()==0)
  {new ListPairMatchMismatch(this,a,b);
   return;
  }

   new ListPairMatchPair(this,a,b);
 }

 void collectInto(ChildWalk frame,TreeNode a) throws IOException
 {changed|=a.insertTerminator();

  Association mapping=(Association)dl.getFirst();

  while (dl.hasCurrent())
  {if (mapping==null) //append a new cell
   {Trace trace=dl.getTypes();
 
    while (trace!=null)
    {a.nodeAt(trace.mark);
     trace=trace.next;
    }

    TreeNode pt=new TreeNode();
    changed|=a.insertChildNode(59,pt);
    pt.insertTerminator();

    // Returning here ends the walk, so entries after a null mapping are never applied.
    return;
   }
 
   if (mapping.has())
   {Trace trace=dl.getTypes();

    while (trace!=null)
    {int et=trace.mark;

     changed |= a.addLinkAt(et,mapping.seeTrace,mapping.seeNode,mapping.category,mapping.sense,mapping.resolution);

     Memory.control(frame.baseline,a,((NodeRelay)frame.binding).nodes);

     trace=trace.next;
    }
   }

   mapping=(Association)dl.getNext();
  }    
 }
}
