package unnamed;

public final class Item
{
  public String name;
  public int offset;
  public int limit;
  public short code;

  public final void read(PacketBuffer buffer, int base)
  {
    // Read order follows the packet layout: code, name, offset, limit.
    code =(short)buffer.getByte();
    name =buffer.getString();
    offset =buffer.getShort() + base;
    limit  =buffer.getShort() + 32;
  }
}
