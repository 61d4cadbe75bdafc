/*
 * Search node holding coordinates, costs g and h, their sum, and a link to another node.
 */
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
  
  public final void init(int x, int y, int g, int h)
  {
    key      =(x<<16) +y;
    this.g   =g;
    this.h   =h;
    cost     =g +h;
    this.x   =x;
    this.y   =y;
  }
}
