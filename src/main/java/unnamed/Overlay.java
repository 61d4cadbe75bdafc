package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's own frame at the top left of the field HUD: portrait, HP and MP bars, name. The
 * party list (Bits) starts below it.
 */
public final class Overlay
{
  public static void draw(Graphics g)
  {
    Player p =Resources.player;
    if(p ==null)
      return;
    TileMap.drawTransformedImage(g, Resources.getImage(13), 3, 3, 38, 0, 19, 18, 0);
    for(int bar =0; bar <2; bar++)
    {
      TileMap.drawTransformedImage(g, Resources.getImage(0), 24, 6 +bar *7, 62, 12, 24, 5, 0);
      g.setColor(bar ==0 ? 0xc92d34 : 0x2785ef);
      g.fillRect(24, 7 +bar *7, PacketBuffer.byteAt(p.stats, 2 +bar), 3);
    }
    TextPainter.drawOutlinedText(g, 52, 4, p.text, 0xffffff, 0, Graphics.TOP |Graphics.LEFT);
  }
}
