/*
 * Integer token storing an int, parsed from text or given directly, and returning it as decimal
 * text.
 */
package unnamed;

public final class IntToken                      extends Token
{
  public int value                      =0;

  public 
  IntToken(String value)
  {
    this.value =Integer.parseInt(value);
  }
  
  public
  IntToken(int value)
  {
    this.value =value;
  }
  
  public final
  String asString()
  {
    return Integer.toString(value);
  }
}
