package unnamed;

/**
 * Tells the server the player touched a map object (a portal or a trigger).
 */
public final class Interaction
{
  public static void report(long uid)
  {
    PacketBuffer out =Stream.begin(Stream.MSG_TOUCH, 8);
    out.putLong(uid);
    Stream.commit();
  }
}
