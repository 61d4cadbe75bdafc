/*
 * A page text field: paint lays it out inline, wrapping when needed, and draws the box, white when
 * selected and grey otherwise, with the value or as many stars. loadAttributes takes the starting
 * text, width and password flag from the tag. onFire saves the current screen in previous and puts
 * up a TextBox; commandAction reads that box and puts previous back, so the two always run in that
 * order.
 */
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
    // With no "w" attribute the field is 100 px wide; it is then clamped to the parent's content
    // width, so w=300 inside a 200 px parent paints 200 px wide.
    if(width ==Short.MIN_VALUE)
      width =100;
    if(width >parent.innerWidth)
      width =parent.innerWidth;
    // Wraps to a new line when the field would pass the parent's right edge.
    if(r.x +width >parent.innerX +parent.innerWidth)
    {
      r.y +=r.lineHeight;
      r.x =parent.innerX;
      r.lineHeight =0;
    }
    left =r.x;
    top =r.y;
    // One font line plus one pixel of border above and below.
    height =(short)(Region.FONT_HEIGHT +2);
    if(r.isInView())
    {
      g.setColor(getRoot().selected ==this ? 0xffffff : 0xd8d8d8);
      g.fillRect(left, top, width, height);
      g.setColor(0);
      g.drawRect(left, top, width -1, height -1);
      String shown =value;
      if(secret)
      {
        StringBuffer stars =new StringBuffer();
        for(int i =value.length(); --i >=0; )
          stars.append('*');
        shown =stars.toString();
      }
      g.drawString(shown, left +3, top +1, Graphics.TOP |Graphics.LEFT);
    }
    // The line grows to the tallest field on it; the pen then moves past the box plus a 3 px gap.
    if(r.lineHeight <height)
      r.lineHeight =height;
    r.x +=(short)(width +3);
    return r;
  }

  public final void loadAttributes(XmlReader reader)
  {
    readName(reader);
    String attr;
    if((attr =reader.attribute("val")) !=null)
      value =attr;
    if((attr =reader.attribute("w")) !=null)
      width =Short.parseShort(attr);
    secret ="pw".equals(reader.attribute("type"));
    LayoutNode.seekTag(reader, "i");
  }

  public final boolean isFocusable()
  {
    return true;
  }

  public final boolean contains(int x, int y)
  {
    // Strict comparisons, so a tap on the border itself misses the field.
    return x >left && y >top && x <left +width && y <top +height;
  }

  public final void handleKey(int key)
  {
    // Key 2 on an empty value does nothing.
    if(key ==2 && value.length() >0)
      value =value.substring(0, value.length() -1);
    else if(key ==4)
      onFire(-1, -1);
  }

  // Opens the phone's text entry; OK keeps the text, Back leaves the field as it was.
  public final void onFire(int x, int y)
  {
    javax.microedition.lcdui.Display lcd =javax.microedition.lcdui.Display.getDisplay(Ancient.instance);
    previous =lcd.getCurrent();
    // The entry is limited to 64 characters, and password mode hides the text while typing.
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
    // Key state is cleared before the page screen comes back.
    MainCanvas.clearKeys();
    javax.microedition.lcdui.Display.getDisplay(Ancient.instance).setCurrent(previous);
  }
}
