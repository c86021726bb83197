/*
 * Wraps one value handled through a POClass: the class itself, with no name or value; a stored
 * instance with a numeric name; or, with no POClass, a literal parsed from an argument string.
 * Calls arrive as strings: poarg turns "@po" marks into stored objects and other text into
 * literals, type and object supply the reflection signature and arguments, and results go back to
 * the Association. Results that are not strings, numbers or booleans are registered as new stored
 * objects. changed tracks whether save must serialize the value again.
 */
package Sav.PO;

import Sav.Processor.Association;
import Sav.Processor.Concept;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PObject {
  public static String MARK = "@po";
  POClass poc;
  String name;
  Object value;
  boolean changed;
  /**
   * Search state for seekMethod and seekMethod1, shared across their recursion, so it is only
   * meaningful during one synchronized invokeMethod call.
   */
  String seekName;
  Class[] argTypes, tryTypes;

  PObject(POClass poc) {
    this.poc = poc;
  }

  PObject(POClass poc, String name) throws Exception {    
    this(poc);
    this.name = name;
    File file = poc.poFile (name);
    FileInputStream isf = new FileInputStream (file);
    try {
      ObjectInputStream ois = new ObjectInputStream (isf);
      value = ois.readObject();
      ois.close();
    }
    finally {
      isf.close();
    }
  }

  PObject(POClass poc, String name, Object value) {
    this(poc);
    this.name = name;
    this.value = value;
    changed = true;
  }

  PObject(String name) {
    this.name = name;
    // Tries Integer, then Double, then quotes and booleans: "3" gives 3, "3.5" gives 3.5, "\"hi\""
    // gives "hi", "TRUE" gives true, and any other text stays as a String.
    try {
      value = new Integer (name);
    }
    catch (NumberFormatException nfe1) {
      try {
        value = new Double (name);
      }
      catch (NumberFormatException nfe2) {
        if (name.startsWith ("\""))
          name = name.substring (1, name.length ()-1);
        else if (name.equalsIgnoreCase ("true"))
          value = new Boolean (true);
        else if (name.equalsIgnoreCase ("false"))
          value = new Boolean (false);
        if (value == null)
          value = name;
      }
    }
  }

  Object object() { 
    if (value == null)
      return poc.cls;
    else
      return value;
  }

  Class type() { 
    // Literal numbers and booleans report primitive types so they match int, double and boolean
    // parameters; a class-level object reports Class itself.
    if (poc == null) {
      if (value instanceof Integer)
        return Integer.TYPE;
      else if (value instanceof Double)
        return Double.TYPE;
      else if (value instanceof Boolean)
        return Boolean.TYPE;
      else
        return value.getClass();
    } else if (value == null)
      return poc.cls.getClass();
    else
      return poc.cls;
  }

  public String toString () {
    if (poc.name == null)
      return poc.name;
    else if (name == null)
      return MARK+" "+poc.name;
    else
      return MARK+" "+poc.name+" #"+name;
  }

  public synchronized void save (boolean reg) throws Exception {
    if (name == null)
      return;
    // The registry count is raised on every save with reg true, even when the file is not
    // rewritten.
    if (reg)
      poc.reg (name);
    if (!changed)
      return;
    File file = poc.poFile (name);
    FileOutputStream fosf = new FileOutputStream(file);
    try {
      ObjectOutputStream oos = new ObjectOutputStream(fosf);
      oos.writeObject(value);
      oos.close();
    }
    finally {
      fosf.close();
    }
    changed = false;              
  } 

  public synchronized void remove() throws Exception {
    // The file is deleted only when the last reference is gone; changed is set so a later save
    // writes it again.
    if (!poc.unreg(name))
      return;
    File f = poc.poFile (name);
    f.delete ();
    changed = true;
  } 

  public synchronized void invokeField(String name, Association ass) throws Exception {
    test();
    // With a null value, as on the class-level object, only static fields can be read.
    Object res = poc.cls.getField(name).get(value);
    if (res != null)
      setResult(res, ass);           
  } 

  void test() throws Exception {
    if (poc.name == null)
      throw new POException ("Unrecognized '"+MARK+" "+name+"'");
  } 

  void setResult(Object res, Association ass) throws Exception, IOException {
    if (res instanceof String)
      ass.set((String)res);
    else if ((res instanceof Integer) || (res instanceof Double))
      ass.set(new Concept(res.toString(), true));
    else if (res instanceof Boolean)
      ass.set(res.toString());
    else {
      // Other objects are registered, or found if already known, and returned as their "@po" mark.
      String state = poc.pob.pobject(res).toString();
      ass.set(new Concept(state, ' '));
    }    
  }   

  void setStateResult(Object res, Association ass) throws Exception, IOException {
    if ((res instanceof Integer) || (res instanceof Double))
      ass.set(new Concept(res.toString(), true));
    else
      ass.set(res.toString());
  }

  public synchronized void invokeConstructor (String []psCons, Association ass) throws Exception {
    // On the class-level object this builds a new instance; on an instance it calls clone with the
    // given arguments instead.
    if (this == poc.po)
      invokeConstruct (psCons, ass);
    else   
      invokeMethod ("clone", psCons, ass);
  } 

  void invokeConstruct (String []psCons, Association ass) throws Exception {
    test();
    int nCons = psCons.length;
    /* get the arguments */
    PObject [] pos = new PObject [nCons];
    for (int i = 0; i < nCons; i++)
      pos [i] = poarg (psCons [i]);
    /* get types of the arguments */
    Class [] types = new Class [nCons];
    for (int i = 0; i < nCons; i++)
      types [i] = pos [i].type (); 
    // Constructor lookup needs an exact type match; unlike invokeMethod there is no superclass
    // search.
    Constructor con = poc.cls.getConstructor (types);
    /* get values of the arguments */
    Object [] objs = new Object [nCons];
    for (int i = 0; i < nCons; i++)
      objs [i] = pos [i].object (); 
    /* invoke the constructor */
    Object res = con.newInstance (objs);
    /* register result object */
    String state = poc.pob.pobject (res).toString();
    ass.set(new Concept(state, ' '));
  }      

  PObject poarg (String ps) throws Exception {
    if (ps.startsWith (MARK+" "))
      return poc.pob.pobject (ps);
    else
      return new PObject (ps);
  } 

  public synchronized void invokeMethod (String name, String []psMeth, Association ass) throws Exception {
    test();
    int nMeth = psMeth.length;
    /* get the arguments */
    PObject [] pos = new PObject [nMeth];
    for (int i = 0; i < nMeth; i++)
      pos [i] = poarg (psMeth [i]);
    /* get types of the arguments */
    Class [] types = new Class [nMeth];
    for (int i = 0; i < nMeth; i++)
      types [i] = pos [i].type(); 
    Method meth = seekMethod (name, types); 
    /* get values of the arguments */
    Object [] objs = new Object [nMeth];
    for (int i = 0; i < nMeth; i++)
      objs [i] = pos [i].object ();
    /* invoke the method */
    Object res = meth.invoke (value, objs);
    if (res != null)
      setResult (res, ass);
    /* mark as changed */
    changed = true; 
  }

  Method seekMethod (String name, Class[] types) throws Exception {
    /* try match exactly */
    Method meth = null;
    NoSuchMethodException e = null;
    try {
      meth = poc.cls.getMethod (name, types);
    } catch (NoSuchMethodException exc) {
      e = exc;
    }
    if (meth != null)
      return meth;
    int n = types.length;
    // With no arguments there are no supertypes to try, so the exact-match failure is rethrown.
    if (n == 0)
      throw e;
    /* else go through super-classes */
    seekName = name;
    argTypes = new Class[n];
    for (int i = 0; i < n; i++)
      argTypes [i] = types [i];
    tryTypes = new Class[n];
    /* recursively seek method */
    meth = seekMethod1 (0);
    if (meth != null)
      return meth;
    else
      throw e;
  }    

  /**
   * Walks the superclass chain of each argument type depth first, varying the last argument
   * fastest: for (ArrayList, String) it tries (ArrayList, String), (ArrayList, Object), then
   * (AbstractList, String) and so on. Interfaces are not tried, and primitive types have no
   * superclass, so they are tried only as they are.
   */
  Method seekMethod1 (int i) {
    Class c = argTypes [i];
    while (c != null) {
      tryTypes [i] = c;
      if (i == tryTypes.length - 1) {
        /* try to match at last parameter of types */
        try {
          // A failed lookup just moves on to the next superclass.
          return poc.cls.getMethod (seekName, tryTypes);
        } catch (Exception exc) {
        }
      } else {
        /* go to the next parameter of types */
        Method meth = seekMethod1 (i+1);
        if (meth != null)
          return meth;
      }
      c = c.getSuperclass ();
    }
    return null;
  }

  synchronized void state (Association ass) throws IOException {
    // If reflection is denied, these empty arrays leave the listing without fields or getters.
    Field [] fields = new Field [0];
    Method [] meths = new Method [0];
    try {
      fields = poc.cls.getFields ();
    } catch (SecurityException se) {
    }
    try {
      meths = poc.cls.getMethods ();
    } catch (SecurityException se) {
    }
    for (int i = 0; i < fields.length; i++) {
      String f = fields [i].getName ();
      Object value = null;
      try {
        // Instance fields fail on a null value and are skipped; only non-null values are written.
        value = fields [i].get (this.value);
      } catch (Exception ex) {
      }
      if (value != null) {
        // Each entry is opened with the property name and 57, filled with the value, then both
        // levels are closed.
        ass.con (f);              
        ass.con (57);
        try {
          setStateResult (value, ass);
        } catch (IOException ex) {
          // An IOException from writing a field value propagates; other failures are ignored.
          throw ex;
        } catch (Exception e) {
        }
        ass.uncon ();
        ass.uncon ();        
      }
    }
    Object [] args0 = new Object [0]; 
    for (int i = 0; i < meths.length; i++) {
      String me = meths [i].getName (); 
      if (me.startsWith ("get")) {
        String mf = me.substring (3);
        if (mf.length () == 0)
          continue;
        // The property name is the lowercased rest of the getter name, e.g. getMaxValue gives
        // "maxvalue"; getClass and a bare get are skipped.
        String mf1 = mf.toLowerCase ();
        if (mf1.equals ("class"))
          continue;
        if (meths [i].getParameterTypes ().length != 0)
          continue;
        Object value = null;
        try {
          value = meths [i].invoke (this.value, args0);
        } catch (Exception ex) {
        }
        if (value != null) {
          ass.con (mf1);              
          ass.con (57);
          try {
            setStateResult (value, ass);
          } catch (IOException ex) {
          } catch (Exception e) {
          }
          ass.uncon ();
          ass.uncon ();        
        }
      }
    }
  }      
}
