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
 *   4  map       i16 x, i16 y, str place, u16 n, n bytes (TileMap.loadMap)   show a map with
 *                the player at (x, y); its objects follow inside the bytes as type-35 records
 *   5  player    i64 uid, then GameObject.load's fields for flag 4: u8 type, str "x`title`guild
 *                `name", i16 x, i16 y, u8 speed<<4|name colour, u8 stats, i8 stat0, i32 layout
 *   6  move      i64 uid, i16 x, i16 y               the object walks there along a path
 *   7  walker    i64 uid, then load's fields for flag 8: u8 type, str name, i16 x, i16 y,
 *                i8 speed, u8 stats                  an NPC the server moves
 *   9  radar     u8 1, i64 uid, u8 kind, i32 colour, i16 x, i16 y   a minimap entry
 *                u8 0, i64 uid                                      removes it
 *   10 party     u8 1, i64 uid, i8 glyph, i8 level, i8 hp, i8 mp, i8 state   adds a member
 *                u8 2, i64 uid, i8 hp, i8 mp, i8 level, i8 state           updates one
 *                u8 0, i64 uid  removes one;  u8 3, i64 uid  selects one
 *   11 stat      i64 uid, u8 index, i8 value         one of an object's stat bytes (2 HP and
 *                3 MP bar widths, 0..24)
 *   12 options   i32 bits                            display options (Resources.options)
 *   13 auto      u8 on                               the auto-play notice
 *   14 battle    u8 n, n x (i64 uid, u8 side, u8 slot, then load's fields for flag 8: u8 type,
 *                str name, i16 x, i16 y, i8 speed, u8 stats; then i8 hp, i8 mp)   a battle starts
 *   15 round     u8 n, n x (u8 mode, u8 sub, i16 key, u8 stance, i16 cursor, u8 barrier, u8 row,
 *                i64 actor, i64 target, u8 m, m x entry (SaveData: i64 uid, u8 kind, fields))
 *   16 end       u8 won                              the battle is over
 *   17 world map i16 node to preselect (-1 none), then WorldMap.load's packet: i8 width, i8 height,
 *                height x width x 2 cell bytes, i8 n, n x Item (i8 code, str name, i16 x, i16 y;
 *                the last one goes to slot 6), i8 m, m x i8 codes of the nodes listed as links
 *   35 spawn     i64 uid, then GameObject.load's fields for flag 16: u8 type, str name, i16 x,
 *                i16 y, i8 speed, u8 stats (speech), i8 kind (1 portal, 3 trigger, 4 purple
 *                name, other: NPC)
 *
 * Client to server:
 *   1  command   str command, u8 n, n x (str field name, str value)   a page command with the
 *                values of its page's text fields and drop-down lists (the chosen number)
 *   2  touch     i64 uid                          the player touched a portal or trigger
 *   The command "g:round" (no fields) tells the server a battle round has been played out,
 *   "g:menu" (the field's left soft key) asks for the menu page, "trans2:<node>" asks to travel
 *   to a world-map node.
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
      handleMessage(payload.getUnsignedByte(), payload);
    }
  }

  /**
   * Handles one incoming message of the given type whose fields follow in the buffer.
   */
  public static void handleMessage(int type, PacketBuffer in)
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
      case 4:
      {
        int x =in.getShort();
        int y =in.getShort();
        String place =in.getString();
        Resources.enterMap(x, y, place, in.getBytes(in.getShort() &0xffff));
        break;
      }
      case 5:
      {
        Player player =new Player();
        player.uid =in.getLong();
        player.load(in, 4);
        Resources.enterGame(player);
        break;
      }
      case 6:
      {
        GameObject object =Resources.objects.findNode(in.getLong());
        object.setTile(in.getShort(), in.getShort());
        break;
      }
      case 14:
        Resources.startBattle(in);
        break;
      case 15:
        Resources.startRound(in);
        break;
      case 16:
        Resources.endBattle();
        TextPainter.addMessage(Display.localize(in.getByte() !=0 ? "won" : "lost-battle"), 7);
        break;
      case 17:
        if(Resources.worldMap ==null)
          Resources.worldMap =new WorldMap();
        Resources.selectedNode =in.getShort();
        Resources.worldMap.load(in);
        break;
      case 7:
      case 35:
      {
        GameObject object =GameObject.acquire();
        object.uid =in.getLong();
        object.load(in, type ==7 ? 8 : 16);
        Resources.objects.insert(object);
        break;
      }
      case 9:
        if(in.getByte() ==0)
          Radar.removeEntry(in.getLong());
        else
        {
          Sprite entry =new Sprite();
          entry.tag =in.getLong();
          entry.kind =in.getByte();
          entry.color =in.getInt();
          entry.setTilePosition(in.getShort(), in.getShort());
          Radar.addEntry(entry);
        }
        break;
      case 10:
      {
        int op =in.getByte();
        long uid =in.getLong();
        if(op ==1)
          Bits.addItem(uid, in.getByte(), in.getByte(), in.getByte(), in.getByte(), in.getByte());
        else if(op ==2)
          Bits.updateItem(uid, in.getByte(), in.getByte(), in.getByte(), in.getByte());
        else if(op ==3)
          Bits.setSelectedId(uid);
        else
          Bits.removeItem(uid);
        break;
      }
      case 11:
      {
        long uid =in.getLong();
        GameObject object =uid ==Resources.player.uid ? Resources.player : Resources.objects.findNode(uid);
        PacketBuffer.setByteAt(object.stats, in.getUnsignedByte(), in.getByte());
        break;
      }
      case 12:
        Resources.options =in.getInt();
        break;
      case 13:
        Resources.player.pauseShown =in.getByte() !=0;
        break;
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
      ElementGroup.collectFocusable(page, fields);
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
    return field instanceof InputItem ? ((InputItem)field).value : String.valueOf(field.number);
  }
}
