package Sav.Processor;

import java.io.IOException;

/**
 * a has no header, so the merge walk finds none of b's children in it and copies them all.
 */
class ListPairMatchMismatch
extends ListPairMatchPair
{
 ListPairMatchMismatch(ListPairMatch operation,TreeNode a,TreeNode b)
 throws IOException
 {super(operation,a,b);
 }
}
