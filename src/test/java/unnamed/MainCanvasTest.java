/*
 * Tests the canvas's state stack and its key-state timing, using the client that Host.canvas
 * starts once for this JVM.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainCanvasTest
{
  @Test
  public void startsInStateZeroAndKeepsTheStackRules() throws Exception
  {
    Host.canvas();
    assertTrue(MainCanvas.hasState((byte)0));
    // Saved so the last assertion can show that the four pops restore exactly the state that was
    // on top before.
    int below =MainCanvas.peekState();

    MainCanvas.pushState((byte)9, 0);
    MainCanvas.pushState((byte)3, 0);
    // an id already on the stack moves to the top
    MainCanvas.pushState((byte)9, 0);
    assertEquals(9, MainCanvas.peekState());
    // flag 0x40 keeps battle on top of what is pushed after it
    MainCanvas.pushState((byte)13, 0x40);
    assertTrue(Combat.skipTileMarks);
    MainCanvas.pushState((byte)4, 0);
    // State 4 goes in under the battle state, so after these pushes the stack reads 3, 9, 4, 13
    // from bottom to top, and the pops below come out in that reverse order.
    assertEquals(13, MainCanvas.peekState());
    // pop runs the leave handler
    assertEquals(13, MainCanvas.popState());
    assertFalse(Combat.skipTileMarks);
    assertEquals(4, MainCanvas.popState());
    assertEquals(9, MainCanvas.popState());
    assertEquals(3, MainCanvas.popState());
    assertEquals(below, MainCanvas.peekState());
  }

  @Test
  public void aPressReleasedWithinOneTickIsSeenForOneTick() throws Exception
  {
    MainCanvas canvas =Host.canvas();
    // Waiting first lets the press and the release both fall between the same two ticks; key 17
    // then reads 1, -1 a tick later, and 0 after that.
    Host.waitTick();
    canvas.keyPressed(-6);
    canvas.keyReleased(-6);
    assertEquals(1, MainCanvas.getKeyState(17));
    Host.waitTick();
    assertEquals(-1, MainCanvas.getKeyState(17));
    Host.waitTick();
    assertEquals(0, MainCanvas.getKeyState(17));
  }
}
