package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PageTest
{
  @Test
  public void keysFillAPageAndItsCommandCarriesTheFieldValues() throws Exception
  {
    Host.Peer server =Host.connect();
    server.sendPage("<form nm='p' tl='t'>"
        +"<i nm='name' val='ab'/><br/>"
        +"<ddl nm='pick' list='a|1:b|2'/><br/>"
        +"<exp nm='more' tl='more'>inside<br/><a nm='deep' cmd='g:deep'>deep</a></exp><br/>"
        +"<tb><tr><td w='50%'><a nm='go' cmd='g:go'>go</a></td><td>x</td></tr></tb>"
        +"</form>");
    // The page arrives over the socket, so the test polls tick by tick until the display shows it.
    while(Resources.display.topWidget() ==null)
      Host.waitTick();
    Widget page =Resources.display.topWidget();
    // One more tick before the first key, so the press does not land in the tick in which the page
    // appeared.
    Host.waitTick();

    Host.press(-2);                       // selects the input, then moves on to the list
    assertTrue(page.selected instanceof DropDownElement);
    Host.press(-5);                       // opens its options
    assertEquals("pick_ddl", Resources.display.topWidget().name);
    Host.press(-2);                       // selects "a", then moves on to "b"
    Host.press(-5);                       // chooses "b"; back() closes the options
    assertEquals(page, Resources.display.topWidget());
    assertEquals("b", page.selected.summary);

    Host.press(-2);
    Host.press(-5);                       // expands the panel
    assertTrue(((Panel)page.findByName("more")).flipped);
    Host.press(-2);
    assertEquals("deep", page.selected.name);
    Host.press(-2);
    // Activates "go", the link in the table, which sends its command "g:go".
    Host.press(-5);

    PacketBuffer command =server.receive(Stream.MSG_COMMAND);
    assertEquals("g:go", command.getString());
    // A field count of 2 means only the input and the list report values; the links and the panel
    // add none. The list reports the value 2, not the label "b", taken from the pair "b|2" in its
    // list attribute.
    assertEquals(2, command.getUnsignedByte());
    assertEquals("name", command.getString());
    assertEquals("ab", command.getString());
    assertEquals("pick", command.getString());
    assertEquals("2", command.getString());
  }
}
