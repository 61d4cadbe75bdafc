package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.Ancient;

/**
 * Starts the client once per test class (each runs in its own JVM) the way MicroEmulator's
 * Headless host does, and can stand in for the server the client connects to.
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

  /**
   * Starts the client against a server socket held by the test and returns that connection.
   */
  static Peer connect() throws Exception
  {
    ServerSocket server =new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    System.setProperty("server-url", "socket://127.0.0.1:" +server.getLocalPort());
    canvas();
    Peer peer =new Peer(server.accept());
    server.close();
    return peer;
  }

  // What was written to the buffer.
  static byte[] bytes(PacketBuffer b)
  {
    return b.flip().getBytes(b.limit());
  }

  // Returns just after the canvas loop finished its next 100 ms tick.
  static void waitTick() throws InterruptedException
  {
    int frame =MainCanvas.frameCount;
    while(MainCanvas.frameCount ==frame)
      Thread.sleep(2);
  }

  // A key pressed and released between two ticks, then given two ticks to take effect.
  static void press(int keyCode) throws Exception
  {
    MainCanvas canvas =canvas();
    waitTick();
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
    waitTick();
    waitTick();
  }

  /**
   * Draws on an image and keeps the text drawn: strings a line each, characters run together,
   * and where each string was last drawn.
   */
  static final class TextRecorder extends Graphics
  {
    final Graphics on =Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics();
    final StringBuffer strings =new StringBuffer();
    final StringBuffer chars =new StringBuffer();
    final Hashtable at =new Hashtable();

    public void drawString(String s, int x, int y, int anchor) { strings.append(s).append('\n'); at.put(s, new int[] {x, y}); }
    public void drawChar(char c, int x, int y, int anchor) { chars.append(c); }
    public void drawImage(Image img, int x, int y, int anchor) { on.drawImage(img, x, y, anchor); }
    public void setColor(int rgb) { on.setColor(rgb); }
    public int getColor() { return on.getColor(); }
    public void setFont(Font font) { on.setFont(font); }
    public Font getFont() { return on.getFont(); }
    public void fillRect(int x, int y, int w, int h) { on.fillRect(x, y, w, h); }
    public void drawRect(int x, int y, int w, int h) { on.drawRect(x, y, w, h); }
    public void drawLine(int x1, int y1, int x2, int y2) { on.drawLine(x1, y1, x2, y2); }
    public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) { on.drawRegion(img, sx, sy, w, h, t, x, y, anchor); }
    public void clipRect(int x, int y, int w, int h) { on.clipRect(x, y, w, h); }
    public void setClip(int x, int y, int w, int h) { on.setClip(x, y, w, h); }
    public int getClipX() { return on.getClipX(); }
    public int getClipY() { return on.getClipY(); }
    public int getClipWidth() { return on.getClipWidth(); }
    public int getClipHeight() { return on.getClipHeight(); }
  }

  /**
   * The server end of the client's socket: frames with a plain length (the client's channel
   * state stays 0).
   */
  static final class Peer
  {
    final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;

    Peer(Socket socket) throws IOException
    {
      this.socket =socket;
      in =new DataInputStream(socket.getInputStream());
      out =new DataOutputStream(socket.getOutputStream());
    }

    void send(byte[] payload) throws IOException
    {
      out.writeShort(payload.length);
      out.write(payload);
      out.flush();
    }

    void sendPage(String markup) throws IOException
    {
      PacketBuffer page =new PacketBuffer(3 +2 *markup.length());
      page.putByte(1).putString(markup);
      send(page.data);
    }

    // The player's character (uid 1000, type 0, name "me", speed 4), as the server sends it.
    void sendPlayer() throws IOException
    {
      PacketBuffer player =new PacketBuffer(64);
      player.putByte(5).putLong(1000).putByte(0).putString("x`t`g`me").putShort(0).putShort(0).putByte(0x41).putByte(0).putByte(0).putInt(0);
      send(bytes(player));
    }

    // The next message the client sent, positioned after its type byte.
    PacketBuffer receive(int type) throws IOException
    {
      byte[] payload =new byte[in.readUnsignedShort()];
      in.readFully(payload);
      PacketBuffer message =new PacketBuffer(payload.length);
      message.data =payload;
      if(message.getUnsignedByte() !=type)
        throw new IOException("message type " +payload[0]);
      return message;
    }
  }
}
