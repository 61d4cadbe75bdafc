/*
 * Growable array list of objects, with size counting the used slots at the front of the backing
 * array. add, insert and setSize enlarge that array through grow. Removal shifts later elements
 * left and nulls the freed slot, so slots from size onward hold null.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ObjectList
{
  private Object[] elements;
  private int growth;
  public int size;
  
  public
  ObjectList()
  {
    this(10);
  }
  
  public
  ObjectList(final int initSize)
  {
    this(initSize, 0);
  }
  
  public
  ObjectList(final int initSize, final int grow)
  {
    //non-negative capacity allocates the storage array
    if(initSize >=0)
      elements =new Object[initSize];
    //throw exception when invalid array size is provided
    else throw new IllegalArgumentException("Illegal Capacity: "+ initSize);
    growth =grow;
  }
  
  public final 
  void  copyTo(Object[] output)
  {
    // Copies the first size elements, from back to front, so output must be at least size long.
    for(int i=size; i-->0; )
      output[i] =elements[i];
  }
  
  private void grow(int capacity)
  {
    final int cur          =elements.length;
    final Object[] curData =elements;
    int newSize;
    
    // With growth 0 or less the capacity doubles, otherwise it rises by growth: for example, 10
    // slots with growth 0 become 20. The result is never below the requested capacity, so a
    // length-0 array still grows.
    newSize =
      (growth <=0) 
      ?(cur<<1) 
      : (curData.length+growth);
    
    if(newSize <capacity)
      newSize =capacity;
    
    elements =new Object[newSize];
    
    System.arraycopy(curData, 0, elements, 0, size);
  }

  public final
  void  setSize(int newSize)
  {
    // Grows only when the new size passes the capacity; shrinking nulls the dropped slots.
    if (newSize > size
      && newSize > elements.length)
    {
      grow(newSize);
    }
    else
    {
      for(int i=newSize; i<size; i++)
        elements[i] =null;
    }
    size =newSize;
  }
  
  public final 
  int getSize()
  {
    return size;
  }
  
  public final boolean contains(Object obj)
  {
    if (indexOf(obj) >=0)
      return true;
    return false;
  }
  
  public final 
  int indexOf(Object obj)
  {
    if (obj ==null)
    {
      for (int i=0; i<size; i++)
        if (elements[i] ==null)
          return i;
    }
    else
    {
      for (int i=0; i<size; i++)
        if (obj.equals(elements[i]))
          return i;
    }
    return -1;
  }
  
  public final 
  Object get(int index)
  {
    // Only the upper bound is checked here; a negative index makes the array access throw, and
    // that is rethrown with a message.
    if (index >=size)
      throw new ArrayIndexOutOfBoundsException(index +" >= " +size);
    
    try
    {
      return elements[index];
    }
    catch(ArrayIndexOutOfBoundsException aiob)
    {
      throw new ArrayIndexOutOfBoundsException(index +" < 0");
    }
  }
  
  public final 
  Object first() 
  {
    if (size ==0)
      throw new NoSuchElementException();
    return elements[0];
  }

  public final 
  Object last() 
  {
    if (size ==0)
      throw new NoSuchElementException();
    return elements[size -1];
  }

  public final 
  void set(Object element, int index)
  {
    if (index >=size)
      throw new ArrayIndexOutOfBoundsException(index +" >= " +size);
    elements[index] =element;
  }

  public final 
  void remove(int index)
  {
    if (index >=size)
      throw new ArrayIndexOutOfBoundsException(index +" >= " +size);
    if(index <0)
      throw new ArrayIndexOutOfBoundsException(index);
    
    int elementsLeft;
    // elementsLeft counts the items after index; removing the last item copies nothing.
    if ((elementsLeft =size -index -1) >0)
      System.arraycopy(elements, index +1, elements, index, elementsLeft);
    size--;
    elements[size] =null;
  }

  public final 
  void insert(Object element, int index)
  {
    int  newSize;

    // index may equal size, which appends at the end; anything larger throws.
    if (index >=(newSize =size +1))
      throw new ArrayIndexOutOfBoundsException(index +" > " +size);
    
    if(newSize > elements.length)
    {
      grow(newSize);
    }
    
    System.arraycopy(elements, index, elements, index +1, size -index);
    elements[index] =element;
    size++;
  }

  public final 
  void add(Object object)
  {
    int newSize;
    if((newSize =size+1) >elements.length)
      grow(newSize);
    
    elements[size++]=object;
  }

  public final 
  void clear()
  {
    for(int i =size -1; i >=0; i--)
      elements[i] =null;
    size =0;
  }
}
