package unnamed;

public final class SearchNode 
{
  public int key;
  public int g;
  public int h;
  public int cost;
  public int x;
  public int y;
  
  public SearchNode link;
  
  public final void init(int parX, int parY, int w, int h)
  {
    // x goes into the high 16 bits and y into the low bits, e.g. (3,5) gives 196613.
    key      =(parX<<16) +parY;
    g        =w;
    this.h   =h;
    cost     =w +h;
    x        =parX;
    y        =parY;
  }
}
