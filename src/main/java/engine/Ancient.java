package engine;

import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet. The canvas is made on the first startApp only; later calls resume the same one.
 */
public final class Ancient extends MIDlet
{
  public static Ancient instance;
  private MainCanvas canvas;

  protected final void startApp()
  {
    if(canvas !=null)
      return;
    // MainCanvas hands the instance to the page display, so it is set first.
    instance =this;
    canvas =new MainCanvas();
    javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
  }

  protected final void pauseApp()
  {
  }

  // Public because MainCanvas's loop thread ends the MIDlet from package unnamed.
  public final void destroyApp(boolean unconditional)
  {
  }
}
