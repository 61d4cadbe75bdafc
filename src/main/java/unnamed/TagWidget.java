package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A strip of tabs (tag "tag", attribute list="page|label:page|label") drawn in its page's title
 * band. Each tab shows one of the page's sub-pages (nested forms), the first when the page opens.
 * While the strip has the focus it takes every key: left and right switch tabs, down or fire hand
 * the focus to the tab's page, the right soft key closes the page.
 */
public final class TagWidget extends LayoutNode
{
  private final Widget owner;
  private String[] pages =new String[0];
  private String[] labels =new String[0];
  private int current;

  public TagWidget(Widget owner)
  {
    this.owner =owner;
  }

  public final void loadAttributes(XmlReader reader)
  {
    String list =reader.attribute("list");
    ObjectList items =new ObjectList();
    StringBuffer buffer =new StringBuffer(list ==null ? "" : list);
    String item;
    while((item =FormItem.readToken(buffer)).length() >0)
      items.add(item);
    pages =new String[items.size];
    labels =new String[items.size];
    for(int i =-1; ++i <items.size; )
    {
      item =(String)items.get(i);
      int bar =item.indexOf('|');
      pages[i] =bar <0 ? item : item.substring(0, bar);
      labels[i] =bar <0 ? item : item.substring(bar +1);
    }
    LayoutNode.seekTag(reader, "tag");
  }

  public final Region paint(Graphics g, Region r)
  {
    if(pages.length ==0)
      return r;
    int width =owner.width /pages.length;
    Widget top =owner.display ==null ? null : owner.display.topWidget();
    boolean focused =top !=null && top.root.selected ==this;
    for(int i =-1; ++i <pages.length; )
    {
      int x =owner.left +i *width;
      g.setColor(i ==current ? 0x6c8aa8 : 0x404848);
      g.fillRect(x +1, owner.top +1, width -2, Widget.TITLE_HEIGHT -2);
      if(i ==current && focused)
      {
        g.setColor(0xffff00);
        g.drawRect(x +1, owner.top +1, width -3, Widget.TITLE_HEIGHT -3);
      }
      TextPainter.drawOutlinedText(g, x +(width >>1), owner.top +(Widget.TITLE_HEIGHT -Region.FONT_HEIGHT >>1), labels[i], 0xffffff, 0, Graphics.TOP |Graphics.HCENTER);
    }
    return r;
  }

  public final void handleKey(int key)
  {
    if(key ==2 && current >0)
      show(current -1);
    else if(key ==3 && current <pages.length -1)
      show(current +1);
    else if(key ==1 || key ==4)
      owner.display.topWidget().root.selected =null;
    else if(key ==18)
    {
      // the tab's page first, then the page that holds the strip
      if(owner.display.topWidget() !=owner)
        owner.display.topWidget().close();
      owner.close();
    }
  }

  public final void hitTest(int x, int y)
  {
    if(pages.length >0 && y >owner.top && y <owner.top +Widget.TITLE_HEIGHT && x >owner.left && x <owner.left +owner.width)
      show((x -owner.left) *pages.length /owner.width);
  }

  public final boolean accepts(String pageName)
  {
    for(int i =-1; ++i <pages.length; )
      if(pages[i].equals(pageName))
        return true;
    return false;
  }

  // Swaps the tab page on top for tab i's, keeping the focus on the strip.
  final void show(int tab)
  {
    current =tab;
    Widget top =owner.display.topWidget();
    if(top !=owner && accepts(top.name))
      top.close();
    Widget page =owner.findChild(pages[tab]);
    if(page ==null)
      page =owner;
    else
      owner.display.show(page);
    page.root.selected =this;
  }
}
