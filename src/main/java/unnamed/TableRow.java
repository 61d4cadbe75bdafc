/*
 * Lays out and paints one table row of a layout tree. Each child cell gets a width from a
 * percentage, a fixed size, or an equal share of what is left, and the cells are painted left to
 * right at the row's top. The row's height is that of its tallest cell, raised to the parsed h
 * attribute if that is larger. The returned region starts at the parent's inner left edge, just
 * below the row. loadAttributes reads the row's attributes and child elements until the closing tr
 * tag at the row's own depth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TableRow extends ElementGroup
{
    /**
     * Raw h attribute, parsed again on every paint. A value that is not a number counts as 0.
     */
    private String heightAttr;
    /**
     * When true, each cell's inner origin sits one pixel right and one pixel down from its frame.
     */
    private static boolean insetCells = true;

    public TableRow( final LayoutNode parent )
    {
        heightAttr = null;
        this.parent = parent;
        height = 0;
    }

    public final Region paint( final Graphics g, Region bounds )
    {
        if( !visible )
        {
            return bounds;
        }
        advance();
        width = parent.innerWidth;
        // The inner area is one pixel in on each side of the parent's inner width.
        innerWidth = (short)( width - 2 );
        innerX = (short)( parent.innerX + 1 );
        left = parent.innerX;
        final short baseY = bounds.y;
        int rowHeight = 0;
        short cellCount;
        if( ( cellCount = this.childCount ) > 0 )
        {
            final int[] widths = new int[cellCount];
            int sizedWidth = 0;
            int sizedCount = 0;
            // sizeMode 1: percentage of the inner width, sizeMode 2: fixed width
            for( int i = 0; i < cellCount; ++i )
            {
                CellElement cellElem;
                if( ( cellElem = (CellElement)getChild( i ) ).sizeMode == 1 )
                {
                    // Example: an innerWidth of 198 and a size of 25 give 198 * 25 / 100 = 49.
                    widths[i] = innerWidth * cellElem.size / 100;
                    sizedWidth += widths[i];
                    ++sizedCount;
                    cellElem.width = (short)widths[i];
                }
                else if( cellElem.sizeMode == 2 )
                {
                    widths[i] = cellElem.size;
                    sizedWidth += widths[i];
                    cellElem.width = (short)widths[i];
                    ++sizedCount;
                }
            }
            // cells without a size share the remaining width equally
            final int unsizedCount = cellCount - sizedCount;
            if( unsizedCount > 0 )
            {
                // Example: with an innerWidth of 200 and sized cells taking 100, three unsized
                // cells get 33 each; the leftover pixel of the integer division goes to no cell.
                final int share = ( innerWidth - sizedWidth ) / unsizedCount;
                for( int i = 0; i < cellCount; ++i )
                {
                    final LayoutNode child = getChild( i );
                    if( widths[i] == 0 )
                    {
                        widths[i] = share;
                        child.width = (short)widths[i];
                    }
                }
            }
            int minHeight = 0;
            if( heightAttr != null )
            {
                try
                {
                    minHeight = Integer.parseInt( heightAttr );
                }
                catch( NumberFormatException numberFormatException )
                {
                }
            }
            int cellX = left;
            // The frame is drawn with the height kept from earlier passes, before the cells are
            // measured in this one.
            BattleController.drawFrame( g, borderType, color, left, bounds.y, width, height );
            if( ( (GameContext)parent ).label.startsWith( "l" ) )
            {
                // highlight the row when the current element's code is among the collected ones
                final ObjectList focusable = ElementGroup.collectFocusable( this, new ObjectList() );
                int index = -1;
                while( true )
                {
                    ++index;
                    boolean found = false;
                    if( index < focusable.size )
                    {
                        if( getRoot().selected != focusable.get( index ) )
                        {
                            continue;
                        }
                        found = true;
                    }
                    if( found )
                    {
                        // The highlight frame takes its type from field 1 of the parent's label,
                        // or 6 when that field is missing or empty. It is drawn 3 pixels in from
                        // the sides and 2 down from the top.
                        byte frameType;
                        String part;
                        if( ( part = Display.fieldAt( ( (GameContext)parent ).label, 1 ) ) != null && part.length() > 0 )
                        {
                            frameType = Byte.parseByte( part );
                        }
                        else
                        {
                            frameType = 6;
                        }
                        Display.fieldAt( ( (GameContext)parent ).label, 2 );
                        BattleController.drawFrame( g, frameType, 6650752, left + 3, bounds.y + 2, width - 6, height - 2 );
                    }
                    break;
                }
            }
            for( int k = 0; k < cellCount; ++k )
            {
                final LayoutNode cell = getChild( k );
                cell.left = (short)cellX;
                cell.top = baseY;
                cell.innerX = cell.left;
                cell.innerY = cell.top;
                if( insetCells )
                {
                    ++cell.innerX;
                    ++cell.innerY;
                }
                cell.width = (short)widths[k];
                cell.innerWidth = (short)( cell.width - 2 );
                cellX += cell.width;
                bounds.x = cell.innerX;
                bounds.y = cell.innerY;
                bounds.lineHeight = 0;
                int cellHeight;
                // A cell's height runs from the row's top to the bottom of the region it returns,
                // with a minimum of 1. Example: a row at y 20 and a cell ending at y 30 with line
                // height 12 give 30 + 12 - 20 = 22.
                if( ( cellHeight = ( bounds = cell.paint( g, bounds ) ).y + bounds.lineHeight - baseY ) <= 0 )
                {
                    cellHeight = 1;
                }
                if( rowHeight < cellHeight )
                {
                    rowHeight = cellHeight;
                }
                if( rowHeight < minHeight )
                {
                    rowHeight = minHeight;
                }
                // This is the running maximum so far. The loop below gives every cell the final
                // row height, but only when the row is in view.
                cell.innerHeight = (short)rowHeight;
            }
            // The row's height only grows between passes and never shrinks when the content gets
            // shorter.
            height = (short)( ( ( rowHeight > height ) ? rowHeight : height ) );
            // Reset to the row's top with the full row height as line height, so isInView tests
            // the whole row.
            bounds.y = baseY;
            bounds.lineHeight = (short)rowHeight;
            int outlineX = left;
            if( bounds.isInView() )
            {
                g.setColor( 28, 57, 37 );
                for( int l = 0; l < cellCount; ++l )
                {
                    getChild( l ).innerHeight = (short)rowHeight;
                    // Cell outlines are drawn only for an empty label, but every cell's innerHeight is
                    // set either way.
                    if( ( (GameContext)parent ).label.equals( "" ) )
                    {
                        g.drawRect( outlineX, baseY, widths[l], rowHeight );
                        outlineX += widths[l];
                    }
                }
            }
        }
        // Example: a row at y 40 with a height of 22 hands back a region at y 62 with line height
        // 0.
        bounds.x = parent.innerX;
        bounds.y = (short)( baseY + rowHeight );
        bounds.lineHeight = 0;
        retreat();
        return bounds;
    }

    public final void loadAttributes( final XmlReader xmlReader )
    {
        depth = xmlReader.depth;
        readName( xmlReader );
        heightAttr = xmlReader.attribute( "h" );
        String colorAttr;
        if( ( colorAttr = xmlReader.attribute( "c" ) ) != null )
        {
            // c is parsed as hexadecimal and bt as a decimal byte; a bad value for either throws,
            // whereas h is only parsed, leniently, at paint.
            color = Integer.parseInt( colorAttr, 16 );
        }
        String borderAttr;
        if( ( borderAttr = xmlReader.attribute( "bt" ) ) != null )
        {
            borderType = Byte.parseByte( borderAttr );
        }
        String tagName;
        do
        {
            xmlReader.next();
            tagName = xmlReader.tagName;
            // Event type 2 is a start tag, and 3 an end tag as in XmlPull. Each child element is
            // parsed, then the reader skips to its matching end tag. The loop stops only at an end
            // tr tag at the row's own depth, so a nested tr does not end it early.
            if( xmlReader.eventType == 2 )
            {
                parseChild( xmlReader );
                xmlReader.seekTo( 3, tagName );
            }
        }
        while( xmlReader.eventType != 3 || !xmlReader.tagName.equals( "tr" ) || depth != xmlReader.depth );
    }
}
