package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The stack of markup pages (not lcdui's Display). Pages are drawn and driven in MainCanvas state
 * 12, which is pushed with the first page and popped with the last; flag 0x40 keeps it above the
 * field or battle underneath.
 */
public final class Display
{
  // Milliseconds, refreshed every tick; selection and animation timers compare against it.
  public static long currentTime;
  private static MIDlet midlet;
  // Key index pressed in the current tick, read by digitKey.
  private static int keyIndex =-1;
  private static String strings;
  private static final int ACCOUNT_RECORD =1;
  private final ObjectList pages =new ObjectList();

  public Display(MIDlet owner)
  {
    midlet =owner;
  }

  public final void show(Widget page)
  {
    int at =pages.indexOf(page);
    if(at >=0)
      pages.remove(at);
    pages.add(page);
    if(!MainCanvas.hasState((byte)12))
      MainCanvas.pushState((byte)12, 0x40);
  }

  public final void closeTop()
  {
    if(pages.size ==0)
      return;
    pages.remove(pages.size -1);
    if(pages.size ==0 && MainCanvas.peekState() ==12)
      MainCanvas.popState();
  }

  public final Widget topWidget()
  {
    return pages.size ==0 ? null : (Widget)pages.last();
  }

  /**
   * Parses a page sent as markup and shows it. A page that fails to parse is reported and
   * dropped.
   */
  public final void setMarkup(String markup)
  {
    try
    {
      Widget page =new Widget(this);
      XmlReader reader =new XmlReader();
      reader.setInput(new ByteArrayInputStream(markup.getBytes("UTF-8")), "UTF-8");
      reader.seekTo(2, "form");
      page.loadAttributes(reader);
      LayoutNode account =page.findByName("account");
      if(account instanceof InputItem && ((InputItem)account).value.length() ==0)
        ((InputItem)account).value =savedAccount();
      show(page);
      // a page with a tab strip opens on its first tab
      if(page.tag !=null)
        page.tag.show(0);
    }
    catch(Exception e)
    {
      reportError(e.toString());
    }
  }

  /**
   * Keeps the account of the last successful login in the record store.
   */
  public static void saveAccount(String account)
  {
    PacketBuffer record =new PacketBuffer(3 +2 *account.length());
    record.putByte(ACCOUNT_RECORD);
    record.putString(account);
    SaveData.saveBuffer("login", record);
  }

  private static String savedAccount()
  {
    PacketBuffer record =new PacketBuffer(256);
    return SaveData.loadInto("login", ACCOUNT_RECORD, record) ? record.getString() : "";
  }

  public final void paint(Graphics g)
  {
    for(int i =-1; ++i <pages.size; )
      ((Widget)pages.get(i)).paint(g);
  }

  /**
   * Feeds this tick's key and pointer events to the top page.
   */
  public final void update()
  {
    currentTime =System.currentTimeMillis();
    Widget top =topWidget();
    if(top ==null)
      return;
    keyIndex =MainCanvas.lastPressedIndex();
    if(keyIndex >=0)
      top.handleKey(keyIndex);
    int pointer =MainCanvas.getPointerState();
    if(pointer ==1)
      top.handlePointer(MainCanvas.getPointerX(), MainCanvas.getPointerY());
    else if(pointer ==3)
      top.handleDrag(MainCanvas.getPointerY());
    keyIndex =-1;
  }

  /**
   * Runs a page command. "g:ddl:page:field:label[:n]" sets a drop-down field here; every other
   * command goes to the server with the values of the top page's input fields.
   */
  public final void execute(String command)
  {
    if(command.startsWith("g:ddl:"))
    {
      // The field's page is the nearest one below the list holding a drop-down of that name.
      for(int i =pages.size; --i >=0; )
      {
        LayoutNode field =((Widget)pages.get(i)).findByName(fieldAt(command, 3));
        if(field instanceof DropDownElement)
        {
          String number =fieldAt(command, 5);
          field.summary =fieldAt(command, 4);
          ((DropDownElement)field).setNumber(number !=null ? Integer.parseInt(number) : 0);
          break;
        }
      }
      return;
    }
    Stream.sendCommand(command, topWidget());
  }

  /**
   * Template or string by key from the strings resource, whose lines read "key=value"; null when
   * the key is missing.
   */
  public static String localize(String key)
  {
    if(strings ==null)
    {
      strings ="\n";
      try
      {
        InputStream in =Display.class.getResourceAsStream("/strings.txt");
        ByteArrayOutputStream out =new ByteArrayOutputStream();
        int b;
        while((b =in.read()) >=0)
          out.write(b);
        in.close();
        strings +=new String(out.toByteArray(), "UTF-8") +"\n";
      }
      catch(Exception e)
      {
      }
    }
    int at =strings.indexOf('\n' +key +'=');
    if(at <0)
      return null;
    at +=key.length() +2;
    return strings.substring(at, strings.indexOf('\n', at));
  }

  public static String replaceTag(String source, String tag, String value)
  {
    int at =source.indexOf(tag);
    if(at <0)
      return source;
    return source.substring(0, at) +value +source.substring(at +tag.length());
  }

  /**
   * Field i of a ':'-separated string, or null past the last field.
   */
  public static String fieldAt(String s, int i)
  {
    int start =0;
    while(i-- >0)
    {
      start =s.indexOf(':', start) +1;
      if(start ==0)
        return null;
    }
    int end =s.indexOf(':', start);
    return end <0 ? s.substring(start) : s.substring(start, end);
  }

  public static void requestRepaint()
  {
    Object current =javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent();
    if(current instanceof MainCanvas)
      ((MainCanvas)current).repaintNow();
  }

  public static void reportError(String message)
  {
    TextPainter.addMessage(message, 7);
  }

  /**
   * The digit the current key stands for: 1-9 for '1'-'9', 10 for '0', 15 for '#', 16 for '*',
   * otherwise -1.
   */
  public static int digitKey()
  {
    if(keyIndex >=5 && keyIndex <=14)
      return keyIndex -4;
    if(keyIndex ==15 || keyIndex ==16)
      return keyIndex;
    return -1;
  }
}
