/*
 * Drives one battle chain against three hand-built units, with no server involved. unit() places
 * each unit on its home spot and registers it in Hud.grid. entry() packs a SaveData record, and
 * chain() wraps a single BattleController in a ChainState. tick() updates every unit and then the
 * chain. scene() rebuilds the grid and pushes state 13 before each test, so every test starts with
 * fresh units: a and b on opposing sides in slot 0, and c on a's side in slot 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class BattleRulesTest
{
  private GameObject a, b, c;

  /**
   * Takes the home spot from Hud.positions[slot][side][0] plus the HUD offsets, flips sides 0 and
   * 1, and stores the unit in Hud.grid[slot][side]; stats[2] starts at 24 and stats[3] at 12, the
   * baselines the assertions compare against.
   */
  private static GameObject unit(long uid, int side, int slot)
  {
    GameObject unit =new GameObject();
    unit.uid =uid;
    unit.side =side;
    unit.slot =slot;
    unit.setType(0);
    unit.flags |=8;
    unit.stats =new byte[33];
    unit.stats[2] =24;
    unit.stats[3] =12;
    int[] home =Hud.positions[slot][side][0];
    unit.setPosition(home[0] +Hud.offsetX, home[1] +Hud.offsetY);
    unit.setFlipped(side <2);
    unit.applyAnimation(5, 0, 0);
    Hud.grid[slot][side] =unit;
    return unit;
  }

  // uid, kind, then the kind's fields as SaveData reads them (kinds 0, 1 and 6 here)
  private static SaveData entry(long uid, int kind, int code, int value, int last)
  {
    // 32 bytes covers both layouts: 17 bytes for kind 6 (uid, kind, long) and 15 for the others
    // (uid, kind, byte, int, byte).
    PacketBuffer b =new PacketBuffer(32);
    b.putLong(uid).putByte(kind);
    if(kind ==6)
      b.putLong(0);
    else
      b.putByte(code).putInt(value).putByte(last);
    b.flip();
    return new SaveData(b);
  }

  /**
   * The queues are built and the special codes marked on the controller before it becomes the
   * chain's only step and the chain is set to state 1.
   */
  private static ChainState chain(int mode, int stance, GameObject actor, GameObject target, SaveData[] entries)
  {
    ChainState chain =new ChainState();
    BattleController c =new BattleController(chain);
    c.mode =mode;
    c.stance =stance;
    c.key =1;
    c.actor =actor;
    c.target =target;
    c.entries =entries;
    c.firstChained =-1;
    c.buildActionQueues();
    c.markSpecialCodes();
    chain.steps =new BattleController[] {c};
    chain.setState(1);
    return chain;
  }

  // One battle tick: every unit, then the chain; true once the chain is over.
  private boolean tick(ChainState chain)
  {
    a.update();
    b.update();
    c.update();
    return chain.tick() ==2;
  }

  @Before
  public void scene()
  {
    // walking steps are a sixth of the screen width
    MainCanvas.screenWidth =240;
    // The grid is indexed [slot][side], the same way unit() registers each object.
    Hud.grid =new GameObject[5][4];
    a =unit(1, 0, 0);
    b =unit(2, 2, 0);
    c =unit(3, 0, 1);
    MainCanvas.pushState((byte)13, 0);
  }

  @Test
  public void theActorsOwnEntriesApplyAtTheCastAndTheTargetsAtTheHit()
  {
    // By the time chain() returns, the actor's own entries (uid 1) have already set a.stats[3] to
    // 9 and a.stats[2] to 20, while the entry for the target b has left its stats[2] at 24.
    chain(1, 4, a, b, new SaveData[] {entry(1, 1, 0, -5, 9), entry(1, 0, 6, 7, 20), entry(2, 0, 0, -10, 14)});
    assertEquals(9, a.stats[3]);
    assertEquals(20, a.stats[2]);
    assertEquals(24, b.stats[2]);
  }

  @Test
  public void aPartnerRunsBesideTheTargetAndBackHome()
  {
    // The kind 6 entry for uid 3 brings c in as a partner; the loop records whether c ever stands
    // on Hud.positions[0][2][2] plus the offsets, and afterwards expects c back on its own home x.
    ChainState chain =chain(0, 0, a, b, new SaveData[] {entry(2, 0, 0, -10, 14), entry(3, 6, 0, 0, 0)});
    int[] spot =Hud.positions[0][2][2];
    boolean beside =false;
    // Capping the loop at 400 ticks makes a chain that never ends fail the assertions instead of
    // hanging the test.
    for(int i =0; i <400 && !tick(chain); i++)
      beside |=c.x ==spot[0] +Hud.offsetX && c.y ==spot[1] +Hud.offsetY;
    assertTrue(beside);
    assertEquals(14, b.stats[2]);
    assertEquals(Hud.positions[1][0][0][0] +Hud.offsetX, c.x);
  }

  @Test
  public void anActionWithoutAnAnimationIsResolvedByTheTimeout()
  {
    // In mode 6, b's entry is still unapplied after 40 ticks (stats[2] is 24) and has been applied
    // by tick 60 (stats[2] is 14).
    ChainState chain =chain(6, 0, a, b, new SaveData[] {entry(2, 0, 0, -10, 14)});
    for(int i =0; i <40; i++)
      tick(chain);
    assertEquals(24, b.stats[2]);
    for(int i =0; i <20; i++)
      tick(chain);
    assertEquals(14, b.stats[2]);
  }
}
