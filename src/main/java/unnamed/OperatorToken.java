/*
 * Operator token that maps its text to a numeric opCode and classifies it as a comparison or
 * logical operator. Unknown text gets opCode 0, which neither classification accepts.
 */
package unnamed;

public final class OperatorToken
                     extends Token
{
  public byte opCode    =0;
  private String text   =null;
  
  public
  OperatorToken(String value)
  {
    text =value;
    
    // Codes: 1 to 4 arithmetic, 5 to 10 comparisons, 11 for !, 12 for &, 13 for |, and 14 and 15
    // for the parentheses.
    if(text.equals("+"))
      opCode =1;
    else if(text.equals("-"))
      opCode =2;
    else if(text.equals("*"))
      opCode =3;
    else if(text.equals("/"))
      opCode =4;
    else if(text.equals(">"))
      opCode =5;
    else if(text.equals("<"))
      opCode =6;
    else if(text.equals("="))
      opCode =7;
    else if(text.equals(">="))
      opCode =8;
    else if(text.equals("<="))
      opCode =9;
    else if(text.equals("<>"))
      opCode =10;
    else if(text.equals("!"))
      opCode =11;
    else if(text.equals("("))
      opCode =14;
    else if(text.equals(")"))
      opCode =15;
    else if(text.equals("&"))
      opCode =12;
    else if(text.equals("|"))
      opCode =13;
    else opCode =0;
  }
  
  /**
   * Returns the original operator text, not the code.
   */
  public final
  String asString()
  {
    return text;
  }
  
  //comparisons, negation, and/or
  public final boolean isLogicalOp()
  {
    // Codes 5 through 13: every comparison plus !, & and |.
    if(opCode ==5 ||
        opCode ==6 ||
        opCode ==7 ||
        opCode ==8 ||
        opCode ==9 ||
        opCode ==10 ||
        opCode ==11 ||
        opCode ==12 ||
        opCode ==13)
      return true;
    return false;
  }
  
  //>, <, =, >=, <=, <>
  public final boolean isComparison()
  {
    if(opCode ==5 ||
        opCode ==6 ||
        opCode ==7 ||
        opCode ==8 ||
        opCode ==9 ||
        opCode ==10)
      return true;
    return false;
  }
}
