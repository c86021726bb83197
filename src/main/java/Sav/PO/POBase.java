/*
 * Maps Java class names to per-class POClass handlers kept in a table, all storing under a "po"
 * subdirectory of the given path. It turns an object, a Class or an "@po" mark into a PObject
 * handle.
 */
package Sav.PO;

import Sav.Processor.Association;

import java.io.File;
import java.util.Hashtable;

public class POBase {
  Hashtable<String, POClass> classHash = new Hashtable<>();
  File dir;

  public POBase(String path) {
    dir = new File(path, "po");
  }

  public synchronized PObject pobject (Object obj) throws Exception {
    Class cls = obj instanceof Class ? (Class)obj : obj.getClass ();
    // Class names are keyed with dots replaced by spaces, so java.util.Vector becomes "java util
    // Vector".
    POClass poc = poclass (cls.getName ().replace ('.', ' '));
    if (cls == obj)
      return poc.pobject();
    else
      return poc.pobject (obj);
  }
  
  public synchronized PObject pobject (String nameMark) throws Exception {
    String mark = PObject.MARK+" ";
    if (!nameMark.startsWith (mark))
      throw new POException ("'"+nameMark+"' is not started with "+PObject.MARK);
    String name = nameMark.substring (mark.length ());
    String objectName = null;
    int len = name.length ();
    // For "@po java util Vector #3" the rest is "java util Vector #3"; pos steps back from '#' to
    // the space before it, giving objectName "3" and class "java util Vector". Without '#' the
    // whole rest is the class name and objectName stays null, which selects the class-level
    // object.
    int pos = name.lastIndexOf ('#');
    if (pos < 0)
      pos = len ;
    else {
      pos--;
      objectName = name.substring (pos + 2);
    }
    String clsName = name.substring(0, pos);
    return poclass (clsName).pobject (objectName);
  }
  
  synchronized POClass poclass (String clsName) throws Exception {
    POClass poc = classHash.get (clsName);
    if (poc == null)
      classHash.put (clsName, poc = new POClass (this, clsName));
    return poc;
  }
  
  public synchronized void state (String arg, Association ass) throws Exception {
    PObject po = pobject (arg);
    po.state (ass);
  }
}
