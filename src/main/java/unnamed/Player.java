package unnamed;

/**
 * The player's own character. It is never pooled (GameObject.release checks for it).
 */
public final class Player extends GameObject
{
  // Action the player is carrying out, -1 while idle.
  public int actionId =-1;
  // The auto-play notice is up; '#' takes it down.
  public boolean pauseShown;

  // The current animation has played to its end.
  public final boolean isReady()
  {
    return (sprite.flags &8) !=0;
  }

  /**
   * Stops where the player stands: the path is dropped and home and target become this spot.
   */
  public final void halt()
  {
    unclaimTile();
    setPosition(x, y);
    actionId =-1;
    applyAnimation(facing ==1 ? 1 : 0, 1, 0);
  }
}
