import Sav.Z.Session;
import Sav.Z.Warning;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A host's part and no more: opens a Session on the base named on the command line, runs a
 * script file through it, and prints the report and each warning.
 */
public class RunScript
{
 public static void main(String[] args) throws Exception
  {
   if(args.length<2)
    {
     System.err.println("Usage: java RunScript <database> <script file>");
     System.exit(1);
    }
   Session session=new Session();
   session.modifyBase(args[0]);
   session.z(new String(Files.readAllBytes(Paths.get(args[1]))));
   System.out.print(session.report());
   Warning[] w=session.warnings();
   for(int i=0;i<w.length;i++) System.out.println(w[i]);
   session.close();
  }
}
