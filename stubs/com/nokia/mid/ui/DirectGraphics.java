/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. drawImage maps each
 * Nokia manipulation (flips plus counter-clockwise turns) onto the MIDP 2.0 transform that gives
 * the same picture and draws it with Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics
{
  private final Graphics graphics;

  DirectGraphics(Graphics g)
  {
    graphics =g;
  }

  public final void drawImage(Image img, int x, int y, int anchor, int manipulation)
  {
    int transform;
    switch(manipulation)
    {
      case 16384: transform =Sprite.TRANS_MIRROR_ROT180; break; // FLIP_VERTICAL
      case 8192:  transform =Sprite.TRANS_MIRROR; break;        // FLIP_HORIZONTAL
      case 180:   transform =Sprite.TRANS_ROT180; break;
      case 8462:  transform =Sprite.TRANS_MIRROR_ROT270; break; // FLIP_HORIZONTAL | ROTATE_270
      case 270:   transform =Sprite.TRANS_ROT90; break;
      case 90:    transform =Sprite.TRANS_ROT270; break;
      case 16654: transform =Sprite.TRANS_MIRROR_ROT90; break;  // FLIP_VERTICAL | ROTATE_270
      default:    transform =Sprite.TRANS_NONE; break;
    }
    if(anchor ==0)
      anchor =Graphics.TOP |Graphics.LEFT;
    graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
  }
}
