/*
 * Abstract source of option names and tokens, with a name-to-index lookup.
 */
package unnamed;

public abstract class OptionSource
{
  public abstract 
  String[] getNames();
  
  public final
  int indexOfName(String name)
  {
    String[] names =getNames();
    if(names !=null)
    {
      for(int i=0; i<names.length; i++)
      {
        // Only stored names are lowercased, so the argument must be lowercase.
        if (name.equals(names[i].toLowerCase()))
          return i;
      }
    }
    return -1;
  }

  public abstract 
  Token create(TextBuffer source, ObjectList tokens, int state);
}
