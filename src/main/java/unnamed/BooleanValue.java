/*
 * Token holding a boolean; text parses as true only when it equals "true" ignoring case, and
 * asString gives "true" or "false".
 */
package unnamed;

public final class BooleanValue extends Token
{
    public boolean value;
    public BooleanValue(String str)
    {
        if(str.toLowerCase().equals("true"))
            value = true;
        else
            value = false;
    }

    public BooleanValue(boolean val)
    {
        value = val;
    }

    public final String asString()
    {
        return (new Boolean(value)).toString();
    }
}
