package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldTest
{
  /**
   * An 8x6 map of floor with a wall down column 3 that leaves row 4 open, and one NPC (uid 9)
   * at cell (6, 1), as TileMap.loadMap reads it.
   */
  static byte[] map()
  {
    PacketBuffer out =new PacketBuffer(256);
    out.putByte(16).putByte(16).putByte(8).putByte(6).putByte(2);
    for(int y =0; y <6; y++)
      for(int x =0; x <8; x++)
      {
        boolean wall =x ==3 && y !=4;
        out.putByte(wall ? 1 : 0).putByte(255).putByte(wall ? 0 : 0x10);
      }
    out.putByte(1).putByte(16).putByte(0).putByte(0).putByte(0);
    out.putByte(1).putLong(9).putByte(5).putString("npc").putShort(6 *16 +8).putShort(16 +12).putByte(0).putByte(0).putByte(2);
    return Host.bytes(out);
  }

  @Test
  public void aMapFromTheServerIsWalkedByKeysAndByATappedPath() throws Exception
  {
    Host.Peer server =Host.connect();
    server.sendPlayer();
    byte[] data =map();
    PacketBuffer enter =new PacketBuffer(data.length +32);
    enter.putByte(4).putShort(24).putShort(28).putString("here").putShort(data.length);
    for(int i =0; i <data.length; i++)
      enter.putByte(data[i]);
    server.send(Host.bytes(enter));
    while(MainCanvas.peekState() !=8)
      Host.waitTick();
    assertNotNull(Resources.objects.findNode(9));
    assertEquals("here", Resources.statusText);

    Host.press(-4);                       // one step right at speed 4
    assertEquals(28, Resources.player.x);

    // a tap on cell (5, 1) beyond the wall: the path goes down round it through row 4
    MainCanvas canvas =Host.canvas();
    canvas.pointerPressed(5 *16 +8 -TileMap.offsetX, 16 +12 -TileMap.offsetY);
    canvas.pointerReleased(5 *16 +8 -TileMap.offsetX, 16 +12 -TileMap.offsetY);
    int lowest =0;
    for(int i =0; i <300 && !(Resources.player.x ==5 *16 +8 && Resources.player.y ==16 +12); i++)
    {
      Host.waitTick();
      lowest =Math.max(lowest, Resources.player.y);
    }
    assertEquals(5 *16 +8, Resources.player.x);
    assertEquals(16 +12, Resources.player.y);
    assertTrue(lowest >=4 *16);
  }
}
