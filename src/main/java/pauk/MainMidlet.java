/*
 * Runs the application. It builds the main menu, sound options, instructions and expiry notice,
 * and sends every command from these screens to one commandAction, which picks the next screen by
 * which screen sent the command. startApp shows the start screen only when the Month period check
 * passed; otherwise only the exit notice is shown. The score store is shared with the name-entry
 * and high-score screens, and checkScore decides after a game whether the score earns a table
 * entry. The options screen keeps the sound flag and the theme tone in step.
 */
package pauk;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet implements CommandListener
{
  private static MainMidlet instance;
  private GameCanvas gameCanvas = new GameCanvas(this);
  Month month=new Month();
  /**
   * Picking an item arrives as List.SELECT_COMMAND. The switch cases follow the order of the
   * appends in the constructor.
   */
  List main = new List("", List.IMPLICIT);
  /**
   * The marked choice takes effect only when the back command is pressed.
   */
  List opcije = new List("Zvuk", List.EXCLUSIVE);
  Form instrukcije = new Form("instrukcije");
  RMSGameScores rmsgs = new RMSGameScores();
  /**
   * Must stay below gameCanvas, because field initializers run in textual order and the tone bytes
   * come from gameCanvas.load.
   */
  Sound theme = new Sound(gameCanvas.load("/0.ott",
                                         79), Sound.FORMAT_TONE);
  Form obav = new Form("obavestenje");
  
  public MainMidlet()
  {
    instance = this;
    obav.append("Trajanje igre je isteklo.");
    obav.addCommand(new Command("izlaz",Command.EXIT,0));
    obav.setCommandListener(this);
    main.append("nova igra", null);
    main.append("tabela", null);
    main.append("opcije", null);
    main.append("instrukcije", null);
    main.append("izlaz", null);
    main.setCommandListener(this);
    instrukcije.append("Cilj igre je da otkrijes sliku."+
      " Osvajanjem dela ekrana otkriva se slika ispod."+
      " Kada skala u gornjem delu nivoa dostigne zutu granicu prelazis"+
      " na sledeci nivo. Zivot gubis ako neprijatelj presece liniju koju ti crtas"+
      " ili ako se sudaris sa tobom.");
    instrukcije.setCommandListener(this);
    instrukcije.addCommand(nazad);
    opcije.append("ukljucen", null);
    opcije.append("iskljucen", null);
    opcije.addCommand(new Command("nazad",Command.EXIT,0));
    opcije.setCommandListener(this);
    // The theme starts at launch, which is why sound starts out true.
    theme.play(0);
    
  }
   boolean sound = true;
  Command nazad = new Command("nazad", Command.EXIT, 0);

  public void startApp()
  {
    if(month.isOk)
      Display.getDisplay(this).setCurrent(ss);
    else
        Display.getDisplay(this).setCurrent(obav);
  }

  /**
   * ss is created during construction even though it is declared here, because every field
   * initializer runs before the constructor body, so startApp can use it.
   */
  StartScreen ss=new StartScreen(this);
  public void pauseApp()
  {
  }

   public void destroyApp(boolean unconditional)
   {
   }
   
   boolean nastavi=false;
 public void commandAction(Command c, Displayable displayable)
  {
    if(displayable==obav)
    {
      
      System.out.println("izlaz");
      quitApp();
      return;
    }
    if (displayable == main)
    {
      if (c == List.SELECT_COMMAND)
        switch (main.getSelectedIndex())
        {
            case 0:
                   gameCanvas.novaIgra();
                   if(nastavi)
                   {
                           main.delete(5);
                           nastavi=false;
                   }
                   Display.getDisplay(this).setCurrent(gameCanvas);
                   break;
            
            case 1:
                   Display.getDisplay(this).setCurrent(new ShowHighScores(this));
                   break;
            // The radio choice is reset from the sound flag each time, so a change that was marked
            // but never confirmed is not shown the next time.
            case 2:
                    if(sound==true)
                       opcije.setSelectedIndex(0,true);
                   else
                       opcije.setSelectedIndex(1,true);
                   Display.getDisplay(this).setCurrent(opcije);
                   break;
            case 3:
                   Display.getDisplay(this).setCurrent(instrukcije);
                   break;
                   
            case 4:
                   quitApp();
                   break;
            case 5:
                   
                   main.delete(5);
                   nastavi=false;
                   Display.getDisplay(this).setCurrent(gameCanvas);
        }
    }
    else if (displayable == instrukcije)
    {
        if (c == nazad)
          Display.getDisplay(this).setCurrent(main);
    }
    else if (displayable == opcije)
    {
        if (c.getCommandType() == Command.EXIT)
        {
          switch (opcije.getSelectedIndex())
          {
            // The tone is restarted or stopped only when the confirmed choice differs from the
            // current flag, so confirming the same choice leaves playback as it is.
            case 0:
               if(sound==false)
               {
                  sound=true;
                  theme.play(0);
               }
               break;
            case 1:  
               if(sound==true)
               {
                     sound=false;
                     theme.stop();
                  
               }
               break;
          }
          Display.getDisplay(this).setCurrent(main);
        }
    }
    
    
  }
 
  /**
   * Works through the stored instance, so it can be called without a reference to the MIDlet;
   * destroyApp runs before notifyDestroyed tells the platform the MIDlet has ended.
   */
  public static void quitApp()
  {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }

  /**
   * With four or more stored scores, a result below the lowest goes straight back to the menu;
   * otherwise the player enters a name. Example: stored scores 0, 0, 0, 0 give a low of 0, so a
   * result of 0 still gets a name entry, and add then evicts one of the zeros. A store that
   * reports no records always leads to name entry.
   */
  public void checkScore(int rez)
  {
      if(rmsgs.getNum()>=4 && rez<rmsgs.getLow())
         Display.getDisplay(this).setCurrent(main);
      else
         Display.getDisplay(this).setCurrent(new EnterYourName(this,rez));
  }
  
  public void  showList()
  {
      Display.getDisplay(this).setCurrent(new ShowHighScores(this));
  }
}
