/*
 * Parses and evaluates each snippet in one pass by recursive descent, one method per grammar
 * level, all sharing the token list and the cursor pos. setText only files the program's groups;
 * run lexes a snippet and executes it statement by statement. A call to a group re-enters run,
 * which saves and restores the caller's cursor. Variables live in one table shared by every
 * snippet and group, and setText does not clear it. Values are Token objects: IntToken,
 * StringToken, BooleanValue and ArrayValue.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Runs page scripts. A snippet is statements separated by ';' or line breaks:
 *
 *   stmt ::= 'dim' NAME '(' expr {',' expr} ')' | NAME ['(' expr {',' expr} ')'] '=' expr
 *          | 'if' expr 'then' stmt | call
 *   expr ::= and {'|' and}        and  ::= not {'&' not}      not ::= '!' not | cmp
 *   cmp  ::= sum [('='|'<>'|'<'|'>'|'<='|'>=') sum]             sum ::= prod {('+'|'-') prod}
 *   prod ::= atom {('*'|'/') atom}
 *   atom ::= INT | '"' text '"' | 'true' | 'false' | NAME | NAME '(' args ')' | '(' expr ')'
 *
 * Names are case-insensitive. A call goes to the listener's function of that name, else to the
 * group of the program (the "s" element) that starts with the line "name:". A fault stops the
 * snippet and is reported; the page goes on.
 */
public final class TextBuffer
{
  /**
   * Lower-cased group name to its body text, one statement per line.
   */
  private final Hashtable groups =new Hashtable();
  private final Hashtable variables =new Hashtable();
  private OptionSource listener;
  /**
   * The parse cursor, used by every parsing method below; run saves and restores it.
   */
  private ObjectList tokens;
  private int pos;

  /**
   * Takes the program: groups of statements, each after a line "name:".
   */
  public final void setText(String program)
  {
    groups.clear();
    String group =null;
    StringBuffer body =new StringBuffer();
    int start =0;
    // The test is <= rather than < so that the text after the last line break is still read. For
    // example, "a:\nx=1\nb:\ny()" files a as "x=1\n" and b as "y()\n".
    while(start <=program.length())
    {
      int end =program.indexOf('\n', start);
      if(end <0)
        end =program.length();
      String line =program.substring(start, end).trim();
      // A label is at least two characters and has no space, so "go on:" counts as a statement
      // line.
      if(line.endsWith(":") && line.indexOf(' ') <0 && line.length() >1)
      {
        // Lines before the first label are collected and then dropped by setLength. A repeated
        // label replaces the earlier group.
        if(group !=null)
          groups.put(group, body.toString());
        group =line.substring(0, line.length() -1).toLowerCase();
        body.setLength(0);
      }
      else
        body.append(line).append('\n');
      start =end +1;
    }
    if(group !=null)
      groups.put(group, body.toString());
  }

  public final void setListener(OptionSource source)
  {
    listener =source;
  }

  // Runs the program's group of that name.
  public final void setOptionGroup(String group)
  {
    // Goes through call, so a listener function with the same name wins over the group.
    run(group +"()");
  }

  public final void run(String snippet)
  {
    // A nested run, from call, must leave the caller's parse where it was.
    ObjectList saved =tokens;
    int savedPos =pos;
    try
    {
      tokens =lex(snippet);
      pos =0;
      while(pos <tokens.size)
      {
        // Empty statements such as ";;" are skipped. Two statements on one line without a
        // separator fail at expect(";").
        if(!peek(";"))
          statement();
        if(pos <tokens.size)
          expect(";");
      }
    }
    catch(RuntimeException e)
    {
      // The fault ends only this snippet. In a nested run the caller's snippet continues, and the
      // call yields 0.
      Display.reportError("script: " +e.getMessage());
    }
    finally
    {
      tokens =saved;
      pos =savedPos;
    }
  }

  private void statement()
  {
    Object first =tokens.get(pos);
    if("dim".equals(first))
    {
      pos++;
      String name =name();
      ObjectList sizes =arguments();
      int[] dims =new int[sizes.size];
      for(int i =-1; ++i <dims.length; )
        dims[i] =integer((Token)sizes.get(i));
      // Each size must evaluate to an integer. Redimming replaces the whole variable.
      variables.put(name, new ArrayValue(dims));
    }
    else if("if".equals(first))
    {
      pos++;
      boolean condition =bool(expression());
      expect("then");
      // A false condition skips tokens up to the next ';'. The whole rest of the line is skipped,
      // including a nested if.
      if(condition)
        statement();
      else
        while(pos <tokens.size && !peek(";"))
          pos++;
    }
    else if(first instanceof String && pos +1 <tokens.size && isAssignment())
    {
      String name =name();
      ObjectList index =peek("(") ? arguments() : null;
      // Steps over the '=' that isAssignment found. Because of that check, "x = 1" at the start of
      // a statement assigns rather than compares.
      pos++;
      Token value =expression();
      // The last index picks the slot in the innermost array that element returns. An index out of
      // range throws, and run reports it.
      if(index ==null)
        variables.put(name, value);
      else
        element(name, index).elements[integer((Token)index.last())] =value;
    }
    else
      expression();
  }

  // NAME '=' or NAME '(' ... ')' '=' at pos.
  private boolean isAssignment()
  {
    // Opcode 14 is '(' and 15 is ')'. Balanced parentheses are skipped, so "a(1,(2))=3" is still
    // seen as an assignment.
    int at =pos +1;
    if(isOperator(tokens.get(at), 14))
    {
      int depth =0;
      do
      {
        Object t =tokens.get(at++);
        if(isOperator(t, 14))
          depth++;
        else if(isOperator(t, 15))
          depth--;
      }
      while(depth >0 && at <tokens.size);
    }
    return at <tokens.size && isOperator(tokens.get(at), 7);
  }

  private Token expression()
  {
    Token left =conjunction();
    while(peekOperator(13))
    {
      pos++;
      // Both sides are always evaluated, with no short-circuit, and both must be true or false.
      boolean right =bool(conjunction());
      left =new BooleanValue(bool(left) | right);
    }
    return left;
  }

  private Token conjunction()
  {
    Token left =negation();
    while(peekOperator(12))
    {
      pos++;
      boolean right =bool(negation());
      left =new BooleanValue(bool(left) & right);
    }
    return left;
  }

  private Token negation()
  {
    // '!' takes a whole comparison, so "!a=b" means !(a=b).
    if(peekOperator(11))
    {
      pos++;
      return new BooleanValue(!bool(negation()));
    }
    Token left =sum();
    // At most one comparison is allowed, so "1<2<3" fails with "';' expected".
    if(pos <tokens.size && tokens.get(pos) instanceof OperatorToken && ((OperatorToken)tokens.get(pos)).isComparison())
    {
      int op =((OperatorToken)tokens.get(pos++)).opCode;
      Token right =sum();
      // Two integers compare numerically. Any other pair allows only = and <>, comparing their
      // string forms.
      if(left instanceof IntToken && right instanceof IntToken)
      {
        int a =integer(left), b =integer(right);
        return new BooleanValue(op ==5 ? a >b : op ==6 ? a <b : op ==7 ? a ==b : op ==8 ? a >=b : op ==9 ? a <=b : a !=b);
      }
      if(op !=7 && op !=10)
        throw new RuntimeException("cannot order " +left.asString());
      boolean same =String.valueOf(left.asString()).equals(right.asString());
      return new BooleanValue(op ==7 ? same : !same);
    }
    return left;
  }

  private Token sum()
  {
    Token left =product();
    while(peekOperator(1) || peekOperator(2))
    {
      int op =((OperatorToken)tokens.get(pos++)).opCode;
      Token right =product();
      // '+' concatenates when either side is not an integer. Evaluation runs left to right, so in
      // 1+2+"x" the numbers are added first. '-' needs integers.
      if(op ==1 && !(left instanceof IntToken && right instanceof IntToken))
        left =new StringToken(left.asString() +right.asString());
      else
        left =new IntToken(op ==1 ? integer(left) +integer(right) : integer(left) -integer(right));
    }
    return left;
  }

  private Token product()
  {
    Token left =atom();
    while(peekOperator(3) || peekOperator(4))
    {
      int op =((OperatorToken)tokens.get(pos++)).opCode;
      int right =integer(atom());
      if(op ==4 && right ==0)
        throw new RuntimeException("division by zero");
      // Java int arithmetic applies: 7/2 gives 3, and overflow wraps.
      left =new IntToken(op ==3 ? integer(left) *right : integer(left) /right);
    }
    return left;
  }

  private Token atom()
  {
    if(pos >=tokens.size)
      throw new RuntimeException("unexpected end");
    Object t =tokens.get(pos);
    if(isOperator(t, 14))
    {
      pos++;
      Token inner =expression();
      expect(")");
      return inner;
    }
    if(t instanceof Token && !(t instanceof OperatorToken))
    {
      pos++;
      // A literal is returned as the token object the lexer made.
      return (Token)t;
    }
    if(!(t instanceof String) || ";".equals(t))
      throw new RuntimeException("unexpected " +(t instanceof Token ? ((Token)t).asString() : (String)t));
    String name =name();
    if(!peek("("))
    {
      Token value =(Token)variables.get(name);
      if(value ==null)
        throw new RuntimeException("unknown name " +name);
      return value;
    }
    ObjectList args =arguments();
    // NAME( reads an array element if the variable holds an array; otherwise it is a call.
    if(variables.get(name) instanceof ArrayValue)
      return element(name, args).elements[integer((Token)args.last())];
    return call(name, args);
  }

  private Token call(String name, ObjectList args)
  {
    int function =listener ==null ? -1 : listener.indexOfName(name);
    if(function >=0)
      return listener.create(this, args, function);
    String group =(String)groups.get(name);
    if(group ==null)
      throw new RuntimeException("unknown function " +name);
    // The arguments are evaluated, but the group sees only the shared variables.
    run(group);
    return new IntToken(0);
  }

  // The innermost array holding the element the index list points at.
  private ArrayValue element(String name, ObjectList index)
  {
    Token array =(Token)variables.get(name);
    // Walks every index but the last. For a(1,2), elements[1] must itself be an array, which is
    // returned.
    for(int i =0; i <index.size -1; i++)
      array =((ArrayValue)array).elements[integer((Token)index.get(i))];
    if(!(array instanceof ArrayValue))
      throw new RuntimeException(name +" is not an array");
    return (ArrayValue)array;
  }

  // '(' [expr {',' expr}] ')'
  private ObjectList arguments()
  {
    ObjectList args =new ObjectList();
    expect("(");
    // Allows an empty list "()".
    if(!peekOperator(15))
    {
      args.add(expression());
      while(peek(","))
      {
        pos++;
        args.add(expression());
      }
    }
    expect(")");
    return args;
  }

  private String name()
  {
    Object t =tokens.get(pos++);
    if(!(t instanceof String) || !isNameStart(((String)t).charAt(0)))
      throw new RuntimeException("name expected");
    return (String)t;
  }

  private static int integer(Token t)
  {
    if(!(t instanceof IntToken))
      throw new RuntimeException("number expected: " +t.asString());
    return ((IntToken)t).value;
  }

  private static boolean bool(Token t)
  {
    if(!(t instanceof BooleanValue))
      throw new RuntimeException("true or false expected: " +t.asString());
    return ((BooleanValue)t).value;
  }

  private boolean peek(String s)
  {
    if(pos >=tokens.size)
      return false;
    Object t =tokens.get(pos);
    // Plain strings match ';' ',' and names; operators match by their text, which lets expect(")")
    // work.
    return s.equals(t) || (t instanceof OperatorToken && s.equals(((OperatorToken)t).asString()));
  }

  private boolean peekOperator(int code)
  {
    return pos <tokens.size && isOperator(tokens.get(pos), code);
  }

  private static boolean isOperator(Object t, int code)
  {
    return t instanceof OperatorToken && ((OperatorToken)t).opCode ==code;
  }

  private void expect(String s)
  {
    if(!peek(s))
      throw new RuntimeException("'" +s +"' expected");
    pos++;
  }

  private static boolean isNameStart(char c)
  {
    // Also admits every character above 0x2e80.
    return c =='_' || Character.isLowerCase(c) || Character.isUpperCase(c) || c >0x2e80;
  }

  /**
   * Literals and operators become tokens; names (lower-cased) and ';' ',' stay strings. Line
   * breaks separate statements like ';'.
   */
  private static ObjectList lex(String text)
  {
    ObjectList out =new ObjectList();
    int i =0;
    int n =text.length();
    while(i <n)
    {
      char c =text.charAt(i);
      if(c =='\n' || c ==';')
      {
        out.add(";");
        i++;
      }
      else if(c <=' ')
        i++;
      else if(c ==',')
      {
        out.add(",");
        i++;
      }
      else if(c =='"')
      {
        // There is no escape: a string ends at the next quote.
        int end =text.indexOf('"', i +1);
        if(end <0)
          throw new RuntimeException("unclosed string");
        out.add(new StringToken(text.substring(i +1, end)));
        i =end +1;
      }
      else if(c >='0' && c <='9')
      {
        int start =i;
        while(i <n && text.charAt(i) >='0' && text.charAt(i) <='9')
          i++;
        // Only digits form a number, so a leading '-' is lexed as an operator.
        out.add(new IntToken(text.substring(start, i)));
      }
      else if(isNameStart(c))
      {
        int start =i;
        while(i <n && (isNameStart(text.charAt(i)) || (text.charAt(i) >='0' && text.charAt(i) <='9')))
          i++;
        String word =text.substring(start, i).toLowerCase();
        out.add(word.equals("true") || word.equals("false") ? (Object)new BooleanValue(word) : word);
      }
      else
      {
        // the longest operator first, so ">=" is not read as ">" then "="
        OperatorToken op =i +1 <n ? new OperatorToken(text.substring(i, i +2)) : null;
        // Opcode 0 marks text that is not an operator.
        if(op ==null || op.opCode ==0)
          op =new OperatorToken(text.substring(i, i +1));
        if(op.opCode ==0)
          throw new RuntimeException("bad token " +c);
        out.add(op);
        i +=op.asString().length();
      }
    }
    return out;
  }
}
