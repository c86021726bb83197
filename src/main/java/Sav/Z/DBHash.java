/*
 * Keeps the session's DataBase objects in a Hashtable keyed by absolute path, so opening the same
 * home and name twice reuses one object. The bulk methods apply save, store, regain, open or close
 * to every registered base, in the table's unspecified order.
 */
package Sav.Z;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class DBHash
{
 Session session;
 Hashtable bases;
 DBHash(Session session)
  {
   this.session=session;
   bases=new Hashtable();
  }
 /**
  * Registers the base under a fixed key, so each call replaces the base stored by the previous
  * call.
  */
 DataBase openNew()
  {
   DataBase dbase=new DataBase(session);
   bases.put("",dbase);
   return dbase;
  }
 void save() throws IOException
  {
   for(Enumeration en=bases.elements();en.hasMoreElements();)
    ((DataBase)en.nextElement()).save();
  }
 void store() throws IOException
  {
   for(Enumeration en=bases.elements();en.hasMoreElements();)
    ((DataBase)en.nextElement()).store();
  }
 void regain()
  {
   for(Enumeration en=bases.elements();en.hasMoreElements();)
    ((DataBase)en.nextElement()).regain();
  }
 void open() throws IOException
  {
   for(Enumeration en=bases.elements();en.hasMoreElements();)
    ((DataBase)en.nextElement()).open();
  }
 void close() throws IOException
  {
   for(Enumeration en=bases.elements();en.hasMoreElements();)
    ((DataBase)en.nextElement()).close();
  }
 /**
  * Bases marked external are left open.
  */
 void closeExecuted() throws IOException
  {
   for(Enumeration en=bases.elements();en.hasMoreElements();)
    {
     DataBase dbase=(DataBase)en.nextElement();
     if(!dbase.external) dbase.close();
    }
  }
 /**
  * A new base is built with flag false, and an existing one is reopened through openUse;
  * openModify does the same with true and openModify.
  */
 DataBase openUse(String home,String name) throws IOException
  {
   DataBase dbase;
   String path=DataBase.absolutePath(home,name);
   if((dbase=(DataBase)bases.get(path))==null)
    {
     dbase=new DataBase(session,home,name,false);
     bases.put(path,dbase);
    }
   else dbase.openUse();
   return dbase;
  }
 DataBase openModify(String home,String name) throws IOException
  {
   DataBase dbase;
   String path=DataBase.absolutePath(home,name);
   if((dbase=(DataBase)bases.get(path))==null)
    {
     dbase=new DataBase(session,home,name,true);
     bases.put(path,dbase);
    }
   else dbase.openModify();
   return dbase;
  }
 /**
  * Does nothing for an unregistered path. A closed base stays in the table, so a later open reuses
  * it.
  */
 void close(String home,String name) throws IOException
  {
   String path=DataBase.absolutePath(home,name);
   DataBase dbase=(DataBase)bases.get(path);
   if(dbase!=null) dbase.close();
  }
}
