package unnamed;

/**
 * Base for parsed tokens; every subclass must render its current state as text.
 */
public abstract class Token
{
  /**
   * Provides the string which is representative of the token state.
   * @return Returns the string expression of the Token. 
   */
  public abstract String asString();
}
