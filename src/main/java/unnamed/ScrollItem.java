package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map view (tag "map") that takes the rest of the page.
 */
public final class ScrollItem extends LayoutNode
{
  public ScrollItem(LayoutNode parent)
  {
    this.parent =parent;
  }

  public final Region paint(Graphics g, Region r)
  {
    if(!visible)
      return r;
    minX =parent.offsetY;
    minY =r.y;
    maxX =parent.offsetX;
    maxY =(short)(parent.clipY +parent.clipX -r.y);
    r.y +=maxY;
    r.x =parent.offsetY;
    r.lineHeight =0;
    return r;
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
  }
}
