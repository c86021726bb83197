package Sav.X;

public class X
{
 /**
  * The first number of a document when no numbered element exists yet.
  */
 public static final int STEP=1;
 public static boolean debug;
 /**
  * Null or blank input gives no root.
  */
 public static String testRoot(String root)
  {
   if(root==null || root.trim().length()==0) return null;
   return root;
  }
}
