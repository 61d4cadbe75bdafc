package unnamed;

public final class Item
{
  public String name;
  public int x;
  public int y;
  public short code;

  public final void read(PacketBuffer buffer, int offsetX)
  {
    // Read order follows the packet layout: code, name, x, y.
    code =(short)buffer.getByte();
    name =buffer.getString();
    x =buffer.getShort() + offsetX;
    y  =buffer.getShort() + 32;
  }
}
