package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drop-down field; its options live in a separate Widget page named name + "_ddl".
 */
public final class DropDownElement
                      extends LayoutNode
{
  private String optionGroup    =null;
  private int itemCount;
  
  public
  DropDownElement(LayoutNode parent)
  {
    this.parent =parent;
  }
  
  public final Region paint(Graphics g, Region r)
  {
    if (!visible)
      return r;
    
    // An unset width falls back to 80.
    if(width ==Short.MIN_VALUE)
      width =80;
    
    // The field is never wider than the parent's innerWidth.
    if(width >parent.innerWidth)
      width =parent.innerWidth;
    
    // Wraps to a new row when the field would pass the parent's innerX + innerWidth.
    if (r.x +width >=parent.innerX +parent.innerWidth)
    {
      r.y += r.lineHeight;
      r.x  =parent.innerX;
    }
    
    left =r.x;
    top =r.y;
    
    if (r.isInView())
    {
      if(getRoot().selected ==this)
        g.setColor(255,255,255);
      else
        g.setColor(67,94,83);
        
      g.fillRect(r.x, r.y, width, Region.FONT_HEIGHT +1);
      
      // The clip is saved here and restored at the end, so later siblings draw unclipped.
      final int  clipX =g.getClipX();
      final int  clipY =g.getClipY();
      final int  clipW =g.getClipWidth();
      final int  clipH =g.getClipHeight();
      
      int   newClipY         =0;
      int   newClipHeight    =0;
      
      newClipY        =(r.y >=getRoot().innerY)
        ? r.y
        : getRoot().innerY;
      
      int dy =(r.y +Region.FONT_HEIGHT +1);
      Widget page =getRoot();
      int rootY =page.innerY +page.innerHeight;
      
      // The clip height is cut where the field would pass rootY, the sum of the page's innerY and
      // innerHeight.
      newClipHeight   =(dy <=rootY)
        ? (Region.FONT_HEIGHT +1)
            : (rootY - r.y);
      
      g.clipRect(r.x, newClipY, width, newClipHeight);
      
      g.setColor(0);
      g.drawString(summary, r.x +3, r.y + 1, Graphics.TOP | Graphics.LEFT);
      
      g.setColor(0);
      g.drawRect(r.x, r.y, width  -1, Region.FONT_HEIGHT);
      g.drawRect(r.x -1, r.y -1, width +1, Region.FONT_HEIGHT +2);
      
      TileMap.drawTransformedImage(
          g, 
          Resources.getImage(9), 
          width +r.x -16, 
        r.y +3,
        0,0,11,11, 
        0);
      
      // The row grows to fit the field's height.
      if(r.lineHeight <(Region.FONT_HEIGHT +1))
        r.lineHeight =(short)(Region.FONT_HEIGHT +1);
      
      g.setClip(clipX, clipY, clipW, clipH);
    }
    // height holds the row height, which contains uses as the field's hit height.
    height =r.lineHeight;
    // Next item starts after the field plus a 3-pixel gap.
    r.x  +=(short)(width +3);
    return r;
  }
  
  public final boolean isFocusable()
  {
    return true;
  }
  
  public final void handleKey(int keyCode)
  {
    Widget parent =getRoot();
    Widget child  =null;
    
    if (parent.display !=null)
    {
      if (keyCode ==4)
      {
        child =findPage().findInRoot(name +"_ddl");
        // Shows at most six rows. With a ROW_HEIGHT of 12 and 3 items, the height is 14*3+8 = 50.
        child.height =
          (short)((Region.FONT_HEIGHT + 2) *((itemCount <6)?itemCount:6) +8);
        int spaceBelow;
        spaceBelow =(MainCanvas.screenHeight -height -top);
        //too little room below: open the list above the field
        if (spaceBelow <(Region.FONT_HEIGHT + 2 +8))
        {
          // The list is clamped to the space above the field and placed so that it ends at the
          // field's top.
          if (child.height >top)
            child.height =top;
          findPage().placeChild(child);
          child.setBounds(left, top -child.height);
        }
        else
        {
          // The list is clamped to the space below the field.
          if (spaceBelow <child.height)
            child.height =(short)spaceBelow;
          findPage().placeChild(child);
        }
      }
    }
  }

  public final void loadAttributes(XmlReader xmlReader)
  {
    String value;
    if ((value =xmlReader.attribute("w")) !=null)
      width =Short.parseShort(value);
    readName(xmlReader);
    if ((value =xmlReader.attribute("num")) !=null)
      number =Integer.parseInt(value);
    buildItems(xmlReader.attribute("list"));
    optionGroup =xmlReader.attribute("ocg");
    LayoutNode.seekTag(xmlReader, "ddl");
  }

  public final void buildItems(String list)
  {
    // Requires a non-null list string, since StringBuffer rejects null.
    StringBuffer buffer =new StringBuffer(list);
    ObjectList items   =new ObjectList();
    String token      =null;
    
    while(true)
    {
      token =FormItem.readToken(buffer);
      // Reading stops at the first null or empty token.
      if (token ==null || token.length() <=0)
        break;
      items.add(token);
    }
    
    if(items.size ==0)
      return;
    
    itemCount =items.size;
    
    final int itemsLimit =(itemCount >6) ? 6 : itemCount;
    
    Widget box = findPage().findChild(name + "_ddl");
    
    // An existing option page is reused and emptied. Number -1 then makes the first item the
    // selection below.
    if (box == null)
      box =new Widget(findPage().display);
    else
    {
      box.childCount =0;
      number =-1;
    }
    
    box.root.selected             =null;
    box.height             =(short)(Region.FONT_HEIGHT + 2);
    
    box.height            *=itemsLimit; 
    box.height            +=8;
    
    GameContext table =new GameContext(box);
    
    box.name       =name + "_ddl";
    box.pluginId  ="ddl";
    box.borderType      =4;
    
    for(int i =-1; ++i <items.size; )
    {
      ElementGroup row  =new TableRow(table);
      ElementGroup cell =new CellElement(row);
      FormItem     opt  =new FormItem(cell);
      String item       =null;
      int bar       =-1;
      
      // An item "label|n" shows label and stores n as the option's number, e.g. "Red|3". A
      // non-numeric n throws.
      if((bar = (item = (String)items.get(i)).indexOf("|")) >=0)
      {
        opt.summary =item.substring(0, bar);
        opt.number     =Integer.parseInt(item.substring(bar +1));
      }
      else
      {
        opt.summary =item;
      }
      
      // In the command the separator becomes ':', e.g. g:ddl:page:field:Red:3.
      item =item.replace('|', ':');
      
      //set onclick
      opt.command =  "g:ddl:"
                    + findPage().name 
                    + ":"
                    + name
                    + ":"
                    + item;
      opt.onClickCommand ="back()";
       
      cell.addChild(opt);
      row.addChild(cell);
      table.addChild(row);
    }
    
    table.label ="l";
    box.addChild(table);
    
    // The page is added only if it is not already registered under this name.
    if (findPage().findChild(name +"_ddl") ==null)
      findPage().addPage(box);
    
    String value;
    int bar;
    if (number ==-1)
    { 
      // Without a stored number, the first item is shown, and its number defaults to 0.
      if((bar = (value = (String)items.get(0)).indexOf("|")) >=0)
      {
        summary =value.substring(0, bar);
        number     =Integer.parseInt(value.substring(bar +1));
      }
      else
      {
        summary =value;
        number =0;
      }
    }
    else
    {
      selectValue(number);
    }
  }
  
  public final void selectValue(int index)
  {
    Widget box;
    
    if ((box =findPage().findChild(name + "_ddl")) ==null)
      return;
    
    // Looks for the option whose number equals index. If none matches, summary and number stay
    // unchanged.
    ObjectList items =ElementGroup.collectFocusable(box, null);
    for(int i =-1; ++i <items.size; )
    {
      if (((LayoutNode)items.get(i)).number ==index)
      {
        summary =((FormItem)items.get(i)).summary;
        number     =index;
        return;
      }
    }
  }
  
  public final void onFire(int x, int y)
  {
    findPage().placeChild(findPage().findInRoot(name + "_ddl"));
  }
  
  //true when the point lies inside the field
  public final boolean contains(int x, int y)
  {
    // Bounds are strict, so presses on the field's edges miss.
    if (x >left && y >top 
      && x <left +width 
      && y <top +height)
    {
      return true;
    }
    return false;
  }
  
  private
  Widget findPage()
  {
    // Requires a Widget ancestor; the walk starts at this node.
    LayoutNode parent =this;
    while(!(parent instanceof Widget))
      parent =parent.parent; 
    return (Widget)parent;
  }
  
  public final void setNumber(int num)
  {
    this.number =num;
    
    // Also switches the page menu to this field's option group, if one was given.
    if (this.optionGroup !=null)
      findPage().getInterpreter().setOptionGroup(this.optionGroup);
  }
}
