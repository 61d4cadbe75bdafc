package unnamed;

/**
 * Takes an HTTP response body off the channel's single buffer, which the next poll reuses, and
 * queues it for the game thread like a socket frame.
 */
public final class BufferRecycler
{
  public static void recycle(PacketBuffer body)
  {
    PacketBuffer copy =new PacketBuffer(body.remaining());
    copy.putBuffer(body);
    Stream.receive(copy.flip());
  }
}
