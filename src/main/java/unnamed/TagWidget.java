package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A strip of tabs (tag "tag") owned by a page.
 */
public final class TagWidget extends LayoutNode
{
  private final Widget owner;

  public TagWidget(Widget owner)
  {
    this.owner =owner;
  }

  public final void loadAttributes(XmlReader reader)
  {
    LayoutNode.seekTag(reader, "tag");
  }

  public final Region paint(Graphics g, Region r)
  {
    return r;
  }

  public final void handleKey(int key)
  {
  }

  public final void hitTest(int x, int y)
  {
  }

  public final boolean accepts(String pageName)
  {
    return false;
  }
}
