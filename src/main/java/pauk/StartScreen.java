/*
 * Shows the full-screen start image centred and moves to the main menu on any key press. If
 * loading "/start.png" fails, the exception is ignored and img stays unset.
 */
package pauk;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StartScreen extends FullCanvas
{
    Image img;
    MainMidlet midlet;
    public void keyPressed(int key)
    {
        Display.getDisplay(midlet).setCurrent(midlet.main);
    }
    
    public StartScreen(MainMidlet m)
    {
        midlet=m;
        try
        {
            img=Image.createImage("/start.png");
        }
        catch(Exception e){}
    }
    
    public void paint(Graphics g)
    {
        g.drawImage(img,getWidth()/2,getHeight()/2,  Graphics.HCENTER | Graphics.VCENTER);
    }
    
}
