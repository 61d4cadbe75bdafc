/*
 * Runs script snippets through TextBuffer and sees their results through a "rec" function that
 * writes down its arguments. Other tests check operator precedence, booleans, arrays, if/then, and
 * what a fault does. A page whose link calls a label in the page's script is also checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ScriptTest
{
  // Records the arguments of every rec(...) call as text.
  private static final class Recorder extends OptionSource
  {
    final StringBuffer calls =new StringBuffer();

    public String[] getNames()
    {
      return new String[] {"rec"};
    }

    /**
     * For example, rec(1,"x",true) adds "1,x,true;" and returns 3, which is why n holds 3 in the
     * later test.
     */
    public Token create(TextBuffer source, ObjectList args, int function)
    {
      for(int i =0; i <args.size; i++)
        calls.append(((Token)args.get(i)).asString()).append(i <args.size -1 ? "," : ";");
      return new IntToken(args.size);
    }
  }

  private static String run(String snippet)
  {
    TextBuffer script =new TextBuffer();
    Recorder recorder =new Recorder();
    script.setListener(recorder);
    script.setText(" ");
    script.run(snippet);
    return recorder.calls.toString();
  }

  @Test
  public void aLinkRunsTheGroupOfItsPagesProgram() throws Exception
  {
    Host.canvas();
    Display display =new Display(null);
    Widget page =new Widget(display);
    XmlReader reader =new XmlReader();
    reader.setInput(new ByteArrayInputStream(("<form nm='p'><s>\nleave:\nback()\n</s>"
        +"<a nm='bye' cmd='o:leave()'>bye</a></form>").getBytes("UTF-8")), "UTF-8");
    reader.seekTo(2, "form");
    page.loadAttributes(reader);
    display.show(page);
    // The link's command "o:leave()" jumps to the label leave in the page's script, and back()
    // there closes the only page shown, so the display has none left.
    page.findByName("bye").onActivate();
    assertNull(display.topWidget());
  }

  @Test
  public void operatorsBindInTheUsualOrder()
  {
    // 3-8/2 gives -1 because the division runs first (3-4). "a"+1+2 gives "a12" because, once the
    // string comes first, each + adds text from left to right.
    assertEquals("7;9;-1;", run("rec(1+2*3); rec((1+2)*3); rec(3-8/2)"));
    assertEquals("a12;", run("rec(\"a\"+1+2)"));
  }

  @Test
  public void comparisonsAndLogicGiveBooleans()
  {
    // In this language <> means not-equal and = compares, while & and | are the logical and/or.
    assertEquals("true;false;true;true;", run("rec(3>=3); rec(2<>2); rec(!(1=2) & 2<3); rec(false | \"x\"=\"x\")"));
  }

  @Test
  public void variablesArraysAndCallsWithArguments()
  {
    // dim a(2) makes the array, a(1)=5 stores into it, and rec(a(1)*2) records 10.
    assertEquals("10;1,x,true;3;", run("dim a(2)\na(1)=5\nrec(a(1)*2)\nn=rec(1,\"x\",true)\nrec(n)"));
    assertEquals("yes;", run("if 2>1 then rec(\"yes\"); if 1>2 then rec(\"no\")"));
  }

  @Test
  public void aFaultStopsTheSnippetWithoutThrowing()
  {
    // The call to an unknown function ends the snippet, so rec(1) is recorded but rec(2) never
    // runs. A bad token or a division by zero inside the argument stops the snippet before rec
    // records anything, and in each case run still returns normally.
    assertEquals("1;", run("rec(1); nosuch(); rec(2)"));
    assertEquals("", run("rec(1 $ 2)"));
    assertEquals("", run("rec(1/0)"));
  }
}
