/*
 * Runs an Operation over one tree or a pair of trees and filters a list of Association entries
 * against the nodes reached, keeping only the entries that no type mark satisfies. Zero-header
 * nodes are skipped before the single or pair helpers are built.
 */
package Sav.Processor;

import java.io.IOException;

class ListMatch
extends Operation
{
 DataList dl;
 NodeTracker tracker;
 boolean changed;

 ListMatch(TreeNode a,int fr,int t1,DataList list)
 throws IOException
 {super(a,fr,t1);
  dl=list;
  tracker=new NodeTracker(this,list);
  execute();
 }

 ListMatch(TreeNode a,TreeNode b,int fr,int t0,int t1,DataList list)
 throws IOException
 {super(a,b,fr,t0,t1);
     dl=list;
     tracker=new NodeTracker(this,list);
     execute();
 }

 void executeSingle(TreeNode a) throws IOException  //split a single match
 {if (a.readHeader()==0) return;
  new ListMatchSingle(this,a,dl);
 }

 void executePair(TreeNode a,TreeNode b) throws IOException  //split a pair match
 {if (a.readHeader()==0 || b.readHeader()==0) return;
  new ListMatchPair(this,a,b,dl);
 }

 DataList match(ChildWalk frame,TreeNode a,DataList list) throws IOException
 {
  DataList kept=new DataList();
  kept.commonType=61;

  Association mapping=(Association)list.getFirst();

  while (list.hasCurrent())
  {Trace typeHeader=list.getTypes();
   Trace trace=typeHeader;

   // Stops at the first mark that hits. With a null mapping, a hit is an edge at that mark;
   // otherwise it is a child at that mark that either has no link to test or already holds the
   // mapping's link.
   while (trace!=null)
   {int et=trace.mark;

    if (mapping==null)
    {if (a.hasEdge(et)) break;
    }
    else
    {TreeNode pt=a.nodeAt(et);
        if (pt!=null && (!mapping.has() || pt.hasLink
               (mapping.seeTrace,mapping.seeNode,mapping.category,
			   64,mapping.sense,mapping.resolution))) break;
    }

    trace=trace.next;
   }

   if (trace==null)  //no type matched: keep this entry
   {kept.add(typeHeader,mapping);

    for (trace=typeHeader;trace!=null;trace=trace.next)
    {int et=trace.mark;
     // Keeps commonType one below the smallest mark of any kept entry, capped at 61: marks 55 then
     // 40 take it from 61 to 54, then to 39.
     if (kept.commonType>=et) kept.commonType=et-1;
    }
   }

   Memory.control(frame.baseline,a,((NodeTracker)frame.binding).nodes);

   mapping=(Association)list.getNext();
  }

  return kept;
 }
}
