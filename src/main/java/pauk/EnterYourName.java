/*
 * Asks the player for a name after a game and records it with the score. The form's title shows
 * the score and the text field takes the name. OK hands the pair to the shared RMSGameScores
 * store, then switches to the high-score list.
 */
package pauk;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class EnterYourName extends Form implements CommandListener
{
  RMSGameScores rmsgs;
  MainMidlet midlet;
   
  private TextField nameField;
  int score;
  public EnterYourName(MainMidlet m,int score)
  {
    super("Rezultat: "+score);
    this.score=score;
    midlet=m;
    try
    {
      // Holds at most 7 characters.
      nameField = new TextField("", "", 7, TextField.ANY);
      setCommandListener(this);
      addCommand(new Command("OK", Command.OK, 0));
      rmsgs = midlet.rmsgs;
      append("Unesi svoje ime");
      append(this.nameField);
    }
    catch(Exception e){ e.printStackTrace();}
  }
  
  public void commandAction(Command command, Displayable displayable)
  {
    
    if (command.getLabel() == "OK")
    {
      // An empty field is stored under the name " Pauk", with its leading space.
      if(nameField.getString().equals(""))
        rmsgs.add(score," Pauk");
      
      else  rmsgs.add(score, nameField.getString());
      midlet.showList();
    }
  }
}
