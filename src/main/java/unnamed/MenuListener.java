package unnamed;

/**
 * The host functions page scripts call: back() closes the top page, trans2("id") asks the server
 * to travel to world-map node id, msg("text") shows a tip message.
 */
public final class MenuListener extends OptionSource
{
  private static final String[] NAMES ={"back", "trans2", "msg"};
  private final Widget page;

  public MenuListener(Widget page)
  {
    this.page =page;
  }

  public final String[] getNames()
  {
    return NAMES;
  }

  public final Token create(TextBuffer source, ObjectList args, int function)
  {
    switch(function)
    {
      case 0:
        page.close();
        break;
      case 1:
        // the scene changes as through a portal, until the node's map arrives
        Stream.sendCommand("trans2:" +((Token)args.get(0)).asString(), null);
        MainCanvas.pushState((byte)7, 0x70);
        break;
      case 2:
        TextPainter.addMessage(((Token)args.get(0)).asString(), 7);
        break;
    }
    return new IntToken(0);
  }
}
