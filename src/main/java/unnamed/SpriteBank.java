package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Sprite sheets by type id, read from /s<type>.bin, and their images by number, from
 * /s<number>.png. slots and stamps hold the frame each sheet and image was last drawn in.
 */
public final class SpriteBank
{
  public final SpriteFrames[] sequences =new SpriteFrames[256];
  public final int[] slots =new int[256];
  public final Image[] images =new Image[256];
  public final int[] stamps =new int[256];

  public final void load(int[] typeIds)
  {
    for(int i =-1; ++i <typeIds.length; )
    {
      int type =typeIds[i];
      try
      {
        InputStream in =SpriteBank.class.getResourceAsStream("/s" +type +".bin");
        SpriteFrames frames =new SpriteFrames();
        frames.read(in);
        in.close();
        frames.bind(this, type);
        sequences[type] =frames;
      }
      catch(Exception e)
      {
        throw new RuntimeException("sprite " +type);
      }
    }
  }

  public final void loadImages(int[] imageIds)
  {
    for(int i =-1; ++i <imageIds.length; )
    {
      try
      {
        images[imageIds[i]] =Image.createImage("/s" +imageIds[i] +".png");
      }
      catch(Exception e)
      {
        throw new RuntimeException("sprite image " +imageIds[i]);
      }
    }
  }

  /**
   * Whether the two objects' boxes (position plus sprite bounds) overlap.
   */
  public static boolean touching(GameObject a, GameObject b)
  {
    int[] ba =a.sprite.bounds;
    int[] bb =b.sprite.bounds;
    return a.x +ba[0] <b.x +bb[2] && b.x +bb[0] <a.x +ba[2] && a.y +ba[1] <b.y +bb[3] && b.y +bb[1] <a.y +ba[3];
  }

  /**
   * Whether b stands within a's position widened by the given margins.
   */
  public static boolean withinRange(GameObject a, GameObject b, int left, int top, int right, int bottom)
  {
    return b.x >=a.x -left && b.x <=a.x +right && b.y >=a.y -top && b.y <=a.y +bottom;
  }
}
