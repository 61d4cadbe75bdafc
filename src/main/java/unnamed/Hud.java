package unnamed;

/**
 * The battle scene: where units stand, which unit holds each place, and the effects and floating
 * texts shown over them.
 */
public final class Hud
{
  // [slot within the side][side][0 home, 1 where an attacker strikes it, 2 where a partner waits]
  public static int[][][][] positions;
  public static int offsetX;
  public static int offsetY;
  // The unit at [slot within the side][side].
  public static GameObject[][] grid =new GameObject[5][4];

  public static GameObject findById(long uid)
  {
    for(int i =-1; ++i <grid.length; )
      for(int j =-1; ++j <grid[i].length; )
        if(grid[i][j] !=null && grid[i][j].uid ==uid)
          return grid[i][j];
    return null;
  }

  public static void showEffect(int x, int y, int effect, int kind)
  {
  }

  public static void showText(int x, int y, String text, int delay)
  {
  }

  public static void setMode(int mode)
  {
  }
}
