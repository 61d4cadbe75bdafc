package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The world map's view on a page (tag "map"): below the page's other elements, the map picture
 * scrolled to the view, the region of the selected node and the marker at the current node.
 * The view follows the selected node link ("t" + node code); while the view itself is selected,
 * the arrow keys scroll it and fire hands the selection back to the first link.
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
    if(r.x >parent.innerX)
      r.y +=r.lineHeight;
    left =parent.innerX;
    top =r.y;
    width =parent.innerWidth;
    height =(short)(parent.innerY +parent.innerHeight -r.y);
    WorldMap map =Resources.worldMap;
    LayoutNode selected =getRoot().selected;
    if(map !=null && selected !=null && selected.name !=null && selected.name.startsWith("t"))
    {
      for(int i =-1; ++i <map.nodes.size; )
      {
        Item node =(Item)map.nodes.get(i);
        if(selected.name.equals("t" +node.code))
        {
          map.scrollTo(node, false);
          for(int c =-1; ++c <map.tileCodes.length; )
            if(map.tileCodes[c] ==node.code)
              map.selectedIndex =c;
        }
      }
    }
    if(map !=null && height >0)
    {
      int clipX =g.getClipX(), clipY =g.getClipY(), clipW =g.getClipWidth(), clipH =g.getClipHeight();
      g.clipRect(left, top, width, height);
      g.setColor(0);
      g.fillRect(left, top, width, height);
      int x0 =left -map.offsetX;
      int y0 =top -map.offsetY;
      if(map.mapImage !=null)
        g.drawImage(map.mapImage, x0, y0, Graphics.TOP |Graphics.LEFT);
      // the cells of the selected node's region
      g.setColor(0xffff80);
      for(int y =-1; ++y <map.mapHeight; )
        for(int x =-1; ++x <map.mapWidth; )
          if(map.tileGrid[y][x] ==map.tileCodes[map.selectedIndex])
            g.drawRect(x0 +x *map.tileWidth, y0 +y *map.tileHeight, map.tileWidth -1, map.tileHeight -1);
      if(map.currentNode !=null)
      {
        map.marker.sprite.advance(0);
        map.marker.sprite.paint(g, x0 +map.currentNode.x, y0 +map.currentNode.y, null);
      }
      g.setClip(clipX, clipY, clipW, clipH);
    }
    r.y +=height;
    r.x =parent.innerX;
    r.lineHeight =0;
    return r;
  }

  public final boolean isFocusable()
  {
    return true;
  }

  public final boolean contains(int x, int y)
  {
    return x >left && y >top && x <left +width && y <top +height;
  }

  // Reads the keys itself: the page hands it every key as -1.
  public final void handleKey(int key)
  {
    WorldMap map =Resources.worldMap;
    if(MainCanvas.getKeyState(4) ==1)
    {
      ObjectList links =ElementGroup.collectFocusable(getRoot(), null);
      getRoot().selected =(LayoutNode)links.first();
      return;
    }
    int dx =(MainCanvas.getKeyState(3) >0 ? 8 : 0) -(MainCanvas.getKeyState(2) >0 ? 8 : 0);
    int dy =(MainCanvas.getKeyState(1) >0 ? 8 : 0) -(MainCanvas.getKeyState(0) >0 ? 8 : 0);
    map.offsetX =Math.max(0, Math.min(map.offsetX +dx, map.mapWidth *map.tileWidth -width));
    map.offsetY =Math.max(0, Math.min(map.offsetY +dy, map.mapHeight *map.tileHeight -height));
  }
}
