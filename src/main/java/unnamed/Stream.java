package unnamed;

import engine.Ancient;

/**
 * The client's messages. A payload is one type byte, then its fields; strings are a u16 count of
 * UTF-16 units. Socket frames carry a masked u16 length before the payload; HTTP requests carry
 * "00 01, type, u16 count of the rest, rest" (HttpChannel.nextPacket). Incoming payloads queue
 * here from the channel's thread and are dispatched by tick() on the game thread.
 *
 * Server to client:
 *   1  page      str markup                      a page to show (Display.setMarkup)
 *   2  message   u8 queue (1, 5, 6, 7), str text a HUD message (TextPainter.addMessage)
 *   3  logged in str account                     the login was accepted; the client keeps it
 *   35 spawn     i64 uid, then GameObject.load's fields for flag 16: u8 type, str name, i16 x,
 *                i16 y, i8 speed, u8 stats, i8 kind
 *
 * Client to server:
 *   1  command   str command, u8 n, n x (str field name, str value)   a page command with the
 *                values of its page's text fields and drop-down lists (the chosen number)
 *   2  touch     i64 uid                          the player touched a portal or trigger
 */
public final class Stream
{
  public static final int MSG_COMMAND =1;
  public static final int MSG_TOUCH =2;

  // 0 connected, 1 connection lost (SocketChannel.setNetworkStatus).
  public static volatile int networkStatus;
  private static int shownStatus;
  public static Channel channel;
  private static final ObjectList inbox =new ObjectList();
  // HTTP messages waiting for the worker to post them.
  private static final ObjectList outbox =new ObjectList();
  private static PacketBuffer pending;

  /**
   * Opens the server connection named by the "server-url" setting: the application property,
   * else the system property, else the local stand-in's default. "http" urls poll over HTTP,
   * "socket" urls keep a socket open.
   */
  public static void connect()
  {
    String url =Ancient.instance.getAppProperty("server-url");
    if(url ==null)
      url =System.getProperty("server-url", "socket://127.0.0.1:7707");
    if(url.startsWith("http"))
    {
      // The session tag goes with every request, and in the url of polls.
      Resources.requestTag =Long.toString(System.currentTimeMillis() &0xffffffL, 16);
      channel =new HttpChannel();
      channel.url =url +(url.indexOf('?') <0 ? "?" : "&") +"s=" +Resources.requestTag;
    }
    else
      channel =new SocketChannel(url);
    networkStatus =shownStatus =0;
    new ChannelWorker(channel).start();
  }

  /**
   * Called from the channel's thread with a whole payload.
   */
  static void receive(PacketBuffer payload)
  {
    synchronized(inbox)
    {
      inbox.add(payload);
    }
  }

  /**
   * Dispatches the payloads that arrived since the last call, in order, and tells the player
   * once when the connection is lost.
   */
  public final void tick()
  {
    if(networkStatus !=shownStatus)
    {
      shownStatus =networkStatus;
      if(shownStatus ==1)
      {
        Resources.showOverlay =false;
        TextPainter.addMessage(Display.localize("lost"), 7);
      }
    }
    while(true)
    {
      PacketBuffer payload;
      synchronized(inbox)
      {
        if(inbox.size ==0)
          return;
        payload =(PacketBuffer)inbox.first();
        inbox.remove(0);
      }
      Resources.showOverlay =false;
      write(payload.getUnsignedByte(), payload);
    }
  }

  /**
   * Handles one incoming message of the given type whose fields follow in the buffer.
   */
  public static void write(int type, PacketBuffer in)
  {
    switch(type)
    {
      case 1:
        Resources.display.setMarkup(in.getString());
        break;
      case 2:
        int queue =in.getUnsignedByte();
        TextPainter.addMessage(in.getString(), queue);
        break;
      case 3:
        Display.saveAccount(in.getString());
        break;
      case 35:
      {
        GameObject object =GameObject.acquire();
        object.uid =in.getLong();
        object.load(in, 16);
        Resources.tileCache.insert(object);
        break;
      }
    }
  }

  /**
   * Starts an outgoing message of the given type with room for size bytes of fields. The first
   * two bytes are kept for the frame length.
   */
  static PacketBuffer begin(int type, int size)
  {
    pending =channel instanceof SocketChannel ? ((SocketChannel)channel).pool.acquire(size +3) : new PacketBuffer(size +3);
    pending.putShort(0);
    pending.putByte(type);
    return pending;
  }

  // Hands the message started by begin to the channel, and waits for the answer.
  static void commit()
  {
    if(channel instanceof SocketChannel)
    {
      BufferPool pool =((SocketChannel)channel).pool;
      pool.head =(pool.head +1) %pool.ring.length;
    }
    else
    {
      synchronized(outbox)
      {
        outbox.add(pending);
      }
    }
    Resources.showOverlay =true;
  }

  /**
   * On the HTTP worker: the next waiting message, framed by the channel, or null.
   */
  static PacketBuffer nextRequest(Channel http)
  {
    PacketBuffer message;
    synchronized(outbox)
    {
      if(outbox.size ==0)
        return null;
      message =(PacketBuffer)outbox.first();
      outbox.remove(0);
    }
    message.flip().skip(2);
    // Room for the session tag and the 4 bytes the frame adds.
    http.allocBuffer(message.remaining() +6 +2 *Resources.requestTag.length()).putBuffer(message);
    return http.nextPacket();
  }
  /**
   * Sends a page command with the name and value of every field on the page.
   */
  static void sendCommand(String command, Widget page)
  {
    ObjectList fields =new ObjectList();
    if(page !=null)
      ElementGroup.collectBlocks(page, fields);
    int size =2 +command.length() *2 +1;
    for(int i =fields.size; --i >=0; )
    {
      LayoutNode field =(LayoutNode)fields.get(i);
      if(field instanceof InputItem || field instanceof DropDownElement)
        size +=4 +(field.name ==null ? 0 : field.name.length() *2) +valueOf(field).length() *2;
      else
        fields.remove(i);
    }
    PacketBuffer out =begin(MSG_COMMAND, size);
    out.putString(command);
    out.putByte(fields.size);
    for(int i =-1; ++i <fields.size; )
    {
      LayoutNode field =(LayoutNode)fields.get(i);
      out.putString(field.name);
      out.putString(valueOf(field));
    }
    commit();
  }

  private static String valueOf(LayoutNode field)
  {
    return field instanceof InputItem ? ((InputItem)field).value : String.valueOf(field.column);
  }
}
