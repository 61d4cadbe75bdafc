package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Numbers and small marks drawn from glyph images, and the game's random numbers. Digit images
 * hold rows of 6x8 cells, one row per style: 0-9, '-', '/', '*', '#'. Image 2 holds 13x12
 * symbols.
 */
public final class DigitPainter
{
  private static final Random random =new Random();

  public static void drawDigit(Graphics g, Image img, int value, int x, int y, int style)
  {
    String digits =Integer.toString(value);
    for(int i =-1; ++i <digits.length(); )
    {
      char c =digits.charAt(i);
      drawGlyph(g, img, c =='-' ? 10 : c -'0', x +i *6, y, style);
    }
  }

  private static void drawGlyph(Graphics g, Image img, int glyph, int x, int y, int style)
  {
    TileMap.drawTransformedImage(g, img, x, y, glyph *6, style *8, 6, 8, 0);
  }

  // Glyph index of image 3's first row, e.g. a party member's class.
  public static void drawValue(Graphics g, int x, int y, int glyph)
  {
    drawGlyph(g, Resources.getImage(3), glyph, x, y, 0);
  }

  // 0 draws '*', 1 draws '#'.
  public static void drawMark(Graphics g, int x, int y, int mark)
  {
    drawGlyph(g, Resources.getImage(3), 12 +mark, x, y, 0);
  }

  public static void drawSlash(Graphics g, int x, int y)
  {
    drawSlashStyled(g, x, y, 0);
  }

  public static void drawSlashStyled(Graphics g, int x, int y, int style)
  {
    drawGlyph(g, Resources.getImage(3), 11, x, y, style);
  }

  public static void drawSymbol(Graphics g, int x, int y)
  {
    drawSymbolStyled(g, x, y, 0);
  }

  public static void drawSymbolStyled(Graphics g, int x, int y, int symbol)
  {
    TileMap.drawTransformedImage(g, Resources.getImage(2), x, y, symbol *13, 0, 13, 12, 0);
  }

  // May be negative: the remainder keeps the sign of the raw draw.
  public static int random(int n)
  {
    return random.nextInt() %n;
  }

  // From low to high, both included.
  public static int randomRange(int low, int high)
  {
    return low +Math.abs(random.nextInt() %(high -low +1));
  }
}
