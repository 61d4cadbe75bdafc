package unnamed;

/**
 * The battle scene: where units stand, which unit holds each place, and the effects, floating
 * texts and screen mode shown over them. Resources' state-13 handlers advance and draw them.
 */
public final class Hud
{
  // [slot within the side][side][0 home, 1 where an attacker strikes it, 2 where a partner
  // waits] as {x, y} on a 240 px wide scene. Sides 0 and 1 are the left team, 2 and 3 the right.
  public static final int[][][][] positions =new int[5][4][3][];
  public static int offsetX;
  public static int offsetY;
  // The unit at [slot within the side][side].
  public static GameObject[][] grid =new GameObject[5][4];
  // Effect animations in play, each a type-4 object that ends with its animation.
  static final ObjectList effects =new ObjectList();
  // Floating texts: the string and {x, y, delay, life}; a text shows once delay passes 0.
  static final ObjectList texts =new ObjectList();
  // 0 plain, 1 a flash, 2 a shake, for modeTicks ticks.
  static int mode;
  static int modeTicks;

  static
  {
    int[] columns ={70, 35, 170, 205};
    for(int slot =0; slot <5; slot++)
      for(int side =0; side <4; side++)
      {
        int x =columns[side];
        int y =60 +slot *45;
        int front =side <2 ? 1 : -1;
        positions[slot][side][0] =new int[] {x, y};
        positions[slot][side][1] =new int[] {x +front *30, y};
        positions[slot][side][2] =new int[] {x +front *45, y +12};
      }
  }

  public static GameObject findById(long uid)
  {
    for(int i =-1; ++i <grid.length; )
      for(int j =-1; ++j <grid[i].length; )
        if(grid[i][j] !=null && grid[i][j].uid ==uid)
          return grid[i][j];
    return null;
  }

  // Plays effect animation number effect of the effects sprite (type 4) at (x, y).
  public static void showEffect(int x, int y, int effect, int kind)
  {
    GameObject shown =new GameObject();
    shown.flags |=0x800;
    shown.setType(4);
    shown.applyAnimation(effect, 0, 0);
    shown.setPosition(x, y);
    effects.add(shown);
  }

  // delay follows the hit numbers' rule: 1 shows at once, 0, -4, ... one tick later each.
  public static void showText(int x, int y, String text, int delay)
  {
    texts.add(new Object[] {text, new int[] {x, y, delay, 12}});
  }

  public static void setMode(int newMode)
  {
    mode =newMode;
    modeTicks =4;
  }
}
