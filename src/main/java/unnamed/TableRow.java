package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of cells inside a table node. Cells are laid out left to right, and the row grows to the
 * height of its tallest cell.
 */
public final class TableRow extends ElementGroup
{
    private String heightAttr;
    private static boolean insetCells = true;

    public TableRow( final LayoutNode layoutnode )
    {
        heightAttr = null;
        parent = layoutnode;
        height = 0;
    }

    /**
     * Returns the bounds where the next element starts: x at the parent's content edge, y just
     * below this row. A hidden row returns the bounds unchanged and takes no space. A row with no
     * cells moves nothing down.
     */
    public final Region paint( final Graphics g, Region bounds )
    {
        if( !visible )
        {
            return bounds;
        }
        advance();
        width = parent.innerWidth;
        // One pixel is kept free on each side, e.g. a parent inner width of 120 leaves 118 for the
        // cells.
        innerWidth = (short)( width - 2 );
        innerX = (short)( parent.innerX + 1 );
        left = parent.innerX;
        final short baseY = bounds.y;
        int n5 = 0;
        short cellCount;
        if( ( cellCount = this.childCount ) > 0 )
        {
            final int[] n6 = new int[cellCount];
            int n7 = 0;
            int n8 = 0;
            // sizeMode 1: percentage of the inner width, sizeMode 2: fixed width
            for( int n9 = 0; n9 < cellCount; ++n9 )
            {
                CellElement cellElem;
                if( ( cellElem = (CellElement)getChild( n9 ) ).sizeMode == 1 )
                {
                    // Integer division truncates: 25% of 118 gives 29.
                    n6[n9] = innerWidth * cellElem.size / 100;
                    n7 += n6[n9];
                    ++n8;
                    cellElem.width = (short)n6[n9];
                }
                else if( cellElem.sizeMode == 2 )
                {
                    n6[n9] = cellElem.size;
                    n7 += n6[n9];
                    cellElem.width = (short)n6[n9];
                    ++n8;
                }
            }
            // cells without a size share the remaining width equally
            final int n10 = cellCount - n8;
            if( n10 > 0 )
            {
                // The remainder of the division is not handed out. E.g. 118 - 29 = 89 shared by
                // two cells gives 44 each and leaves 1 pixel unused.
                final int n11 = ( innerWidth - n7 ) / n10;
                for( int i = 0; i < cellCount; ++i )
                {
                    final LayoutNode child = (CellElement)getChild( i );
                    // A sized cell whose width came out as 0 also takes the share here.
                    if( n6[i] == 0 )
                    {
                        n6[i] = n11;
                        child.width = (short)n6[i];
                    }
                }
            }
            int n13 = 0;
            // A missing or non-numeric h attribute leaves the minimum row height at 0.
            if( heightAttr != null )
            {
                try
                {
                    n13 = Integer.parseInt( heightAttr );
                }
                catch( NumberFormatException numberFormatException )
                {
                }
            }
            int n15 = left;
            // The frame is drawn before the cells are measured, so it uses the height kept from
            // earlier passes, which is 0 on the first pass.
            BattleController.drawFrame( g, borderType, color, left, bounds.y, width, height );
            if( ( (GameContext)parent ).label.startsWith( "l" ) )
            {
                // highlight the row when the current element's code is among the collected ones
                final TableRow row = this;
                final ObjectList element = ElementGroup.collectFocusable( row, new ObjectList() );
                // Starts at -1 because the index is incremented before each test. Running past the
                // end of the list ends the search with no highlight.
                int n16 = -1;
                while( true )
                {
                    ++n16;
                    boolean b = false;
                    if( n16 < element.size )
                    {
                        if( row.getRoot().selected != element.get( n16 ) )
                        {
                            continue;
                        }
                        b = true;
                    }
                    if( b )
                    {
                        byte b2;
                        String part;
                        // Field 1 of the label gives the highlight frame type, or 6 when that
                        // field is null or empty. A non-numeric field throws.
                        if( ( part = Display.fieldAt( ( (GameContext)parent ).label, 1 ) ) != null && part.length() > 0 )
                        {
                            b2 = Byte.parseByte( part );
                        }
                        else
                        {
                            b2 = 6;
                        }
                        Display.fieldAt( ( (GameContext)parent ).label, 2 );
                        // The highlight is inset 3 pixels at the sides and 2 at the top.
                        BattleController.drawFrame( g, b2, 6650752, left + 3, bounds.y + 2, width - 6, height - 2 );
                    }
                    break;
                }
            }
            for( int k = 0; k < cellCount; ++k )
            {
                final LayoutNode child2 = getChild( k );
                child2.left = (short)n15;
                child2.top = baseY;
                child2.innerX = child2.left;
                child2.innerY = child2.top;
                // With insetCells set, a cell's content starts one pixel right of and below its
                // corner.
                if( insetCells )
                {
                    ++child2.innerX;
                    ++child2.innerY;
                }
                child2.width = (short)n6[k];
                child2.innerWidth = (short)( child2.width - 2 );
                n15 += child2.width;
                bounds.x = child2.innerX;
                bounds.y = child2.innerY;
                bounds.lineHeight = 0;
                int n17;
                // A cell's height is its bottom edge measured from the row top, and is at least 1
                // pixel.
                if( ( n17 = ( bounds = child2.paint( g, bounds ) ).y + bounds.lineHeight - baseY ) <= 0 )
                {
                    n17 = 1;
                }
                if( n5 < n17 )
                {
                    n5 = n17;
                }
                if( n5 < n13 )
                {
                    n5 = n13;
                }
                // Holds the height measured so far, so earlier cells get a smaller value. The
                // border pass below sets every cell to the final height.
                child2.innerHeight = (short)n5;
            }
            // rowHeight only grows between passes and never shrinks when the content gets shorter.
            height = (short)( ( ( n5 > height ) ? n5 : height ) );
            bounds.y = baseY;
            bounds.lineHeight = (short)n5;
            int n4 = left;
            if( bounds.isInView() )
            {
                g.setColor( 28, 57, 37 );
                for( int l = 0; l < cellCount; ++l )
                {
                    ( (CellElement)getChild( l ) ).innerHeight = (short)n5;
                    // Cell outlines are drawn only for an empty label, but every cell's innerHeight is
                    // set either way.
                    if( ( (GameContext)parent ).label.equals( "" ) )
                    {
                        g.drawRect( n4, baseY, n6[l], n5 );
                        n4 += n6[l];
                    }
                }
            }
        }
        bounds.x = parent.innerX;
        bounds.y = (short)( baseY + n5 );
        bounds.lineHeight = 0;
        retreat();
        return bounds;
    }

    public final void loadAttributes( final XmlReader xmlReader )
    {
        // Depth at the start tag, used to recognise the matching closing tr.
        depth = xmlReader.depth;
        readName( xmlReader );
        heightAttr = xmlReader.attribute( "h" );
        String attribute3;
        if( ( attribute3 = xmlReader.attribute( "c" ) ) != null )
        {
            // Parsed as hex. A malformed c or bt value throws here, unlike h, which is parsed
            // later with a fallback.
            color = Integer.parseInt( attribute3, 16 );
        }
        String attribute2;
        if( ( attribute2 = xmlReader.attribute( "bt" ) ) != null )
        {
            borderType = Byte.parseByte( attribute2 );
        }
        String tagName;
        // Only a closing tr at the starting depth ends the loop, so the closing tags of nested
        // rows do not stop it.
        do
        {
            xmlReader.next();
            tagName = xmlReader.tagName;
            // Each child element is read as a cell and must be followed by a closing tag of the
            // same name.
            if( xmlReader.eventType == 2 )
            {
                parseChild( xmlReader );
                xmlReader.seekTo( 3, tagName );
            }
        }
        while( xmlReader.eventType != 3 || !xmlReader.tagName.equals( "tr" ) || depth != xmlReader.depth );
    }
}
