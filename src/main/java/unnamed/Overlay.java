package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's own frame at the top left of the field HUD.
 */
public final class Overlay
{
  public static void draw(Graphics g)
  {
  }
}
