package unnamed;

/**
 * Runs page scripts.
 */
public final class TextBuffer
{
  private String program;
  private OptionSource listener;
  private String optionGroup;

  public final void setText(String text)
  {
    program =text;
  }

  public final void setListener(OptionSource source)
  {
    listener =source;
  }

  public final void setOptionGroup(String group)
  {
    optionGroup =group;
  }

  public final void run(String snippet)
  {
  }
}
