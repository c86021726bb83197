/*
 * Builds a modal dialog that shows each token of the affix string as a centred label, stacked in
 * one column above a right-aligned prompt label and a ten-column text field. Action events from
 * the field go to an InputHandler built on this dialog. The dialog's height grows with the label
 * count, and its separator and layout constants are passed through decodeString before use.
 */
package Sav.Processor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

class InputDialog extends Dialog
{
 int rowCount;
 String title;        
 String label;
 String value;
 TextField field=new TextField(10);

 InputDialog(String ttl,String affix,String lb)
 {  super(new Frame(),ttl,true);

 int p=TreeNode.guard;
      StringTokenizer tk=new StringTokenizer(affix,decodeString(""));
                  int affix_cnt=tk.countTokens();

     // At most 20 labels are shown, and later tokens are never read. Zero tokens gives GridLayout
     // zero rows, which it accepts because the column count is nonzero.
     if (affix_cnt>20) affix_cnt=20;

      setLayout(new BorderLayout());

          //set up affix matrix panel

 Panel lp=new Panel();
 lp.setLayout(new GridLayout(affix_cnt,1));

 for (int i=0;i<affix_cnt;i++)
   lp.add(new Label(tk.nextToken(),Label.CENTER));

 add(lp,decodeString(""));

          //set up input panel

 Panel ip=new Panel();

 ip.add(new Label(lb,Label.RIGHT));

 ip.add(field);

 add(ip,decodeString(""));

      //set the source of the action for the input field
      
 InputHandler ahandler= new InputHandler(this);

      field.addActionListener(ahandler);

             //set the bound to show it    

 int dialog_height=affix_cnt*30+60;

 // Height is 30 per label plus 60, centred in a 480-pixel span: 4 labels give a height of 180 at y
 // = (480-180)/2 = 150.
 setBounds(150,((480-dialog_height)/2),300,dialog_height);

    if (Operation.guard)
    {p++;
     TreeNode.guard=p;
    }

 }

   /**
    * XORs each character with one of five fixed keys, chosen by its position modulo 5, so applying
    * it twice restores the input.
    */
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
                   key=(char)(35);
                break;
                case 1:
                   key=(char)(44);
                break;
                case 2:
                   key=(char)(94);
                break;
                case 3:
                   key=(char)(127);
                break;
                default:
                   key=(char)(21);
                break;
            }
            array[i]^=key;
        }
        return new String(array);
    }

}
