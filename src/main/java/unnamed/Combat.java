package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle scene state that GameObject reads while drawing units.
 */
public final class Combat
{
  public static int mode;
  public static int phase;
  // True while no tile map is under the scene, so units draw no tile tops.
  public static boolean skipTileMarks;

  /**
   * A hit number from the digit image; kind picks the digit row.
   */
  public static void drawNumber(Graphics g, Image img, int value, int x, int y, int kind, int style)
  {
    if(img !=null)
      DigitPainter.drawDigit(g, img, value, x, y, kind);
  }
}
