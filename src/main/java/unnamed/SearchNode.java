package unnamed;

public final class SearchNode 
{
  public int key;
  public int width;
  public int height;
  public int span;
  public int x;
  public int y;
  
  public SearchNode next;
  
  public final void setBounds(int parX, int parY, int w, int h)
  {
    // x goes into the high 16 bits and y into the low bits, e.g. (3,5) gives 196613.
    key      =(parX<<16) +parY;
    width    =w;
    height   =h;
    span     =w +h;
    x        =parX;
    y        =parY;
  }
}
