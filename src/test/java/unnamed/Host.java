package unnamed;

import engine.Ancient;

/**
 * Starts the client once per test run the way MicroEmulator's Headless host does: the device is
 * set up, then the MIDlet starts and its canvas loop runs.
 */
final class Host
{
  static synchronized MainCanvas canvas() throws Exception
  {
    if(Ancient.instance ==null)
      org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "engine.Ancient"});
    long deadline =System.currentTimeMillis() +10000;
    while(!(javax.microedition.lcdui.Display.getDisplay(Ancient.instance).getCurrent() instanceof MainCanvas))
    {
      if(System.currentTimeMillis() >deadline)
        throw new IllegalStateException("client did not start");
      Thread.sleep(10);
    }
    return (MainCanvas)javax.microedition.lcdui.Display.getDisplay(Ancient.instance).getCurrent();
  }

  // Returns just after the canvas loop finished its next 100 ms tick.
  static void waitTick() throws InterruptedException
  {
    int frame =MainCanvas.frameCount;
    while(MainCanvas.frameCount ==frame)
      Thread.sleep(2);
  }
}
