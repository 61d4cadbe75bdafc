/*
 * Represents an array value as a tree of tokens with one level per dimension. Every leaf starts as
 * an integer token holding zero, and the text form reports only the outer length.
 */
package unnamed;

public final class ArrayValue extends Token
{
    public byte dimensions;           // number of array dimensions
    public Token elements[];    // elements, or nested ArrayValues for the remaining dimensions

    public ArrayValue(int dimSizes[])
    {
        dimensions = (byte)dimSizes.length;
        // An empty size array fails on this read. Otherwise the first size sets the length of this
        // level.
        int size = dimSizes[0];
        if(dimensions > 1)
        {
            // The copy drops the size just used, so sizes {2, 3} give two nested values of three
            // zero tokens each.
            int subDims[] = new int[dimensions - 1];
            System.arraycopy(dimSizes, 1, subDims, 0, dimensions - 1);
            elements = (new ArrayValue[size]);
            for(int i = 0; i < elements.length; i++)
                elements[i] = new ArrayValue(subDims);

        } else
        {
            elements = (new Token[size]);
            for(int i = 0; i < size; i++)
                elements[i] = new IntToken(0);

        }
    }

    public final String asString()
    {
        return elements == null ? "" : (new StringBuffer()).append("Array[").append(elements.length).append("]").toString();
    }
}
