/*
 * Exercises the field map and the helpers around it. loadMap() takes FieldTest's map bytes, writes
 * 0 into the eight cells around (6, 2), loads the result with TileMap and installs a fresh Player
 * as Resources.player. The tests cover pathfinding through the SearchNode chain that setTile
 * builds, sliding along a wall edge in move, and sprite paint order. They also cover the
 * LongKeyTree index, a party removal that arrives with no party, a SpriteFrames file read in
 * one-byte pieces, and the capped message queues that TextPainter draws.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class FieldRulesTest
{
  private Player player;

  // FieldTest's map, with a closed ring of wall round cell (6, 2) added.
  @Before
  public void loadMap() throws Exception
  {
    Host.canvas();
    byte[] data =FieldTest.map();
    int[][] ring ={{5, 1}, {6, 1}, {7, 1}, {5, 2}, {7, 2}, {5, 3}, {6, 3}, {7, 3}};
    for(int i =0; i <ring.length; i++)
      data[5 +(ring[i][1] *8 +ring[i][0]) *3 +2] =0;
    TileMap.loadMap(data, true);
    player =new Player();
    player.setType(0);
    player.speed =4;
    player.stats =new byte[33];
    player.text ="p";
    Resources.player =player;
  }

  @Test
  public void aPathGoesRoundTheWallAndNoneReachesAClosedCell()
  {
    // With 16-pixel cells, (24, 28) lies in cell (1, 1) and the goal (72, 28) in cell (4, 1); each
    // link must be one step from the previous node and walkable, and the path must pass (3, 4).
    player.setPosition(24, 28);
    player.setTile(4 *16 +8, 16 +12);
    SearchNode step =player.tile;
    assertEquals(1, step.x);
    assertEquals(1, step.y);
    boolean throughGap =false;
    while(step.link !=null)
    {
      assertEquals(1, Math.abs(step.link.x -step.x) +Math.abs(step.link.y -step.y));
      assertTrue(Resources.isWalkable(step.link.x, step.link.y));
      throughGap |=step.x ==3 && step.y ==4;
      step =step.link;
    }
    assertTrue(throughGap);
    assertEquals(4, step.x);

    player.setPosition(24, 28);
    player.setTile(6 *16 +8, 2 *16 +12);
    // The goal is inside the closed ring, so no route exists and tile stays null.
    assertNull(player.tile);
  }

  @Test
  public void walkingIntoAWallEdgeSlidesAlongIt()
  {
    // the body spans rows 3 (wall ahead) and 4 (open), so it slides down into the gap
    player.setPosition(40, 68);
    player.facing =2;
    player.setFlipped(true);
    player.applyAnimation(3, 1, 0);
    player.move(true, -1, -1);
    // 3 * 16 - 5 is 43: one move must leave the body left of 43 and below its starting y of 68.
    assertTrue(player.x <3 *16 -5);
    assertTrue(player.y >68);
  }

  @Test
  public void spritesAreDrawnFromTheTopOfTheScreenDown()
  {
    final StringBuffer order =new StringBuffer();
    // Clearing the target and the sprite count leaves only these five objects to sort; each one
    // appends its y when painted, so the recorded text shows the draw order.
    Selection.target =null;
    TileMap.spriteCount =0;
    int[] ys ={30, 10, 50, 20, 40};
    for(int i =0; i <ys.length; i++)
    {
      GameObject o =new GameObject()
      {
        public void paint(javax.microedition.lcdui.Graphics g, int cameraX, int cameraY)
        {
          order.append(y).append(' ');
        }
      };
      o.y =ys[i];
      TileMap.addSprite(o, false);
    }
    TileMap.drawSprites(Image.createImage(10, 10).getGraphics());
    assertEquals("10 20 30 40 50 ", order.toString());
  }

  @Test
  public void theObjectTreeFindsByUidAndEmptiesOnClear()
  {
    // Inserted in the order 50, 20, 70, 60, 10; every uid is found and 99 is not, and after
    // clear() an object from GameObject.acquire() can be inserted while the old uids stay gone.
    LongKeyTree tree =new LongKeyTree();
    long[] uids ={50, 20, 70, 60, 10};
    GameObject[] objects =new GameObject[uids.length];
    for(int i =0; i <uids.length; i++)
    {
      objects[i] =new GameObject();
      objects[i].uid =uids[i];
      tree.insert(objects[i]);
    }
    for(int i =0; i <uids.length; i++)
      assertSame(objects[i], tree.findNode(uids[i]));
    assertNull(tree.findNode(99));
    tree.clear();
    assertNull(tree.findNode(50));
    GameObject again =GameObject.acquire();
    again.uid =5;
    tree.insert(again);
    assertSame(again, tree.findNode(5));
    assertNull(tree.findNode(20));
  }

  @Test
  public void aPartyRemovalBeforeAnyMemberIsIgnored()
  {
    // With Bits.ids null, a type 10 message carrying a 0 byte and uid 2001 must leave it null and
    // must not throw.
    Bits.ids =null;
    PacketBuffer remove =new PacketBuffer(9);
    remove.putByte(0).putLong(2001);
    Stream.handleMessage(10, remove.flip());
    assertNull(Bits.ids);
  }

  // One 4x4 image and two element groups, read from a stream that hands back a byte at a time.
  @Test
  public void aNestedGroupsBoxLiesWhereItIsDrawn() throws Exception
  {
    byte[] file ={0, 2, 0, 0, 1, 1,     // version 2; flags: images, element groups
        1, 4, 4,                        // one image, 4x4
        2, 0, 0, 0, 1, 0, 2,            // two groups, an element each
        1, 10, 20, 8,                   // group 0: group 1 at (10, 20)
        0, 0, 0, 0};                    // group 1: the image at (0, 0)
    SpriteFrames frames =new SpriteFrames();
    // The stream hands out at most one byte per read, so the bounds only come out right if
    // SpriteFrames.read keeps reading until it has what it needs.
    frames.read(new ByteArrayInputStream(file)
    {
      public synchronized int read(byte[] b, int off, int len)
      {
        return super.read(b, off, Math.min(len, 1));
      }
    });
    int[] box =new int[4];
    frames.getElementBounds(box, 0, 0);
    // Group 0 places group 1 at (10, 20), and group 1 draws the 4x4 image at (0, 0), so the box is
    // 10, 20, 14, 24.
    assertArrayEquals(new int[] {10, 20, 14, 24}, box);
  }

  @Test
  public void eachMessageQueueKeepsItsTenNewest()
  {
    // state 1 draws nothing and hides the start-up screen, so only this test renders the HUD
    MainCanvas.pushState((byte)1, 0x20);
    TextPainter.clearAll();
    for(int i =1; i <=12; i++)
    {
      // Twelve messages go into each of queues 5 and 7; keeping the ten newest drops numbers 1 and
      // 2, and the recorder shows m3 through the character path and t3 with a newline through the
      // string path.
      TextPainter.addMessage("m" +i, 5);
      TextPainter.addMessage("t" +i, 7);
    }
    Resources.player =null;
    Host.TextRecorder g =new Host.TextRecorder();
    TextPainter.render(g);
    // Popping the state removes the state pushed at the start of this test.
    MainCanvas.popState();
    assertEquals("m3", g.chars.toString());
    assertEquals("t3\n", g.strings.toString());
  }
}
