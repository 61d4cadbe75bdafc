/*
 * Plays a battle end to end through Host's loopback peer. The server sends a type 14 start message
 * with two units and waits until state 13 is up. It then sends two type 15 rounds and checks the
 * stats, home positions and hit effects that the client ends up with. Finally, a type 16 message
 * ends the battle. The client answers each round with a "g:round" command, and each assertion
 * block waits for that reply first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest
{
  @Test
  public void aRoundFromTheServerIsPlayedOutAndTheUnitsGoHome() throws Exception
  {
    Host.Peer server =Host.connect();
    server.sendPlayer();
    PacketBuffer start =new PacketBuffer(128);
    start.putByte(14).putByte(2);
    // The player's unit has uid 1000 and the foe's uid 3001; these are the ids the round records
    // refer to and that Hud.findById looks up.
    start.putLong(1000).putByte(0).putByte(0).putByte(0).putString("me").putShort(0).putShort(0).putByte(4).putByte(0).putByte(20).putByte(14);
    start.putLong(3001).putByte(2).putByte(0).putByte(5).putString("foe").putShort(0).putShort(0).putByte(4).putByte(0).putByte(24).putByte(0);
    server.send(Host.bytes(start));
    // Host.waitTick keeps advancing the client until the start message has pushed state 13.
    while(!MainCanvas.hasState((byte)13))
      Host.waitTick();

    // the player strikes: 30 damage leaves the foe's bar at 5
    PacketBuffer round =new PacketBuffer(128);
    round.putByte(15).putByte(1);
    round.putByte(0).putByte(0).putShort(1).putByte(0).putShort(0).putByte(0).putByte(0).putLong(1000).putLong(3001).putByte(1);
    // The entry's value -30 is what one of the foe's hit effects must carry, and its last byte 5
    // is the stats[2] value asserted after the round.
    round.putLong(3001).putByte(0).putByte(0).putInt(-30).putByte(5);
    server.send(Host.bytes(round));

    assertEquals("g:round", server.receive(Stream.MSG_COMMAND).getString());
    GameObject me =Hud.findById(1000);
    GameObject foe =Hud.findById(3001);
    assertEquals(5, foe.stats[2]);
    // After the strike, the player stands back on its home spot, Hud.positions[0][0][0] plus the
    // offsets.
    assertEquals(Hud.positions[0][0][0][0] +Hud.offsetX, me.x);
    assertEquals(Hud.positions[0][0][0][1] +Hud.offsetY, me.y);
    boolean shown =false;
    for(int i =0; i <foe.hitEffects.length; i++)
      shown |=foe.hitEffects[i][3] ==-30;
    assertTrue(shown);
    // Twelve more ticks must clear every hit effect, leaving element 0 of each at 0.
    for(int i =0; i <12; i++)
      Host.waitTick();
    for(int i =0; i <foe.hitEffects.length; i++)
      assertEquals(0, foe.hitEffects[i][0]);

    // a skill, then the foe's reply: the reply starts once the skill's icon is done
    round =new PacketBuffer(128);
    round.putByte(15).putByte(2);
    // The first action has different header values and hits the foe; the second action, from 3001
    // at 1000, is the reply, and its entry leaves the player's stats[2] at 12.
    round.putByte(1).putByte(0).putShort(30).putByte(2).putShort(7).putByte(0).putByte(0).putLong(1000).putLong(3001).putByte(1);
    round.putLong(3001).putByte(0).putByte(0).putInt(-3).putByte(2);
    round.putByte(0).putByte(0).putShort(1).putByte(0).putShort(0).putByte(0).putByte(0).putLong(3001).putLong(1000).putByte(1);
    round.putLong(1000).putByte(0).putByte(0).putInt(-8).putByte(12);
    server.send(Host.bytes(round));
    assertEquals("g:round", server.receive(Stream.MSG_COMMAND).getString());
    assertEquals(2, foe.stats[2]);
    assertEquals(12, me.stats[2]);

    server.send(new byte[] {16, 1});
    // The loop ticks until the end message has removed state 13.
    while(MainCanvas.hasState((byte)13))
      Host.waitTick();
    assertFalse(MainCanvas.hasState((byte)13));
  }
}
