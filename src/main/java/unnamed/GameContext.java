package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A table (tag "tb"): rows of cells on lines of their own. label is the list spec: starting with
 * "l", the row holding the selection is framed, in the style given by its second ':' field.
 */
public final class GameContext extends ElementGroup
{
  public GameContext(LayoutNode parent)
  {
    this.parent =parent;
    label ="";
  }

  public final Region paint(Graphics g, Region r)
  {
    if(!visible)
      return r;
    advance();
    if(r.x >parent.innerX)
      r.y +=r.lineHeight;
    r.x =parent.innerX;
    r.lineHeight =0;
    // Without a width, or wider than its parent, the table fills the parent's content box.
    short tableWidth =width ==Short.MIN_VALUE || width >parent.innerWidth ? parent.innerWidth : width;
    innerX =left =r.x;
    innerY =top =r.y;
    innerWidth =tableWidth;
    for(int i =0; i <childCount; i++)
      r =getChild(i).paint(g, r);
    r.x =parent.innerX;
    r.lineHeight =0;
    retreat();
    return r;
  }

  public final void loadAttributes(XmlReader reader)
  {
    depth =reader.depth;
    readName(reader);
    String value;
    if((value =reader.attribute("w")) !=null)
      width =Short.parseShort(value);
    if((value =reader.attribute("h")) !=null)
      height =Short.parseShort(value);
    if((value =reader.attribute("l")) !=null)
      label =value;
    do
    {
      reader.next();
      String tag =reader.tagName;
      if(reader.eventType ==2)
      {
        parseChild(reader);
        reader.seekTo(3, tag);
      }
    }
    while(reader.eventType !=3 || !reader.tagName.equals("tb") || depth !=reader.depth);
  }
}
