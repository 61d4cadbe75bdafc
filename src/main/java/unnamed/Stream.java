package unnamed;

/**
 * The client's messages. A payload is one type byte, then its fields; strings are a u16 count of
 * UTF-16 units. Socket frames carry a masked u16 length before the payload; HTTP requests carry
 * "00 01, type, u16 count of the rest, rest" (HttpChannel.nextPacket). Incoming payloads queue
 * here from the channel's thread and are dispatched by tick() on the game thread.
 *
 * Server to client:
 *   1  page      str markup                      a page to show (Display.setMarkup)
 *   2  message   u8 queue (1, 5, 6, 7), str text a HUD message (TextPainter.addMessage)
 *   35 spawn     i64 uid, then GameObject.load's fields for flag 16: u8 type, str name, i16 x,
 *                i16 y, i8 speed, u8 stats, i8 kind
 *
 * Client to server:
 *   1  command   str command, u8 n, n x (str field name, str value)   a page command
 *   2  touch     i64 uid                          the player touched a portal or trigger
 */
public final class Stream
{
  public static final int MSG_COMMAND =1;
  public static final int MSG_TOUCH =2;

  // 0 connected, 1 connection lost (SocketChannel.setNetworkStatus).
  public static int networkStatus;
  public static Channel channel;
  private static final ObjectList inbox =new ObjectList();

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
   * Dispatches the payloads that arrived since the last call, in order.
   */
  public final void tick()
  {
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
   * Starts an outgoing message of the given type with room for size bytes of fields.
   */
  static PacketBuffer begin(int type, int size)
  {
    PacketBuffer out =((SocketChannel)channel).pool.acquire(size +3);
    out.putShort(0);
    out.putByte(type);
    return out;
  }

  // Hands the message started by begin to the writer.
  static void commit()
  {
    BufferPool pool =((SocketChannel)channel).pool;
    pool.head =(pool.head +1) %pool.ring.length;
  }

  /**
   * Sends a page command with the name and value of every input field on the page.
   */
  static void sendCommand(String command, Widget page)
  {
    ObjectList fields =new ObjectList();
    if(page !=null)
      ElementGroup.collectBlocks(page, fields);
    int size =2 +command.length() *2 +1;
    for(int i =fields.size; --i >=0; )
    {
      if(fields.get(i) instanceof InputItem)
      {
        InputItem field =(InputItem)fields.get(i);
        size +=4 +(field.name ==null ? 0 : field.name.length() *2) +field.value.length() *2;
      }
      else
        fields.remove(i);
    }
    PacketBuffer out =begin(MSG_COMMAND, size);
    out.putString(command);
    out.putByte(fields.size);
    for(int i =-1; ++i <fields.size; )
    {
      InputItem field =(InputItem)fields.get(i);
      out.putString(field.name);
      out.putString(field.value);
    }
    commit();
  }
}
