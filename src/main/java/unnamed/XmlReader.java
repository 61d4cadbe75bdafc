package unnamed;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;

/**
 * Page markup reader over kXML. Event codes are XmlPullParser's: 1 end of document, 2 start tag,
 * 3 end tag, 4 text. Every next() refreshes the public fields; parse errors surface unchecked.
 */
public final class XmlReader
{
  private final KXmlParser parser =new KXmlParser();
  public String tagName;
  public int eventType;
  public int depth;
  public int attributeCount;

  public final void setInput(InputStream in, String encoding)
  {
    try
    {
      parser.setInput(in, encoding);
      refresh();
    }
    catch(Exception e)
    {
      throw new RuntimeException(e.toString());
    }
  }

  public final int next()
  {
    try
    {
      parser.next();
    }
    catch(Exception e)
    {
      throw new RuntimeException(e.toString());
    }
    return refresh();
  }

  private int refresh()
  {
    try
    {
      eventType =parser.getEventType();
    }
    catch(Exception e)
    {
      throw new RuntimeException(e.toString());
    }
    tagName =(eventType ==2 ||eventType ==3) ? parser.getName() : null;
    depth =parser.getDepth();
    attributeCount =eventType ==2 ? parser.getAttributeCount() : 0;
    return eventType;
  }

  public final String attribute(String name)
  {
    return parser.getAttributeValue(null, name);
  }

  public final String attributeName(int index)
  {
    return parser.getAttributeName(index);
  }

  public final String attributeValue(int index)
  {
    return parser.getAttributeValue(index);
  }

  // Null unless the current event is text, which ElementGroup.parseText relies on.
  public final String getText()
  {
    return eventType ==4 ? parser.getText() : null;
  }

  /**
   * From a start tag, the element's text ("" when empty); the reader is left on its end tag.
   */
  public final String readText()
  {
    String text;
    try
    {
      text =parser.nextText();
    }
    catch(Exception e)
    {
      throw new RuntimeException(e.toString());
    }
    refresh();
    return text;
  }

  /**
   * Advances until the current event is ev with tag name nm (any name when nm is null), testing
   * before it moves. The end of the document stops any other search.
   */
  public final void seekTo(int ev, String nm)
  {
    while(!(eventType ==ev && (nm ==null || nm.equals(tagName))))
    {
      if(eventType ==1)
        throw new RuntimeException("unexpected end of document");
      next();
    }
  }
}
