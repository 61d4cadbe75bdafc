package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import engine.Ancient;

/**
 * A text field (tag "i"). Fire or a second tap opens the phone's text entry; left deletes the
 * last character. type="pw" shows stars instead of the text.
 */
public final class InputItem extends LayoutNode implements CommandListener
{
  public String value ="";
  private boolean secret;
  private Displayable previous;
  private TextBox editor;

  public InputItem(LayoutNode parent)
  {
    this.parent =parent;
  }

  public final Region paint(Graphics g, Region r)
  {
    if(!visible)
      return r;
    if(maxX ==Short.MIN_VALUE)
      maxX =100;
    if(maxX >parent.offsetX)
      maxX =parent.offsetX;
    // Wraps to a new line when the field would pass the parent's right edge.
    if(r.x +maxX >parent.offsetY +parent.offsetX)
    {
      r.y +=r.lineHeight;
      r.x =parent.offsetY;
      r.lineHeight =0;
    }
    minX =r.x;
    minY =r.y;
    maxY =(short)(Region.FONT_HEIGHT +2);
    if(r.isInView())
    {
      g.setColor(getRoot().selected ==this ? 0xffffff : 0xd8d8d8);
      g.fillRect(minX, minY, maxX, maxY);
      g.setColor(0);
      g.drawRect(minX, minY, maxX -1, maxY -1);
      String shown =value;
      if(secret)
      {
        StringBuffer stars =new StringBuffer();
        for(int i =value.length(); --i >=0; )
          stars.append('*');
        shown =stars.toString();
      }
      g.drawString(shown, minX +3, minY +1, Graphics.TOP |Graphics.LEFT);
    }
    if(r.lineHeight <maxY)
      r.lineHeight =maxY;
    r.x +=(short)(maxX +3);
    return r;
  }

  public final void loadAttributes(XmlReader reader)
  {
    readName(reader);
    String attr;
    if((attr =reader.attribute("val")) !=null)
      value =attr;
    if((attr =reader.attribute("w")) !=null)
      maxX =Short.parseShort(attr);
    secret ="pw".equals(reader.attribute("type"));
    LayoutNode.seekTag(reader, "i");
  }

  public final boolean isFocusable()
  {
    return true;
  }

  public final boolean onPress(int x, int y)
  {
    return x >minX && y >minY && x <minX +maxX && y <minY +maxY;
  }

  public final void handleKey(int key)
  {
    if(key ==2 && value.length() >0)
      value =value.substring(0, value.length() -1);
    else if(key ==4)
      onDrag(-1, -1);
  }

  // Opens the phone's text entry; OK keeps the text, Back leaves the field as it was.
  public final void onDrag(int x, int y)
  {
    javax.microedition.lcdui.Display lcd =javax.microedition.lcdui.Display.getDisplay(Ancient.instance);
    previous =lcd.getCurrent();
    editor =new TextBox(name ==null ? "" : name, value, 64, secret ? TextField.PASSWORD : TextField.ANY);
    editor.addCommand(new Command("OK", Command.OK, 1));
    editor.addCommand(new Command("Back", Command.BACK, 2));
    editor.setCommandListener(this);
    lcd.setCurrent(editor);
  }

  public final void commandAction(Command command, Displayable source)
  {
    if(command.getCommandType() ==Command.OK)
      value =editor.getString();
    MainCanvas.clearKeys();
    javax.microedition.lcdui.Display.getDisplay(Ancient.instance).setCurrent(previous);
  }
}
