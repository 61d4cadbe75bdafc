/*
 * Keeps GameObjects in an unbalanced binary search tree keyed by uid, using each object's poolNext
 * link as the right child and prev as the left. insert adds leaves and findNode walks one path
 * down from root. clear and updateSubtree visit every node in post-order, children before the node
 * itself.
 */
package unnamed;

public final class LongKeyTree
{
    GameObject root;

    // binary search by uid: larger keys are under poolNext, smaller ones under prev
    public final GameObject findNode( final long uid )
    {
        GameObject gameObject;
        if( ( gameObject = root ) != null )
        {
            while( gameObject != null )
            {
                if( gameObject.uid == uid )
                {
                    return gameObject;
                }
                if( uid > gameObject.uid )
                {
                    gameObject = gameObject.poolNext;
                }
                else
                {
                    gameObject = gameObject.prev;
                }
            }
        }
        return null;
    }

    /**
     * Adds the object as a leaf under its uid: larger keys go under poolNext, smaller ones under
     * prev.
     */
    public final void insert( final GameObject object )
    {
        // Both links are cleared first, so anything still hanging off the object is dropped from
        // the tree. An equal uid takes the else branch and goes under prev.
        object.prev = null;
        object.poolNext = null;
        if( root == null )
        {
            root = object;
            return;
        }
        GameObject node = root;
        while( true )
        {
            if( object.uid > node.uid )
            {
                if( node.poolNext == null )
                {
                    node.poolNext = object;
                    return;
                }
                node = node.poolNext;
            }
            else
            {
                if( node.prev == null )
                {
                    node.prev = object;
                    return;
                }
                node = node.prev;
            }
        }
    }

    public final void clear()
    {
        // Each node's two links are read before that node is released. root is then nulled, so the
        // tree no longer reaches released objects.
        destroySubtree( root );
        root = null;
    }

    private final void destroySubtree( final GameObject gameObject )
    {
        if( gameObject == null )
        {
            return;
        }
        destroySubtree( gameObject.prev );
        destroySubtree( gameObject.poolNext );
        GameObject.release( gameObject );
    }

    public final void updateSubtree( final GameObject gameObject )
    {
        if( gameObject == null )
        {
            return;
        }
        updateSubtree( gameObject.prev );
        updateSubtree( gameObject.poolNext );
        gameObject.update();
        // Only objects whose two low flag bits equal 2 and that are in view at the tile map offset
        // reach TileMap. The second argument is true for the player, for bit 0x10 of stats byte
        // 20, or for any of flag bits 0x298.
        if( ( gameObject.flags & 0x3 ) == 0x2 && Resources.isInView( TileMap.offsetX, TileMap.offsetY, gameObject ) )
        {
            TileMap.addSprite( gameObject, gameObject == Resources.player || ( PacketBuffer.byteAt( gameObject.stats, 20 ) & 0x10 ) != 0x0 || ( gameObject.flags & 0x298 ) != 0x0 );
        }
    }
}
