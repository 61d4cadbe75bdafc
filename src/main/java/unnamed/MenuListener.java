package unnamed;

/**
 * The host functions page scripts call.
 */
public final class MenuListener extends OptionSource
{
  private static final String[] NAMES ={"back", "trans2"};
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
        Resources.display.execute("trans2:" +((Token)args.get(0)).asString());
        break;
    }
    return new IntToken(0);
  }
}
