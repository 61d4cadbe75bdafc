/*
 * Token holding text that asString returns unchanged.
 */
package unnamed;

public final class StringToken
                    extends Token
{
  public String text      =null;
  
  public
  StringToken(String text)
  {
    this.text =text;
  }
  
  public final String asString()
  {
    return text;
  }
}
