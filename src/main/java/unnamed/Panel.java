package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Panel extends ElementGroup
{
	private String	widthSpec		= null;

	public boolean	flipped			= false;

	private byte	edgeOffset		= 7;

	public Panel( LayoutNode pParent )
	{
		this.parent = pParent;
	}

	/**
	 * When hidden, pos comes back untouched, so nothing is laid out or painted for this panel or
	 * its children.
	 */
	public final Region paint( Graphics gc, Region pos )
	{
		if ( !this.visible )
			return pos;

		// advance and retreat bracket the children's painting and have to stay paired.
		this.advance();

		// width from "w": absolute value or percentage of the parent, centred within the parent
		if ( this.parent != null )
		{
			if ( this.widthSpec != null )
			{
				if ( this.widthSpec.indexOf( '%' ) >= 0 )
				{
					// innerWidth takes the width and innerX the centred left edge; parent width 200
					// with "50%" gives 100 and a left edge at parent innerX + 50.
					this.innerWidth = this.width = (short) ( this.parent.innerWidth * Integer
							.parseInt( this.widthSpec.substring( 0, this.widthSpec.indexOf( '%' ))) / 100 );
					this.innerX = this.left = (short) ( this.parent.innerX + (( this.parent.innerWidth - this.innerWidth ) >> 1 ));
				}
				else
				{
					this.innerWidth = this.width = Short.parseShort( this.widthSpec );
					this.innerX = this.left = (short) ( this.parent.innerX + (( this.parent.innerWidth - this.innerWidth ) >> 1 ));
				}
			}
			else
			{
				this.innerWidth = this.width = this.parent.innerWidth;
				this.innerX = this.left = this.parent.innerX;
			}
		}

		pos.x = this.parent.innerX;
		pos.y += (short) ( pos.lineHeight + 3 );
		pos.lineHeight = 0;

		for ( int i = 0; i < this.childCount; i++ )
			pos = this.getChild( i ).paint( gc, pos );

		this.retreat();

		return pos;
	}

	public final void loadAttributes( final XmlReader xml )
	{
		this.depth = xml.depth;
		this.widthSpec = xml.attribute( "w" );
		this.readName( xml );

		this.summary = xml.attribute( "tl" );

		// ew
		{
			String edgeWidth;
			if (( edgeWidth = xml.attribute( "ew" )) != null )
				this.edgeOffset = Byte.parseByte( edgeWidth );
		}

		{
			// This item has to be child 0: setFlipped drives it through setPicture and treats every
			// later child as collapsible content.
			FormItem itemStatus = new FormItem( this );
			itemStatus.summary = this.summary;
			itemStatus.color = 12564849;
			itemStatus.command = "exp:";
			itemStatus.setPicture( 1 );

			this.addChild( itemStatus );
		}

		this.addChild( new BreakElement( this ));

		// read children until the closing "exp" tag of this element
		do
		{
			xml.next();
			String identifier = xml.tagName;

			this.parseText( xml );
			// After a child reads its own body, the event becomes a closing one with the child's
			// name. The loop ends only on a closing "exp" with this element's nodeId.
			if ( xml.eventType == 2 )
			{
				this.parseChild( xml );
				xml.seekTo( 3, identifier );
			}
		}
		while ( xml.eventType != 3 || !xml.tagName.equals( "exp" ) || this.depth != xml.depth );

		// Starts collapsed, with every child after the status item hidden.
		this.setFlipped( false );
	}

	public final void setFlipped( final boolean flip )
	{
		this.flipped = flip;

		// Needs at least one child; load always adds two. Later children show only when flipped
		// and get indentY edgeOffset and indentHeight -edgeOffset (7 and -7 by default).
		ObjectList nodes = new ObjectList();

		for ( short i = 0, L = this.childCount; i < L; i++ )
			nodes.add( this.getChild( i ));

		( (LayoutNode) nodes.get( 0 )).setPicture( this.flipped ? 2 : 1 );

		for ( int i = 0; i < nodes.size; i++ )
		{
			if ( i == 0 )
				continue;
			( (LayoutNode) nodes.get( i )).setVisible( flip );
			( (LayoutNode) nodes.get( i )).indentY = (short) this.edgeOffset;
			( (LayoutNode) nodes.get( i )).indentHeight = (short) -this.edgeOffset;
		}
	}
}
