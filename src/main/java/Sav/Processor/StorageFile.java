/*
 * Manages a page file through RandomAccessFile: a 32-byte header, then pages at offset (n <<
 * PN.shiftAddress) + 32. A sorted list of page marks after a sentinel head is filled by addMark
 * and loadChain, drawn on by allocate, and saved by commit as a chain of address pages. writePos
 * is the reserved first chain page and lastPage the next one. Temporary stores get numbered files
 * whose numbers are recycled through PN.tempAssHold under a lock on it.
 */
package Sav.Processor;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class StorageFile
{static int BLOCK_SIZE=8181;

 Connection connection;
 RandomAccessFile access; 

 File file;
 boolean temporary;
 int tempNum;
 boolean writable;
 int pageCount=0;
 Trace head,tail;
 Hub hub;
 int writePos=-1;
 int lastPage;
 boolean dirty;

 /**
  * A temporary store has no file until begin makes one, and setting connection here makes open
  * return at once.
  */
 StorageFile(Hub b)
 {
  hub=b;
  temporary=true;
  writable=true;
  connection=new Connection();
  connection.owner=this;
  head=new Trace();
  tail=head;
 }

 StorageFile(Hub b,String path,boolean write) throws IOException
 {
   hub=b;
   file=new File(path);
   writable=write; 

   // Permissions are checked only for an existing file; a missing one passes and is created later
   // by begin.
   if (file.exists())
   {
    if (write)
    {if (!file.canWrite()) throw new NonWritableFileException(path);
    }
    else
    {if (!file.canRead()) throw new NonReadableFileException(path);
    }  
   }

   open();
 }

 void open() throws IOException
 {
  if (connection!=null) return;
  Binder.open(this);
  head=new Trace();
  tail=head;

  // Counts whole pages after the header: 32 bytes plus three pages gives 3.
  if (file!=null && file.exists())
  {pageCount=(int)((file.length()-32)>>PN.shiftAddress);

   if (writable)
   {access= new RandomAccessFile(file,decodeString(""));
    // writePos 0 means no chain page is reserved, and it also makes begin return at once.
    if (pageCount<=1) writePos=0;
   }
   else access= new RandomAccessFile(file,"");

   byte []b=new byte[32];
   access.seek(0L);
   if (access.read(b)<32)
   {access.close();
    throw new EOFException("");
   }
   // The first 13 header bytes must equal the signature, and bytes 14 to 16, compared as a string,
   // must not be lower than the required version.
   String sign=new String(b,0,13);

   if (!sign.equals(decodeString("")))
   {access.close();
    throw new IncompatibleDataException();
   }

   if (new String(b,14,3).compareTo(decodeString(""))<0)
   {access.close();
    throw new OldVersionException(new String(b,0,17));
   }
  }
 }

 void setWritable(boolean write) throws IOException
 {if (writable!=write)
  {close();
   writable=write;

   if (file!=null && file.exists())
   {if (write)
    {if (!file.canWrite()) throw new NonWritableFileException(file.getPath());
    }
    else
    {if (!file.canRead()) throw new NonReadableFileException(file.getPath());
    }
   }
  }

  open(); 
 }

 void close() throws IOException
 {
  if (connection==null) return;

  // Page state is reset only if the file was opened. close does not commit, and it clears dirty,
  // so uncommitted marks are lost.
  if (access!=null)
  {access.close();
   access=null;
   writePos=-1;
   pageCount=0;
   lastPage=0;
   head=null;
   tail=head;
  }

  Binder.close(this);
  dirty=false;
 }

 boolean delete() throws IOException
 {close();

  // Only a deleted temporary file returns its number. With 1 to 5 issued, deleting 5 lowers the
  // counter to 4, while deleting 3 pushes 3 onto the hold list, which begin draws from first.
  if (file!=null && file.exists())
  {if (file.delete())
   {if (temporary)
 {synchronized (PN.tempAssHold)
  {if (tempNum==PN.tempAssNum)PN.tempAssNum--;
   else
   {Trace tr=new Trace(tempNum);
    tr.next=PN.tempAssHold.next;
    PN.tempAssHold.next=tr;
   }
  tempNum=0;
   }
 }

    return true;
   }
   return false;
  }

  // A store whose file does not exist counts as deleted.
  return true;
 }

 byte[] readPage(int numPage) throws IOException
 {if (access==null) return null;

   byte []data= new byte[PN.blockLength];

   if (numPage==0)
   {byte []signBuffer=new byte[3];
    access.seek(0L); //jump to origin

    if (access.read(signBuffer)<3)
    {throw new EOFException(decodeString("")+numPage);
    }

  if (signBuffer[0]!=83 || signBuffer[1]!=97
                                   || signBuffer[2]!=118)
    throw new IOException();
   }

   access.seek(((long)numPage<<PN.shiftAddress)+32);

   if (access.read(data)<PN.blockLength)
   {throw new EOFException(decodeString("")+numPage);
   }

   return data;
 }

 void addMark(int mark)   //insert page mark into the sorted list
 {Trace trace=head;
  // Keeps marks ascending after the sentinel, with equal marks going after existing ones: head,3,9
  // plus 5 gives head,3,5,9.
  while (trace.next!=null && trace.next.mark<=mark)
  {trace=trace.next;
  }

  Trace added=new Trace();

  // A mark below all others, or the first one added, is written into the old sentinel, which
  // becomes a real node behind a new empty head.
  if (trace==head)
  {trace.mark=mark;
   added.next=head;
   head=added;
   dirty=true;
   return;
  }

  if (trace.next==null)
  {added.mark=mark;
   trace.next=added;
   tail=added;
  }
  else
  {added.mark=mark;
   added.next=trace.next;
   trace.next=added;
  }

  dirty=true;
 }

 void begin() throws IOException  //get access to the output file
 {if (writePos>=0) return;

  if (file==null)
  {//ensure the temp file obtain a unuqiue filename

   // A recycled number is used before a new one. A leftover file with the chosen name is deleted,
   // and if that fails the loop tries another number.
   synchronized (PN.tempAssHold)
   {do
    {if (PN.tempAssHold.next!=null)
     {Trace tr=PN.tempAssHold.next;
      PN.tempAssHold.next=tr.next;
      tempNum=tr.mark;
     }
     else tempNum=++PN.tempAssNum;

     String ffolder=System.getProperty(decodeString(""));

   if (ffolder==null) ffolder=decodeString("");

     File ff=new File(ffolder);
     ff.mkdirs();
     file=new File(ff,(tempNum+decodeString("")));
    }
    while (file.exists() && !file.delete());
   }
  }

  if (access==null)
  {if (!file.exists())
   {//ensure all intermediate dirs exist

    char sia=File.separatorChar;
    int siap=-1;
    String fpath=file.getPath();  //backward slashes separate path on win,typically
    if (sia=='/')
    {//for UNIX and Macintosh

     siap=fpath.lastIndexOf('\\');

      if (siap>=0)
      {fpath=fpath.replace('\\',sia);
       file=new File(fpath);
      }
    }
    else
    {//win platform
     //convert forward slashes to backslashes if applicable

        siap=fpath.lastIndexOf('/');
      if (siap>=0)
      {fpath=fpath.replace('/',sia);
       file=new File(fpath);
      }
    }

    String pp=file.getParent();
    if (pp!=null)
    {File udir=new File(pp);
     udir.mkdirs();     //get the parent dir ready
    }
   }

   access=new RandomAccessFile(file,decodeString(""));  //get access to the file

   //set some file-sysn data in output file
   if (file.length()==0)
   {String sign=decodeString("");
    // A new file gets the signature at offset 0 and PN.RN as an int at offset 28, both inside the
    // 32-byte header.
    access.writeBytes(sign);
    access.seek(28L);
    access.writeInt(PN.RN);
   }
  }

  loadNext(); //load the address chain of the last page, if any
 }

 void loadNext() throws IOException
 {

  writePos=0;
  if (pageCount<=1) return;
  int mark=pageCount-1;
  loadChain(mark);
 }

 void loadChain(int mark) throws IOException //load address chain
 {
  access.seek(((long)mark<<PN.shiftAddress)+32);
  byte []buf=new byte[PN.blockLength];

  if (access.read(buf)<PN.blockLength)
    throw new EOFException(decodeString("")+mark);

  IntHolder ih=new IntHolder(0);
  PN.readSize(buf,0,ih);
  // A chain page holds a size at offset 0, that many bytes of addresses from offset 2, then the
  // next chain page. Addresses are appended at tail only when the byte after the list is nonzero.
  int len=2+ih.value;

  if (len<PN.blockLength && buf[len]!=0)
  {int i=2;
   IntHolder addr=new IntHolder(0);

   while (i<len)
   {i=PN.readAddress(buf,i,addr);

    tail.next=new Trace(addr.value);
    tail=tail.next;
   }

   i=PN.readAddress(buf,i,addr);
   lastPage=addr.value;
   PN.readAddress(buf,i,addr);
  }
 }

 void commit() throws IOException
 {if (!dirty) return;

   // Without a reserved page, the chain goes to a new page at the end of the file.
   if (writePos==0) writePos=pageCount++;
  
   writeChain();
   dirty=false;
 }

 void writeChain() throws IOException
 {
  Trace saveHead=head;
  writePage(writePos);

  if (head.next==null)
  {head=saveHead;
   return;
  }

  // Marks that overflow the writePos page are stored in pages taken from the list itself, each one
  // the mark the previous page links to. The list is then cut after the last mark stored in the
  // writePos page, and lastPage names the first overflow page.
  Trace nh=head;
  int firstMark=head.next.mark;

  while (head.next!=null)
  {head=head.next;
   writePage(head.mark);
  }

  lastPage=firstMark;

  head=saveHead;
  nh.next=null;
 }

 void writePage(int ref) throws IOException
 {byte []buf=new byte[PN.blockLength];
  int i=2;

  // Each stored address consumes a mark by advancing head.
  while (i<BLOCK_SIZE)
  {if (head.next!=null) head=head.next;
   else break;
   
   i=PN.writeAddress(head.mark,buf,i);
  }

  //write the block size from 2 to body length
  PN.writeSize(i-2,buf,0);  

  // Links to the page holding the rest of the list, or to lastPage when all marks fit.
  if (head.next!=null)
  {i=PN.writeAddress(head.next.mark,buf,i);
  }
  else i=PN.writeAddress(lastPage,buf,i);
 buf[i++]=(byte)0xd1;
 buf[i++]=(byte)0xe0;
 buf[i++]=(byte)0xe2;

  access.seek(((long)ref<<PN.shiftAddress)+32);
  access.write(buf);
 }

 int allocate() throws IOException
 {int ref;

  // Sources in order: the smallest listed mark, then a new page when none is reserved, then the
  // reserved page once no chain follows, then the next chain page itself after its addresses are
  // loaded.
  if (head.next!=null)
  {
   ref=head.next.mark;
   head=head.next;
   dirty=true;
  }
  else
  {
   dirty=false;
   if (writePos==0) ref=pageCount++; //new page
   else
   {if (lastPage==0)  //no further chain: hand out the reserved page
     {ref=writePos;
    writePos=0;
   }
   else  loadChain(ref=lastPage);   //load next address chain
   }
  } 

 return ref;
 }

 void writePage(byte[] buf,int ref) throws IOException
 {access.seek(((long)ref<<PN.shiftAddress)+32);
  access.write(buf);
 }

 File getFile()
 {return temporary?null:file;
 }

 String getPath()
 {return temporary?"":file.getPath();
 }

 String getAbsolutePath()
 {return temporary?"":file.getAbsolutePath();
 }

    private static String decodeString(String param)
    {
        char []  array= param.toCharArray();
        char key = 0;
        int endpos= array.length;
        int mode=0;
        for(int i=0;i<endpos;i++)
        {
            mode=i%5;
            switch(mode)
            {
                case 0:
                   key=(char)(80);
                break;
                case 1:
                   key=(char)(56);
                break;
                case 2:
                   key=(char)(4);
                break;
                case 3:
                   key=(char)(25);
                break;
                default:
                   key=(char)(20);
                break;
            }
            array[i]^=key;
        }
        return new String(array);
    }
}
