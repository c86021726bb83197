/*
 * Keeps, for one Java class, a cache of loaded and newly named PObjects and a registry file
 * reg.ipo in the class's directory. The registry holds an int header at offset 0 and, for each
 * object number n, a reference count at offset n*4; object files are named n.po. Numbers come from
 * oname, which reuses zero slots found when the registry was opened, and reg and unreg raise and
 * lower the counts as objects are saved and removed.
 */
package Sav.PO;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

class POClass {
  Hashtable<String, PObject> objectHash = new Hashtable<>();
  /**
   * Lookup uses the instance's equals and hashCode, both here and in the indexOf over
   * OName.objects.
   */
  Hashtable<Object, OName> onameHash = new Hashtable<>();
  POBase pob;
  PObject po;
  File dir;
  final static String PO_EXT = ".po";
  final static int PO_L = 3;
  final static String REGIPO = "reg.ipo";
  String name;
  Class cls;
  RandomAccessFile reg;
  long end;
  int scount;
  Stack<String> free;

  POClass (POBase pob, String name) throws Exception {
    this.pob = pob;
    this.name = name;
    objectHash = new Hashtable<>();
    onameHash = new Hashtable<>();
    free = new Stack<>();
    // The space-separated key becomes a nested path, e.g. "java util Vector" gives
    // po/java/util/Vector.
    String dirName = name.replace(' ', File.separatorChar);
    dir = new File(pob.dir, dirName);
    File regFile = new File(dir, REGIPO);
    if (regFile.exists())
      initreg(regFile);
    cls = Class.forName (name.replace(' ', '.'));
    po = new PObject (this);
  }

  void initreg(File regFile) throws Exception {
    reg = new RandomAccessFile (regFile, "rw");
    if (reg.length () == 0)
      reg.writeInt (scount);
    else {
      scount = reg.readInt();
      // end is the highest object slot in the file; zero slots are queued as free only when there
      // are more slots than the stored count.
      end = reg.length() / 4 - 1;
      if (end > scount) {
        for (long i = 1; i <= end; i++) {
          reg.seek(i * 4);
          if (reg.readInt() == 0) {
            String objectName = String.valueOf(i);
            free.push(objectName);
          }
        }
      }
    }
  }

  synchronized PObject pobject (String name) throws Exception {
    if (name == null)
      return pobject ();
    else if (this.name == null)
      return new PObject (this, name);
    PObject po = objectHash.get (name);
    if (po == null)
      objectHash.put (name, po = new PObject (this, name));
    return po;
  }

  PObject pobject () {
    return po;
  }
  
  synchronized PObject pobject (Object obj) throws Exception {
    OName on = onameHash.get (obj);
    if (on != null) {
      int pos = on.objects.indexOf (obj);
      if (pos >= 0)
        return pobject (on.names.elementAt (pos));
    }
    // An unseen instance gets a fresh number and a PObject marked changed, so its first save
    // writes the file.
    String name = oname();
    if (on == null)
      on = new OName ();
    on.objects.addElement (obj);
    on.names.addElement (name);
    onameHash.put (obj, on);
    PObject po = new PObject (this, name, obj);
    objectHash.put (name, po);
    return po;              
  }

  synchronized String oname() throws Exception {
    String name;
    if (!free.empty()) {
      // Free names are taken from the bottom of the stack, so the lowest zero slot found by
      // initreg is reused first; otherwise end grows, e.g. end 4 yields "5".
      name = free.firstElement();
      free.removeElementAt(0);
    } else
    {
      long num= ++end;
      name = String.valueOf((int)num);
    }
    return name;
  }

  synchronized void reg(String name) throws Exception {
    if (reg == null)
      filereg ();
    int objectnum = Integer.parseInt(name);
    int length = (int)(reg.length()/4);
    // A number past the file end pads the gap with zero counts and then writes 1; e.g. with 3 ints
    // in the file, name "5" writes zeros at slots 3 and 4 and 1 at slot 5.
    if (objectnum >= length) {
      reg.seek(length * 4);
      for (int i = length; i < objectnum; i++)
        reg.writeInt(0);
      scount ++;
      reg.writeInt(1);
    } else {
      reg.seek(objectnum * 4);
      int regCount = reg.readInt();
      if (regCount == 0)
        scount ++; 
      regCount ++;
      reg.seek(objectnum * 4);
      reg.writeInt(regCount);
    } 
  } 

  File poFile(String name) throws IOException {
    File file = new File (dir, name + PO_EXT);
    File base = dir.getCanonicalFile ();
    // Only names whose file resolves directly inside dir are accepted, so names containing
    // separators or ".." are rejected.
    if (!base.equals (file.getCanonicalFile ().getParentFile ()))
      throw new POException ("Invalid object name '"+name+"'");
    return file;
  }

  void filereg() throws Exception {
    dir.mkdirs();
    File regFile = new File (dir, REGIPO);
    reg = new RandomAccessFile(regFile, "rw");
    reg.writeInt(scount);
  } 

  synchronized boolean unreg (String name) throws Exception {
    if (reg == null)
      return false;
    int objectnum = Integer.parseInt (name);
    reg.seek (objectnum * 4);
    int regCount = reg.readInt ();
    if (regCount > 0) {
      regCount --;
      reg.seek (objectnum * 4);
      reg.writeInt (regCount);
      // True only when the count falls to zero, telling the caller the object file may be deleted.
      if (regCount == 0) {
        scount --;
        return true;
      }
    } 
    return false;             
  } 
  
  class OName {
    Vector<Object> objects = new Vector<>();
    Vector<String> names = new Vector<>();
  } 
}
