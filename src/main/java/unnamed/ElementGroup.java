package unnamed;

/**
 * Container node; the children array starts at 4 slots and doubles when full.
 */
public abstract class ElementGroup
                     extends LayoutNode
{
  public
  ElementGroup()
  {
    children      =new LayoutNode[4];
    childCount    =0;
    // Field initializers run before this body, so these values replace them: -1 means nothing
    // selected.
    selectedIndex =-1;
  }
  
  //ссылка на массив child
  public LayoutNode[] children              =null;
  //количество child
  public short childCount                   =0;
  
  //активный элемент 
  public int selectedIndex                  =0;
  
  // Depth of this element's start tag, used to find its matching end tag.
  public int depth;

  /**
   * Добавись в массив новый эдемент 
   * if array is full these reconstruct array
   */
  public void addChild(LayoutNode child)
  {
    if(children.length <=childCount)
      growChildren();
      
    //set as child element
    children[childCount] =child;
    childCount++;
    
    //set as child's parent
    child.parent =this;
  }
  
  /**
   * Удаляет переданный объект LayoutNode
   * @param child
   */
  public final
  void removeChild(LayoutNode child)
  {
    // Once the child is found, each later slot takes its right neighbour's value, closing the gap.
    // Nested groups are searched only for slots before the match.
    boolean found =false;
    
    for(int i =0; i <childCount; i++) 
    {
      if ((children[i] ==child) || found)
      {
        found =true;
        if(i+1 <children.length)
          children[i]   =children[i+1];
      }
      else
      {
        if(children[i] instanceof ElementGroup)
        {
          ((ElementGroup)children[i]).removeChild(child);
        }
      }
    }
    // After a removal at this level, focus moves to the first visible focusable node under the
    // root widget, or to none if there is none.
    if (found)
    {
      //уменьшить кол-во жчерних
      childCount--;
      //root widget of the child
      Widget parent =child.getRoot();
      //deselect all
      parent.selectItem(null);
      //формируем новый список 
      ObjectList blocks =new ObjectList();
      
      //наполняем список  focusables
      ElementGroup.collectFocusable(parent, blocks);
      
      //select first focusable
      if (blocks.size >0)
        parent.selectItem((LayoutNode)blocks.get(0));
    }
  }
  
  public final
  LayoutNode getChild(int index)
  {
    // Out-of-range indexes return null, not an exception.
    if (childCount >index && index >=0)
      return children[index];
    else
      return null;
  }
  
  /**
   * Evaluates child index
   */
  public final
  int indexOfChild(LayoutNode child)
  {
    for(int i =0; i <childCount; i++) 
    {
      if (children[i] ==child)
        return i;
    }
    return -1;
  }

  /**
   * Parse all name of the child tags
   */
  public final
  void parseChild(XmlReader xmlReader)
  {
    String tag;
    tag =xmlReader.tagName;
    
    // Each known tag builds its node, which reads its own markup through loadAttributes or seekTag
    // before being appended. Unknown tags add nothing.
    if (tag.equals("br"))
    {
      BreakElement be = new BreakElement(this);
      LayoutNode.seekTag(xmlReader,"br");
      addChild(be);
    }
    else if (tag.equals("a"))
    {
      FormItem  newForm =new FormItem(this);
      newForm.loadAttributes(xmlReader);
      addChild(newForm);
    }
    else if (tag.equals("i"))
    {
      InputItem input =new InputItem(this);
      input.loadAttributes(xmlReader);
      addChild(input);
    }
    else if (tag.equals("tb"))
    {
      LayoutNode block;
      block =new GameContext(this);
      block.loadAttributes(xmlReader);
      
      // Wide screens enlarge the block by 30% in integer math, capped at the screen size. For
      // example, a width of 200 becomes 260.
      if(MainCanvas.screenWidth >330)
      {
        block.width +=block.width * 3/10;
        block.width =(block.width >MainCanvas.screenWidth) ? (short)MainCanvas.screenWidth : block.width;
        block.height+=block.height * 3 /10;
        block.height =(block.height >MainCanvas.screenHeight) ? (short)MainCanvas.screenHeight : block.height;
      }
      addChild(block);
    }
    else if (tag.equals("tr"))
    {
      TableRow tableRow;
      tableRow =new TableRow(this);
      tableRow.loadAttributes(xmlReader);
      addChild(tableRow);
    }
    else if (tag.equals("td"))
    {
      CellElement cellElem =new CellElement(this);
      cellElem.loadAttributes(xmlReader);
      addChild(cellElem);
    }
    else if (tag.equals("exp"))
    {
      Panel panel =new Panel(this);
      panel.loadAttributes(xmlReader);
      addChild(panel);
    }
    if (tag.equals("ddl"))
    {
      DropDownElement ddlist =new DropDownElement(this);
      ddlist.loadAttributes(xmlReader);
      addChild(ddlist);
    }
    if (tag.equals("map"))
    {
      ScrollItem map =new ScrollItem(this);
      LayoutNode.seekTag(xmlReader,"map");
      addChild(map);
    }
  }
  
  /**
   * Парсит текстовое значения 
   * допустим значения 
   * 
   * <p>
   * страница пример текста
   * </p>    
   * 
   * @param xmlReader
   */
  public final 
  void parseText(XmlReader xmlReader)
  {
    String text;
    if ((text =xmlReader.getText()) !=null)
    {
      // Line breaks become spaces and the ends are trimmed; text left blank adds no node.
      text =text.replace('\n', ' ');
      text =text.replace('\r', ' ');
      text =text.trim();
      
      if(text.length() >0)
      {
        FormItem span =new FormItem(this);
        span.summary =text;
        addChild(span);
      }
    }
  }
  
  /**
   * Reconstruct an children Array
   */
  public final void growChildren()
  {
    // Doubles the capacity, e.g. from 4 to 8; only the first childCount slots are copied.
    LayoutNode[] newChildren =
      new LayoutNode[children.length << 1];
    System.arraycopy(children, 0, newChildren, 0, childCount);
    children    =newChildren;
  }
  
  /**
   * Поиск обекта 
   * @param name - string value of child to find
   */
  public final
  LayoutNode findByName(String name)
  {
    // Depth-first search: this group is checked first, then each child in order; the first match
    // wins.
    if (this.name !=null && this.name.equals(name))
      return this;
    for(int i =0; i <childCount; i++) 
    {
      LayoutNode child;
      if ((child =getChild(i).findByName(name)) !=null)
        return child;
    }
    return null;
  }
  
  /**
   * @param group 
   *      ElementGroup need to examine
   * @param list 
   *      Output data list type of ObjectList
   * @return
   *    Returns only nodes that satisfy the condition 
   */
  public static 
  ObjectList collectFocusable(ElementGroup group, ObjectList list)
  {
    // A null list starts a new one. Visible focusable nodes are added without descending into
    // them, and invisible subtrees are skipped whole.
    if (list ==null)
    {
      list =new ObjectList();
    }
    short count =group.childCount;
    for(int i =0; i <count; i++)
    {
      LayoutNode  child;
      if ((child =group.getChild(i)).isFocusable()
        && child.isVisible()) 
      {
        list.add(child);
      }
      else if (child instanceof ElementGroup && child.isVisible())
      {
        collectFocusable((ElementGroup)child, list);
      }
    }
    return list;
  }
  
  /**
   * @param group 
   *      ElementGroup need to examine
   * @param list 
   *      Output data list type of ObjectList
   * @return
   *    Returns only nodes that satisfy the condition 
   */
  public static 
  ObjectList collectClickable(ElementGroup group, ObjectList list)
  {
    // Same walk as collectFocusable, but it picks clickable nodes instead of focusable ones.
    if (list ==null)
    {
      list =new ObjectList();
    }
    short count =group.childCount;
    LayoutNode  child;
    
    for(int i =0; i <count; i++)
    {
      if ((child =group.getChild(i)).isClickable() 
        && child.isVisible()) 
      {
        list.add(child);
      }
      else if (child instanceof ElementGroup 
        && child.isVisible())
      {
        collectClickable((ElementGroup)child, list);
      }
    }
    return list;
  }
  
  /**
   * @param group 
   *      ElementGroup need to examine
   * @param list 
   *      Output data list type of ObjectList
   * @return
   *    Returns only nodes that satisfy the condition 
   */
  public static 
  ObjectList collectLeaves(ElementGroup group, ObjectList list)
  {
    // Same walk as collectClickable: it collects visible clickable nodes.
    if (list ==null)
    {
      list =new ObjectList();
    }
    short count =group.childCount;
    LayoutNode  child;
    
    for(int i =0; i <count; i++)
    {
      if ((child =group.getChild(i)).isClickable() 
        && child.isVisible()) 
      {
        list.add(child);
      }
      else if (child instanceof ElementGroup 
        && child.isVisible())
      {
        collectLeaves((ElementGroup)child, list);
      }
    }
    return list;
  }
}
