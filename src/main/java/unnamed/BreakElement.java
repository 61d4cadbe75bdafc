package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BreakElement
                  extends LayoutNode
{
  public
  BreakElement(LayoutNode parent)
  {
    this.parent =parent;
  }

  /**
   * Moves the cursor to the next line on rendering surface
   */
  public final Region paint(Graphics g, Region r)
  {
    advance();
    // The next line starts at the parent's innerX, used as the left margin.
    r.x =parent.innerX;
    // Moves down by the tallest item on this row plus one pixel.
    r.y +=(short)(r.lineHeight +1);
    r.lineHeight =0;
    retreat();
    return r;
  }

  /**
   * Seek for BR tag
   */
  public final void loadAttributes(XmlReader source)
  {
    LayoutNode.seekTag(source, "br");
  }
}
