package unnamed;

/**
 * Sprite preparation before a map's objects spawn.
 */
public final class Frames
{
  // Nothing to prepare ahead: SpriteBank reads each sprite file when an object first needs it.
  public static void load()
  {
  }
}
