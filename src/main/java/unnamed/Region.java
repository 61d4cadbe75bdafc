package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Layout cursor handed from element to element while a page is painted: the pen position, the
 * height of the line so far and the visible band. The statics are the UI font's metrics.
 */
public final class Region
{
  public static final Font font =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static final int FONT_HEIGHT =font.getHeight();
  public static final int CJK_WIDTH =font.charWidth('\u4e00');
  // Lines out of view advance like lines in view, so the layout does not change with scrolling.
  public static final int paragraphGap =0;
  public static final int padding =2;
  // Text is drawn with top anchors, so no baseline offset is added.
  public static final int baseline =0;

  public short x;
  public short y;
  public short lineHeight;
  public short clipY;
  public short clipHeight;

  /**
   * Whether the current line meets the visible band; layout goes on either way, drawing does not.
   */
  public final boolean isInView()
  {
    return y +lineHeight >=clipY && y <=clipY +clipHeight;
  }
}
