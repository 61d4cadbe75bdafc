/*
 * Loads a flag-driven binary sprite description and then draws frames or measures their boxes from
 * it. read fills parallel tables: each ...Starts array holds one more entry than its group count,
 * so group i spans entries starts[i] up to starts[i+1] of the matching data array. bind must run
 * before paint, which stamps the owner's slots and stamps arrays with MainCanvas.frameCount and
 * loads images on demand. paint turns a part into an element group and paintElements walks it,
 * following indirect elements through the sub table and nested groups by recursion, merging
 * transforms through TRANSFORMS. getBounds, getElementBounds and computeBounds read the same
 * tables without drawing, and release nulls them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrames
{
	/**
	 * Row a, column b gives the transform that results from applying a inside b. 0 is neutral on
	 * both sides, e.g. [5][0] and [0][5] are both 5. Bit 0x01 mirrors y, 0x02 mirrors x and 0x04
	 * swaps the axes, as the position switch in paintElements shows.
	 */
	private static final byte TRANSFORMS[][] = {

	{ 0, 1, 2, 3, 4, 5, 6, 7 },

	{ 1, 0, 3, 2, 5, 4, 7, 6 },

	{ 2, 3, 0, 1, 6, 7, 4, 5 },

	{ 3, 2, 1, 0, 7, 6, 5, 4 },

	{ 4, 6, 5, 7, 0, 2, 1, 3 },

	{ 5, 7, 4, 6, 1, 3, 0, 2 },

	{ 6, 4, 7, 5, 2, 0, 3, 1 },

	{ 7, 5, 6, 4, 3, 1, 2, 0 }

	};

	/**
	 * Section bits read in read: 0x01 sprite sizes, 0x02 palette, 0x04 extra blocks, 0x100 element
	 * groups, 0x400 point boxes, 0x800 sub table, 0x10000 parts, 0x1000000 frames. Other bits
	 * widen counts to two bytes or enable 3 high index bits.
	 */
	private int				flags;

	/**
	 * Two unsigned bytes per sprite: width, then height.
	 */
	private byte			offsets[];
	/**
	 * Three bytes per sprite: image index into the owner's images, source x, source y.
	 */
	public byte				palette[];

	private short			elementStarts[];
	/**
	 * Four bytes per element: index low byte, signed x, signed y, and a flag byte (0xE0 high index
	 * bits, 0x10 indirect, 0x08 nested group, 0x07 transform).
	 */
	private byte			elementData[];

	private short			pointStarts[];
	/**
	 * Four bytes per point box: signed x, signed y, unsigned width, unsigned height.
	 */
	private byte			pointData[];

	private short			subStarts[];
	private byte			subData[];
	/**
	 * Per sub group, the position in the caller's colour map that chooses its variant.
	 */
	private byte			subIndex[];

	private short			partStarts[];
	/**
	 * Five bytes per part: group index low byte, attribute, signed x, signed y, and transform in
	 * the low nibble with 3 high index bits in 0xE0.
	 */
	private byte			partData[];
	public byte				partExtra[];

	private short			frameStarts[];
	/**
	 * Two bytes per frame entry: part index low byte and a flag byte (0x01 indirect, 0xE0 high
	 * index bits).
	 */
	private byte			frameData[];

	private short			frameMaps[];
	private byte			frameAux[];
	/**
	 * Per frame map, the position in the match vector that chooses its entry.
	 */
	private byte			indexMap[];

	private byte			extraBlocks[][];

	private int				slot;

	private SpriteBank	owner;

	/**
	 * Must precede paint, which writes owner.slots[slot].
	 */
	public final void bind( SpriteBank pOwner, int pIndex )
	{
		this.owner = pOwner;
		this.slot = pIndex;
	}

	public final void read( InputStream stream ) throws IOException
	{
		// readFully, since a bulk read may return fewer bytes than asked for.
		DataInputStream strm = new DataInputStream( stream );
		int s;
		// A version other than 2 only prints a warning; parsing goes on.
		short fileVer = (short) ((( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF ));

		if ( fileVer != 2 )
			System.out.println( "ERROR: Invalid XEditor version !" );

		this.flags = (( strm.read() & 0xFF ) << 24 ) | (( strm.read() & 0xFF ) << 16 ) | (( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF );

		if (( this.flags & 0x01 ) != 0 )
		{
			if (( this.flags & 0x200 ) != 0 )
				s = (( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF );
			else
				s = ( strm.read() & 0xFF );

			if (( this.flags & 0x02 ) != 0 )
			{
				this.palette = new byte[ s * 3 ];
				strm.readFully( this.palette );
			}

			this.offsets = new byte[ s << 1 ];
			strm.readFully( this.offsets );
		}

		if (( this.flags & 0x100 ) != 0 )
		{
			if (( this.flags & 0x20000 ) != 0 )
				s = (( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF );
			else
				s = ( strm.read() & 0xFF );

			if ( s > 0 )
			{
				// The last start entry is the total, so elementStarts = {0, 3, 5} means 2 groups
				// holding 5 elements, 20 data bytes.
				this.elementStarts = new short[ s + 1 ];
				for ( int i = -1; ++i < ( s + 1 ); )
					this.elementStarts[ i ] = (short) ((( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF ));

				this.elementData = new byte[ this.elementStarts[ this.elementStarts.length - 1 ] << 2 ];
				strm.readFully( this.elementData );

				if (( this.flags & 0x400 ) != 0 )
				{
					this.pointStarts = new short[ s + 1 ];
					for ( int i = -1; ++i < ( s + 1 ); )
						this.pointStarts[ i ] = (short) ((( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF ));

					this.pointData = new byte[ this.pointStarts[ this.pointStarts.length - 1 ] << 2 ];
					strm.readFully( this.pointData );
				}

				if (( this.flags & 0x800 ) != 0 )
				{
					// The sub table count is always one byte, whatever the width flags say.
					if (( s = ( strm.read() & 0xFF )) > 0 )
					{
						this.subStarts = new short[ s + 1 ];
						for ( int i = -1; ++i < ( s + 1 ); )
							this.subStarts[ i ] = (short) ((( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF ));

						this.subData = new byte[ this.subStarts[ this.subStarts.length - 1 ] << 2 ];
						strm.readFully( this.subData );

						if (( this.flags & 0x1000 ) != 0 )
						{
							this.subIndex = new byte[ s ];
							strm.readFully( this.subIndex );
						}
					}
				}
			}
		}

		if (( this.flags & 0x10000 ) != 0 )
		{
			if (( this.flags & 0x2000000 ) != 0 )
				s = (( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF );
			else
				s = ( strm.read() & 0xFF );

			// With a zero count partStarts stays null, and paint, getPartCount and getBounds then
			// cannot be used.
			if ( s > 0 )
			{
				this.partStarts = new short[ s + 1 ];
				for ( int i = -1; ++i < ( s + 1 ); )
					this.partStarts[ i ] = (short) ((( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF ));

				this.partData = new byte[ this.partStarts[ this.partStarts.length - 1 ] * 5 ];
				strm.readFully( this.partData );

				if (( this.flags & 0x40000 ) != 0 )
				{
					this.partExtra = new byte[ s * 5 ];
					strm.readFully( this.partExtra );
				}
			}
		}

		if (( this.flags & 0x1000000 ) != 0 )
		{
			// The frame count is always two bytes.
			if (( s = (( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF )) > 0 )
			{
				this.frameStarts = new short[ s + 1 ];
				for ( int i = -1; ++i < ( s + 1 ); )
					this.frameStarts[ i ] = (short) ((( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF ));

				this.frameData = new byte[ this.frameStarts[ this.frameStarts.length - 1 ] << 1 ];
				strm.readFully( this.frameData );
			}

			if (( this.flags & 0x4000000 ) != 0 )
			{
				if (( s = ( strm.read() & 0xFF )) > 0 )
				{
					this.frameMaps = new short[ s + 1 ];
					for ( int i = -1; ++i < ( s + 1 ); )
						this.frameMaps[ i ] = (short) ((( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF ));

					this.frameAux = new byte[ this.frameMaps[ this.frameMaps.length - 1 ] << 1 ];
					strm.readFully( this.frameAux );

					if (( this.flags & 0x8000000 ) != 0 )
					{
						this.indexMap = new byte[ s ];
						strm.readFully( this.indexMap );
					}
				}
			}
		}

		if (( this.flags & 0x04 ) != 0 )
		{
			if (( s = ( strm.read() & 0xFF )) > 0 )
			{
				this.extraBlocks = new byte[ s ][];
				for ( int i = -1; ++i < s; )
				{
					// Each extra block has its own two-byte length before its bytes.
					int extSize = (( strm.read() & 0xFF ) << 8 ) | ( strm.read() & 0xFF );
					this.extraBlocks[ i ] = new byte[ extSize ];
					strm.readFully( this.extraBlocks[ i ] );
				}
			}
		}
	}

	public final int getFrameCount()
	{
		// With frames loaded this is the length of frame sequence 0 only; otherwise it is the
		// number of part groups.
		return ( this.flags & 0x1000000 ) != 0 ? this.frameStarts[ 1 ] - this.frameStarts[ 0 ]
				: ( this.partStarts.length - 1 );
	}

	public final int getPartCount( int pIndex )
	{
		return this.partStarts[ pIndex + 1 ] - this.partStarts[ pIndex ];
	}

	private int getElementCount( int pIndex )
	{
		return this.elementStarts[ pIndex + 1 ] - this.elementStarts[ pIndex ];
	}

	public final int getPartAttr( int pFrameIdx, int pPartIdx )
	{
		int offset = this.partStarts[ pFrameIdx ] + pPartIdx;

		// Multiplies by 5, the part record size: entry 3 starts at byte 15.
		offset = ( offset << 2 ) + offset;
		return this.partData[ offset + 1 ] & 0xFF;
	}

	public final int getPartIndex( int pFrameIdx, byte[] matchVector )
	{
		// Indexes relative to frameStarts[0], so only the first frame sequence is reachable here.
		int offset = ( this.frameStarts[ 0 ] + pFrameIdx ) << 1;
		int partIdx = this.frameData[ offset ] & 0xFF;

		byte flag = this.frameData[ offset + 1 ];

		// indirect frame: resolved through the frame map
		if (( flag & 0x01 ) != 0 )
		{
			byte sequence = 0;

			// Without a match vector, entry 0 of the frame map is used.
			if ( matchVector != null )
				sequence = matchVector[ this.indexMap[ partIdx ]];

			offset = ( this.frameMaps[ partIdx ] + sequence ) << 1;
			flag = this.frameAux[ offset + 1 ];
			partIdx = this.frameAux[ offset ] & 0xFF;

			// A set 0x01 in the mapped entry hides the frame and yields -1.
			if (( flag & 0x01 ) != 0 )
				return -1;
		}

		// high index bits
		if (( this.flags & 0x2000000 ) != 0 )
			partIdx |= ( flag & 0xE0 ) << 3;

		return partIdx;
	}

	public final void paint( final Graphics gc, final int pFrameCode, final int pVectorCode, int pScreenX, int pScreenY, int pSpriteMode, final byte[] pColorScope )
	{
		int	offset, transform = 0, group = 0;

		// Lets the owner see which slots were used on this frame.
		this.owner.slots[ this.slot ] = MainCanvas.frameCount;

		offset = this.partStarts[ pFrameCode ] + pVectorCode;
		offset = ( offset << 2 ) + offset; // 5 bytes per part

		group = this.partData[ offset ] & 0xFF;

		if (( this.flags & 0x20000 ) != 0 )
			group |= ( this.partData[ offset + 4 ] & 0xE0 ) << 3; // high 3 bits

		// flip horizontal
		int posX = ( pSpriteMode & 0x02 ) != 0 ? (0 + this.partData[ offset + 2 ]) : ( 0 - this.partData[ offset + 2 ]);

		// flip vertical
		int posY = (pSpriteMode & 0x01 ) != 0 ? (0 + this.partData[ offset + 3 ]) : ( 0 - this.partData[ offset + 3 ]);

		// combine the part's transform with the requested one
		transform = TRANSFORMS[ this.partData[ offset + 4 ] & 0x0F ][ pSpriteMode ];

		// Starts at scale shift 0, the only case in which paintElements looks up and draws images.
		paintElements( gc, group, pScreenX - posX, pScreenY - posY, transform, 0, pColorScope );
	}

	private void paintElements( Graphics gc, int pCurSprite, int pBaseX, int pBaseY, int pMode, int pFixed, final byte[] pColorMap )
	{
		// pFixed shifts every offset and size left, scaling them by a power of two.
		int	offset, spriteIdx, offsetX, offsetY;
		int	dstX, dstY, dstOffsetX, dstOffsetY;
		byte scan;

		final int cnt = this.getElementCount( pCurSprite );

		for ( int n = -1; ++n < cnt; )
		{
			offset = ( this.elementStarts[ pCurSprite ] + n ) << 2;
			spriteIdx = this.elementData[ offset ] & 0xFF;

			scan = this.elementData[ offset + 3 ];
			if (( this.flags & 0x200 ) != 0 )
				spriteIdx |= ( scan & 0xE0 ) << 3; // high 3 bits

			offsetX = this.elementData[ offset + 1 ] << pFixed;
			offsetY = this.elementData[ offset + 2 ] << pFixed;

			// indirect element: resolved through the sub table
			if (( scan & 0x10 ) != 0 )
			{
				byte variant = 0;

				// Without a colour map, variant 0 of the sub group is used.
				if ( pColorMap != null )
					variant = pColorMap[ this.subIndex[ spriteIdx ]];

				offset = ( this.subStarts[ spriteIdx ] + variant ) << 2;

				// hidden variant
				if (( this.subData[ offset + 3 ] & 0x01 ) != 0 )
					continue;

				// The variant's offset adds to the element's own offset.
				offsetX += this.subData[ offset + 1 ] << pFixed;
				offsetY += this.subData[ offset + 2 ] << pFixed;

				spriteIdx = this.subData[ offset ] & 0xFF;

				// True if either 0x200 or 0x20000 is set.
				if (( this.flags & 0x20200 ) != 0 )
					spriteIdx |= ( this.subData[ offset + 3 ] & 0xE0 ) << 3;
			}

			// Maps the local offset into place for the accumulated transform; mode 4, for example,
			// swaps the x and y offsets.
			switch ( pMode )
			{
				case 0:
					dstX = pBaseX + offsetX;
					dstY = pBaseY + offsetY;
					break;

				case 1:
					dstX = pBaseX + offsetX;
					dstY = pBaseY - offsetY;
					break;

				case 2:
					dstX = pBaseX - offsetX;
					dstY = pBaseY + offsetY;
					break;

				case 3:
					dstX = pBaseX - offsetX;
					dstY = pBaseY - offsetY;
					break;

				case 4:
					dstX = pBaseX + offsetY;
					dstY = pBaseY + offsetX;
					break;

				case 5:
					dstX = pBaseX - offsetY;
					dstY = pBaseY + offsetX;
					break;

				case 6:
					dstX = pBaseX + offsetY;
					dstY = pBaseY - offsetX;
					break;

				case 7:
					dstX = pBaseX - offsetY;
					dstY = pBaseY - offsetX;
					break;

				default:
					dstX = pBaseX;
					dstY = pBaseY;
			}

			// nested element group
			if (( scan & 0x08 ) != 0 )
				this.paintElements( gc, spriteIdx, dstX, dstY, TRANSFORMS[ scan & 0x07 ][ pMode ], pFixed, pColorMap );
			else
			{
				int transform = scan & 0x07;

				dstOffsetX = ( this.offsets[ spriteIdx << 1 ] & 0xFF ) << pFixed;
				dstOffsetY = ( this.offsets[( spriteIdx << 1 ) + 1 ] & 0xFF ) << pFixed;

				// rotated transforms swap width and height
				if ( transform > 3 )
				{
					dstOffsetX ^= dstOffsetY;
					dstOffsetY ^= dstOffsetX;
					dstOffsetX ^= dstOffsetY;
				}

				// When an axis is mirrored, the offset points at the far edge, so the size is
				// subtracted. Mode 2, base 100, x 10, width 16: dstX 90 becomes 74, spanning 74 to
				// 90, the mirror of 110 to 126.
				switch ( pMode )
				{
					case 1:
						dstY -= dstOffsetY;
						break;

					case 2:
						dstX -= dstOffsetX;
						break;

					case 3:
						dstX -= dstOffsetX;
						dstY -= dstOffsetY;
						break;

					case 5:
						dstX -= dstOffsetY;
						break;

					case 6:
						dstY -= dstOffsetX;
						break;

					case 7:
						dstX -= dstOffsetY;
						dstY -= dstOffsetX;
						break;

					default:
				}

				byte drawTransform = TRANSFORMS[ transform ][ pMode ];

				int image = 0, cell = 0;
				Image img = null;

				if ( pFixed <= 0 )
				{
					cell = spriteIdx << 1;
					// spriteIdx + cell is 3 * spriteIdx, the start of this sprite's palette
					// record.
					image = this.palette[ spriteIdx + cell ] & 0xFF;

					if ( this.owner.images[ image ] == null )
						this.owner.loadImages( new int[]
						{ image });

					img = this.owner.images[ image ];
					this.owner.stamps[ image ] = MainCanvas.frameCount;
				}

				int srcX = 0, srcY = 0, width = 0, height = 0;

				if ( img != null )
				{
					// Width and height are the stored ones, not swapped; drawTransformedImage gets
					// the transform to apply.
					width = ( this.offsets[ cell ] & 0xFF ) << pFixed;
					height = ( this.offsets[ cell + 1 ] & 0xFF ) << pFixed;

					offset = cell + spriteIdx;
					srcX = ( this.palette[ offset + 1 ] & 0xFF ) << pFixed;
					srcY = ( this.palette[ offset + 2 ] & 0xFF ) << pFixed;
				}

				if ( img != null )
					TileMap.drawTransformedImage( gc, img, dstX, dstY, srcX, srcY, width, height, drawTransform );
			}
		}
	}

	public final void getElementBounds( final int[] pBox, int pGroupIdx, int pIdx )
	{
		int spriteIdx, index, flags;

		// pGroupIdx selects the element group and pIdx the element within it. The box is left, top,
		// right, bottom.
		pIdx = this.elementStarts[ pGroupIdx ] + pIdx;
		// Element records are 4 bytes each.
		index = ( pIdx << 2 );
		spriteIdx = this.elementData[ index ] & 0xFF;
		flags = this.elementData[ index + 3 ] & 0xFF;

		if (( this.flags & 0x200 ) != 0 )
			spriteIdx |= ( flags & 0xE0 ) << 3;

		// nested element group
		if (( flags & 0x08 ) != 0 )
		{
			// A nested group's box is the union of its elements, computed with pPointIdx -1, moved
			// by the element's own offset as paintElements draws it.
			this.computeBounds( pBox, spriteIdx, -1, 0, -this.elementData[ index + 1 ], -this.elementData[ index + 2 ] );
			return;
		}

		pBox[ 0 ] = this.elementData[ ( pIdx << 2 ) + 1 ];
		pBox[ 1 ] = this.elementData[ ( pIdx << 2 ) + 2 ];

		// Right and bottom add the sprite's width and height to the stored offset.
		pBox[ 2 ] = pBox[ 0 ] + ( this.offsets[ ( spriteIdx << 1 ) ] & 0xFF );
		pBox[ 3 ] = pBox[ 1 ] + ( this.offsets[(( spriteIdx << 1 ) + 1 ) ] & 0xFF );
	}

	public final void getBounds( final int[] pBox, int pFrameIdx, int pPartIdx, int pPointIdx, int pMode )
	{
		int	spriteIdx, translate, index;
		index = this.partStarts[ pFrameIdx ] + pPartIdx;

		index = ( index << 2 ) + index;
		spriteIdx = this.partData[ index ] & 0xFF;

		if (( this.flags & 0x20000 ) != 0 )
			spriteIdx |= ( this.partData[ index + 4 ] & 0xE0 ) << 3; // high 3 bits

		// flip horizontal
		pFrameIdx = ( pMode & 0x02 ) != 0 ? (0 + this.partData[ index + 2 ]) : ( 0 - this.partData[ index + 2 ]);

		// flip vertical
		pPartIdx = ( pMode & 0x01 ) != 0 ? (0 + this.partData[ index + 3 ]) : ( 0 - this.partData[ index + 3 ]);

		translate = this.partData[ index + 4 ] & 0x0F;

		translate = TRANSFORMS[ translate ][ pMode ];

		// pPointIdx -1 measures the whole element group; any other value measures one point box.
		this.computeBounds( pBox, spriteIdx, pPointIdx, translate, pFrameIdx, pPartIdx );
	}

	public final void computeBounds( final int[] pBox, final int pSpriteIdx, int pPointIdx, int pMode, int pOriginX, int pOriginY )
	{
		// bounds of a single stored point box
		if ( pPointIdx != -1 )
		{
			pPointIdx += this.pointStarts[ pSpriteIdx ];
			// An index past the group's last point box yields an all-zero box.
			if ( this.pointStarts[ pSpriteIdx + 1 ] <= pPointIdx )
			{
				pBox[ 0 ] = pBox[ 1 ] = pBox[ 2 ] = pBox[ 3 ] = 0;
				return;
			}

			pPointIdx = pPointIdx << 2;

			int spriteX = this.pointData[ pPointIdx++ ];
			int spriteY = this.pointData[ pPointIdx++ ];
			int sizeW = this.pointData[ pPointIdx++ ] & 0xFF;
			int sizeH = this.pointData[ pPointIdx ] & 0xFF;
			int y;

			// Only bits 0x02 and 0x01 change the box. Part x 4, point x 2, width 6: unmirrored,
			// origin -4 gives left 6, right 12; mirrored, origin 4 gives left -12, right -6.
			if (( pMode & 0x02 ) != 0 )
				spriteX = pOriginX + ( spriteX + sizeW );
			else
				spriteX = pOriginX - spriteX;

			if (( pMode & 0x01 ) != 0 )
				y = pOriginY + ( spriteY + sizeH );
			else
				y = pOriginY - spriteY;

			pBox[ 0 ] = -spriteX;
			pBox[ 1 ] = -y;
			pBox[ 2 ] = pBox[ 0 ] + sizeW;
			pBox[ 3 ] = pBox[ 1 ] + sizeH;
			return;
		}

		// union of all element boxes
		int left, top, width, height;
		// left and top start at 0, so the union always contains the origin.
		left = top = width = height = 0;

		final int cnt = this.getElementCount( pSpriteIdx );
		for ( int h = 0; h < cnt; h++ )
		{
			// pBox is scratch space per element until the final result is written.
			this.getElementBounds( pBox, pSpriteIdx, h );

			// Growing leftward widens by the same amount so the right edge stays put. Boxes
			// (-3,-2,5,4) and (2,1,10,3) give left -3, width 13, top -2, height 6.
			if ( pBox[ 0 ] < left )
			{
				width += ( left - pBox[ 0 ]);
				left = pBox[ 0 ];
			}

			if ( pBox[ 1 ] < top )
			{
				height += ( top - pBox[ 1 ]);
				top = pBox[ 1 ];
			}

			if ( pBox[ 2 ] > ( left + width ))
				width = pBox[ 2 ] - left;

			if ( pBox[ 3 ] > ( top + height ))
				height = pBox[ 3 ] - top;
		}

		if (( pMode & 0x02 ) != 0 )
			left = pOriginX + ( left + width );
		else
			left = pOriginX - left;

		if (( pMode & 0x01 ) != 0 )
			top = pOriginY + ( top + height );
		else
			top = pOriginY - top;

		pBox[ 0 ] = -left;
		pBox[ 1 ] = -top;
		pBox[ 2 ] = pBox[ 0 ] + width;
		pBox[ 3 ] = pBox[ 1 ] + height;
	}

	/**
	 * Afterwards read must run again before paint or any bounds method uses this object.
	 */
	public final void release()
	{
		this.offsets = null;
		this.palette = null;
		this.elementStarts = null;
		this.elementData = null;
		this.pointStarts = null;
		this.partExtra = null;
		this.subStarts = null;
		this.subData = null;
		this.subIndex = null;
		this.partStarts = null;
		this.partData = null;
		this.frameStarts = null;
		this.frameData = null;
		this.frameMaps = null;
		this.frameAux = null;
		this.indexMap = null;
		this.pointData = null;
		this.extraBlocks = null;
	}
}
