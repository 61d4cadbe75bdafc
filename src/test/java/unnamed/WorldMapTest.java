package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapTest
{
  // Node code n stands at (40 n, 40 n); the map is 30x30 cells, all of region 127.
  static byte[] packet(int preselect, int nodes)
  {
    PacketBuffer out =new PacketBuffer(4096);
    out.putByte(17).putShort(preselect).putByte(30).putByte(30);
    for(int i =0; i <30 *30; i++)
      out.putByte(127).putByte(0);
    out.putByte(nodes);
    for(int n =1; n <=nodes; n++)
      out.putByte(n).putString("n" +n).putShort(40 *n).putShort(40 *n -32);
    out.putByte(nodes);
    for(int n =1; n <=nodes; n++)
      out.putByte(n);
    return Host.bytes(out);
  }

  private static void tap(int x, int y) throws Exception
  {
    MainCanvas canvas =Host.canvas();
    Host.waitTick();
    canvas.pointerPressed(x, y);
    canvas.pointerReleased(x, y);
    Host.waitTick();
    Host.waitTick();
  }

  @Test
  public void aWorldMapPacketBecomesALinkPageAndAChosenNodeIsTravelledTo() throws Exception
  {
    Host.Peer server =Host.connect();
    server.send(packet(3, 8));
    while(Resources.display.topWidget() ==null)
      Host.waitTick();
    Widget page =Resources.display.topWidget();
    assertEquals("worldmap", page.name);
    WorldMap map =Resources.worldMap;

    // the last record takes slot 6; the seventh moves on to slot 7
    assertEquals(6, ((Item)map.nodes.get(5)).code);
    assertEquals(8, ((Item)map.nodes.get(6)).code);
    assertEquals(7, ((Item)map.nodes.get(7)).code);
    // node 3 is preselected: it is current and the view is centred on it
    assertEquals(3, map.currentNode.code);
    assertEquals(3, map.tileCodes[map.selectedIndex]);
    assertEquals(Math.max(0, 120 +map.centerOffset -MainCanvas.screenWidth /2), map.offsetX);
    // two links to a row
    ElementGroup table =(ElementGroup)page.getChild(0);
    assertEquals(4, table.childCount);
    assertEquals(2, ((ElementGroup)table.getChild(0)).childCount);

    Host.waitTick();
    LayoutNode link =page.findByName("t5");
    tap(link.grid[0][0] +2, link.grid[0][1] +2);
    tap(link.grid[0][0] +2, link.grid[0][1] +2);
    assertEquals("trans2:5", server.receive(Stream.MSG_COMMAND).getString());
    assertTrue(MainCanvas.hasState((byte)7));
  }
}
