package unnamed;

/**
 * The game server connection over a socket. Outgoing frames queue in the pool's ring: the game
 * thread fills acquire(n) and commits it, the writer worker takes it with nextPacket. Incoming
 * frames are handed to Stream, which dispatches them on the game thread.
 */
public final class SocketChannel extends Channel
{
  public ChannelWorker writerThread;
  public ChannelWorker readerThread;
  public final BufferPool pool;

  public SocketChannel(String url)
  {
    this.url =url;
    pool =new BufferPool(this);
    ready =true;
  }

  /**
   * 0 connected, 1 connection lost.
   */
  public static void setNetworkStatus(int status)
  {
    Stream.networkStatus =status;
  }

  public final void closeConnection()
  {
    ready =false;
    if(writerThread !=null)
      writerThread.running =false;
    if(readerThread !=null)
      readerThread.running =false;
  }

  public final void handleFrame(PacketBuffer frame, int length)
  {
    frame.setLimit(length).setPosition(0);
    Stream.receive(frame);
  }

  // Each frame gets its own array, since the game thread reads it after the reader moves on.
  public final PacketBuffer allocBuffer(int length)
  {
    return new PacketBuffer(length);
  }

  public final void onDataReceived()
  {
  }

  public final void release()
  {
  }

  public final boolean accept(PacketBuffer frame, int length)
  {
    return true;
  }

  // The loss itself is shown through setNetworkStatus, which the worker calls first.
  public final void onError(Exception error)
  {
  }

  /**
   * The next committed message as a wire frame: its 2-byte length, masked like incoming
   * lengths with the channel state, then the payload.
   */
  public final PacketBuffer nextPacket()
  {
    if(pool.tail ==pool.head)
      return null;
    PacketBuffer frame =pool.ring[pool.tail];
    frame.flip();
    int length =frame.limit() -2;
    frame.data[0] =(byte)((length >>8) ^state);
    frame.data[1] =(byte)(length ^state);
    pool.tail =(pool.tail +1) %pool.ring.length;
    return frame;
  }
}
