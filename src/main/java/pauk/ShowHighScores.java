/*
 * Draws the high-score table on a white canvas, with names on the left and scores right-aligned,
 * and returns to the main menu on OK. RMSGameScores.printScores fills its arrays once, in the
 * constructor, highest score first. The drawn rows are therefore a snapshot taken when the screen
 * is built.
 */
package pauk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ShowHighScores extends Canvas implements CommandListener
{
    RMSGameScores rmsgs;
  /**
   * Parallel arrays of four: n[i] is a name and s[i] its matching score as text.
   */
  String n[]=new String[4];
  String s[]=new String[4];  
  MainMidlet midlet;
  public ShowHighScores(MainMidlet m)
  {
      midlet=m;
        try
        {
          
          setCommandListener(this);
          addCommand(new Command("OK", Command.OK, 1));
          rmsgs=midlet.rmsgs;
          
          rmsgs.printScores(this);
        }
        catch(Exception e){ e.printStackTrace();}
  }
  
  public void commandAction(Command command, Displayable displayable)
  {
    
    if (command.getLabel() == "OK")
    {
      Display.getDisplay(midlet).setCurrent(midlet.main);
    }
  }
  
  public void paint(Graphics g)
  {
    // The title sits at the top, and the rows sit at fifths of the screen height. At a height of
    // 200 px the rows start at y 41, 81, 121 and 161.
    int tx=getWidth(),ty=getHeight();
      g.setColor(0xffffff);
      g.fillRect(0, 0, tx, ty);
      g.setColor(0);
      g.drawString("Top Lista", tx/2, 0, g.HCENTER | g.TOP);
      for(int i=0;i<4;i++)
      {
        g.drawString(n[i], 1, 1+ty*(i+1)/5, g.TOP | g.LEFT);
        g.drawString(s[i], tx-1, 1+ty*(i+1)/5, g.TOP | g.RIGHT);
      }
  }
}
