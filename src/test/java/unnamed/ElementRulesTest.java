/*
 * Checks page layout and element behaviour on the host canvas. parse() feeds markup through
 * XmlReader, stops on the first form start tag and loads it into a Widget bound to a new Display.
 * The tests paint the page either into an image or into a Host.TextRecorder, which records where
 * each string was drawn. They then compare hit tests, scroll offsets and visibility against those
 * painted positions. Text wrapping, drop-down choices through Display.execute, and tab strips
 * built by Display.setMarkup are covered as well.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ElementRulesTest
{
  private Display display;

  @Before
  public void startHost() throws Exception
  {
    Host.canvas();
    display =new Display(null);
  }

  private Widget parse(String markup) throws Exception
  {
    Widget page =new Widget(display);
    XmlReader reader =new XmlReader();
    reader.setInput(new ByteArrayInputStream(markup.getBytes("UTF-8")), "UTF-8");
    // seekTo tests the current event before moving, so it stops on the form's start tag itself and
    // leaves the reader there for loadAttributes.
    reader.seekTo(2, "form");
    page.loadAttributes(reader);
    return page;
  }

  @Test
  public void wrapTextBreaksAtBackticksAndBetweenCjkCharacters()
  {
    // A backtick forces a break even at a width of 1000 and does not appear in the lines; a width
    // of two CJK characters plus one pixel splits four of them into pairs despite there being no
    // space; null yields one empty line.
    assertArrayEquals(new String[] {"ab cd", "ef"}, LayoutNode.wrapText("ab cd`ef", 1000, Region.font));
    int two =Region.font.stringWidth("一二") +1;
    assertArrayEquals(new String[] {"一二", "三四"}, LayoutNode.wrapText("一二三四", two, Region.font));
    assertArrayEquals(new String[] {""}, LayoutNode.wrapText(null, 10, Region.font));
  }

  @Test
  public void aLinkIsHitOnlyInsideTheAreaItWasPaintedIn() throws Exception
  {
    Widget page =parse("<form nm='p'>text <a nm='go' cmd='g:go'>go</a></form>");
    Graphics g =Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics();
    page.paint(g);
    LayoutNode link =page.findByName("go");
    // The probes treat grid[0][0] and grid[0][1] as one corner of the painted area and grid[0][2],
    // grid[0][3] as the far corner: one pixel inside hits, one pixel to the left misses, and the
    // far corner itself is outside.
    assertTrue(link.contains(link.grid[0][0] +1, link.grid[0][1] +1));
    assertFalse(link.contains(link.grid[0][0] -1, link.grid[0][1] +1));
    assertFalse(link.contains(link.grid[0][2], link.grid[0][3]));
  }

  @Test
  public void aDropDownChoiceComesBackToItsField() throws Exception
  {
    // Each list entry is a label, '|' and a number, with entries separated by ':'; num='2' and
    // selectValue(1) select b and a by that number, and choosing c, which has no number, leaves
    // number at 0.
    Widget page =parse("<form nm='p'><ddl nm='pick' num='2' list='a|1:b|2:c'/></form>");
    DropDownElement field =(DropDownElement)page.findByName("pick");
    assertEquals("b", field.summary);
    display.show(page);
    display.execute("g:ddl:p:pick:c");
    assertEquals("c", field.summary);
    assertEquals(0, field.number);
    field.selectValue(1);
    assertEquals("a", field.summary);
    display.closeTop();
  }

  @Test
  public void aDropDownThatWrapsIsHitWhereItIsDrawn() throws Exception
  {
    // The text fills the first row, so the drop-down wraps; its label "a" is drawn 3 pixels in
    // from innerX, and that drawn point must still hit the field.
    Widget page =parse("<form nm='p'>wide text that fills the row<ddl nm='pick' list='a|1:b|2'/></form>");
    Host.TextRecorder g =new Host.TextRecorder();
    page.paint(g);
    int[] at =(int[])g.at.get("a");
    assertEquals(page.innerX +3, at[0]);
    assertTrue(page.findByName("pick").contains(at[0], at[1]));
  }

  @Test
  public void aMarqueeWiderThan128PixelsScrollsOnUntilItHasPassed() throws Exception
  {
    // The text is wider than 128 pixels, so with pl='s' each paint moves it one pixel left, and
    // 150 paints move it 150 pixels.
    String text ="a marquee that is wider than half of the screen";
    Widget page =parse("<form nm='p'><a nm='m' pl='s'>" +text +"</a></form>");
    Host.TextRecorder g =new Host.TextRecorder();
    page.paint(g);
    int first =((int[])g.at.get(text))[0];
    for(int i =0; i <150; i++)
      page.paint(g);
    assertEquals(first -150, ((int[])g.at.get(text))[0]);
  }

  @Test
  public void aDragScrollsAPageByTheDistanceMoved() throws Exception
  {
    // Forty lines make the page taller than the screen, so it has room to scroll.
    StringBuffer markup =new StringBuffer("<form nm='p'><a nm='top' cmd='g:t'>top</a><br/>");
    for(int i =0; i <40; i++)
      markup.append("line<br/>");
    Widget page =parse(markup.append("</form>").toString());
    Graphics g =Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics();
    page.paint(g);
    LayoutNode top =page.findByName("top");
    int y =top.grid[0][1];
    MainCanvas canvas =Host.canvas();
    // The canvas and the page both receive the press and the drags; drags from 150 to 140 to 130
    // total 20 pixels, and the link's top moves up by 20 on the next paint.
    canvas.pointerPressed(100, 150);
    page.handlePointer(100, 150);
    canvas.pointerDragged(100, 140);
    page.handleDrag(140);
    page.handleDrag(130);
    canvas.pointerReleased(100, 130);
    page.paint(g);
    assertEquals(y -20, top.grid[0][1]);
  }

  @Test
  public void aPanelShowsItsContentOnlyWhileExpanded() throws Exception
  {
    Widget page =parse("<form nm='p'><exp nm='more' tl='more'>inside<a nm='deep' cmd='g:d'>d</a></exp></form>");
    Panel panel =(Panel)page.findByName("more");
    assertFalse(page.findByName("deep").isVisible());
    // While the panel is collapsed, collectFocusable finds a single element and the link inside
    // reports itself invisible; flipping the panel open makes both its first child and the link
    // visible.
    assertEquals(1, ElementGroup.collectFocusable(page, null).size);
    panel.setFlipped(true);
    assertTrue(page.findByName("deep").isVisible());
    assertTrue(panel.getChild(0).isVisible());
    panel.setFlipped(false);
    assertFalse(page.findByName("deep").isVisible());
  }

  @Test
  public void aTabStripOpensOnItsFirstPageSwitchesByKeyAndTapAndClosesWhole() throws Exception
  {
    display.setMarkup("<form nm='p' tl='t'><tag list='a|A:b|B'/>"
        +"<form nm='a'><a nm='x' cmd='g:x'>x</a></form><form nm='b'><a nm='y' cmd='g:y'>y</a></form></form>");
    Widget a =display.topWidget();
    assertEquals("a", a.name);
    assertTrue(a.selected instanceof TagWidget);
    // Key 3 moves to page b; a tap at (10, 10) on b's page lands on the first tab and brings page
    // a back.
    a.handleKey(3);
    assertEquals("b", display.topWidget().name);
    // a tap on the first tab, taken by the second tab's page
    display.topWidget().handlePointer(10, 10);
    assertSame(a, display.topWidget());
    // Two presses of key 1 move the focus from the strip to link x.
    a.handleKey(1);
    a.handleKey(1);
    assertEquals("x", a.selected.name);
    // the first press hands the focus back to the strip, the second closes the page
    a.handleKey(18);
    a.handleKey(18);
    assertNull(display.topWidget());
  }
}
