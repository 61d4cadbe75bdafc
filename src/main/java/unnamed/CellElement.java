package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A table cell (tag "td"). Its row has set its box before it paints.
 */
public final class CellElement extends ElementGroup
{
  // 0 shares the row's free width, 1 takes size percent of it, 2 takes size pixels.
  public int sizeMode;
  public int size;

  public CellElement(LayoutNode parent)
  {
    this.parent =parent;
  }

  public final Region paint(Graphics g, Region r)
  {
    if(!visible)
      return r;
    advance();
    for(int i =0; i <childCount; i++)
      r =getChild(i).paint(g, r);
    retreat();
    return r;
  }

  public final void loadAttributes(XmlReader reader)
  {
    depth =reader.depth;
    readName(reader);
    String value;
    if((value =reader.attribute("w")) !=null)
    {
      value =value.trim();
      sizeMode =value.endsWith("%") ? 1 : 2;
      size =Integer.parseInt(sizeMode ==1 ? value.substring(0, value.length() -1) : value);
    }
    do
    {
      reader.next();
      String tag =reader.tagName;
      parseText(reader);
      if(reader.eventType ==2)
      {
        parseChild(reader);
        reader.seekTo(3, tag);
      }
    }
    while(reader.eventType !=3 || !reader.tagName.equals("td") || depth !=reader.depth);
  }
}
