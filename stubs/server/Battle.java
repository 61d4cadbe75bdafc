/*
 * Part of the game server stand-in (see StandInServer): one fixed battle, the player and an
 * ally against two enemies, answered round by round from the player's choices.
 */
package server;

final class Battle
{
  static final long PLAYER =1000, ALLY =2001, ENEMY_A =3001, ENEMY_B =3002;

  static final String ACTIONS =
      "<form nm='act' mtl='行动' pl='ld' w='150' h='100' or=''>"
    + "<a nm='attack' cmd='g:act:attack' oc='back()'>攻击</a><br/>"
    + "<a nm='skill' cmd='g:act:skill' oc='back()'>技能</a><br/>"
    + "<a nm='defend' cmd='g:act:defend' oc='back()'>防御</a>"
    + "</form>";

  private boolean aliveA =true, aliveB =true, allyDead;
  private int hitsOnA, hitsOnB;

  boolean over()
  {
    return !aliveA && !aliveB;
  }

  byte[] start(int playerType)
  {
    StandInServer.Out out =new StandInServer.Out(14).u8(4);
    unit(out, PLAYER, 0, 0, playerType, "英雄", 20, 14);
    unit(out, ALLY, 0, 1, 1, "道士", 18, 20);
    unit(out, ENEMY_A, 2, 0, 5, "山贼", 24, 0);
    unit(out, ENEMY_B, 2, 1, 5, "强盗", 24, 0);
    return out.done();
  }

  private static void unit(StandInServer.Out out, long uid, int side, int slot, int type, String name, int hp, int mp)
  {
    out.i64(uid).u8(side).u8(slot).u8(type).str(name).i16(0).i16(0).u8(4).u8(0).u8(hp).u8(mp);
  }

  // The round that answers the player's action, followed by the enemies' reply.
  byte[] round(String action)
  {
    StandInServer.Out out =new StandInServer.Out(15);
    if(action.equals("defend"))
    {
      out.u8(2);
      enemyTurn(out, PLAYER, -6, 12);
      controller(out, 3, 0, 1, 0, 0, PLAYER, PLAYER).u8(1);
      entry(out, PLAYER, 1).u8(0).i32(5).u8(20);
      return out.done();
    }
    out.u8(2);
    if(action.equals("skill"))
    {
      long target =aliveB ? ENEMY_B : ENEMY_A;
      boolean kill =target ==ENEMY_B ? ++hitsOnB >=2 : ++hitsOnA >=2;
      controller(out, 1, 0, 30, 2, 7, PLAYER, target).u8(kill ? 3 : 2);
      entry(out, target, 0).u8(0).i32(-50).u8(kill ? 0 : 4);
      entry(out, PLAYER, 1).u8(0).i32(-8).u8(6);
      if(kill)
        death(out, target);
      if(allyDead)
      {
        // the player revives the ally: HP and MP come back, then status 12
        allyDead =false;
        controller(out, 8, 0, 0, 0, 0, PLAYER, ALLY).u8(3);
        entry(out, ALLY, 0).u8(8).i32(10).u8(24);
        entry(out, ALLY, 1).u8(8).i32(5).u8(24);
        entry(out, ALLY, 2).u8(12);
      }
      else
        enemyTurn(out, PLAYER, -8, 12);
      return out.done();
    }
    long target =aliveA ? ENEMY_A : ENEMY_B;
    boolean kill =target ==ENEMY_A ? ++hitsOnA >=2 : ++hitsOnB >=2;
    boolean first =hitsOnA +hitsOnB ==1;
    controller(out, 0, 0, 1, 0, 0, PLAYER, target).u8(first ? 6 : kill ? 2 : 1);
    entry(out, target, 0).u8(0).i32(-30).u8(kill ? 0 : 12);
    if(kill)
      death(out, target);
    if(first)
    {
      // the first strike shows every other kind: MP, an icon, a text, a buff, a partner
      entry(out, PLAYER, 1).u8(0).i32(-5).u8(9);
      entry(out, target, 3).u8(0).u8(5).u8(3);
      entry(out, target, 4).str("暴击");
      entry(out, target, 5).u8(10).u8(1).u8(3);
      entry(out, ALLY, 6).i64(0);
      // the enemy answers by striking the ally down
      allyDead =true;
      controller(out, 0, 0, 1, 0, 0, target, ALLY).u8(2);
      entry(out, ALLY, 0).u8(0).i32(-40).u8(0);
      entry(out, ALLY, 2).u8(1);
    }
    else
      enemyTurn(out, PLAYER, -8, 10);
    return out.done();
  }

  private void death(StandInServer.Out out, long uid)
  {
    entry(out, uid, 2).u8(1);
    if(uid ==ENEMY_A)
      aliveA =false;
    else
      aliveB =false;
  }

  // A live enemy strikes; with none left the round has only the player's action.
  private void enemyTurn(StandInServer.Out out, long victim, int damage, int hpLeft)
  {
    long enemy =aliveA ? ENEMY_A : aliveB ? ENEMY_B : 0;
    if(enemy ==0)
    {
      controller(out, 2, 0, 0, 0, 0, PLAYER, PLAYER).u8(0);
      return;
    }
    controller(out, 0, 0, 1, 0, 0, enemy, victim).u8(1);
    entry(out, victim, 0).u8(0).i32(damage).u8(hpLeft);
  }

  // Fields up to the target; the caller writes the entry count next.
  private static StandInServer.Out controller(StandInServer.Out out, int mode, int sub, int key, int stance, int cursor, long actor, long target)
  {
    return out.u8(mode).u8(sub).i16(key).u8(stance).i16(cursor).u8(0).u8(0).i64(actor).i64(target);
  }

  private static StandInServer.Out entry(StandInServer.Out out, long uid, int kind)
  {
    return out.i64(uid).u8(kind);
  }
}
