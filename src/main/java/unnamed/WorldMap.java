/*
 * Holds a world map viewport. load reads, from a packet, the map size, a two-layer tile grid, the
 * map nodes and a list of node codes to show as links, then calls renderNodeLinks. That method
 * writes one link cell per listed node into a localized page template. When Resources.selectedNode
 * names a loaded node, it makes that node current, records its index in tileCodes and snaps the
 * view to it. scrollTo moves offsetX and offsetY toward centring a node, clamped to the map's
 * pixel size.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class WorldMap
{
    public int selectedIndex;
    public int offsetX;
    public int offsetY;
    public Item currentNode;
    public int tileWidth;
    public int tileHeight;
    public int mapWidth;
    public int mapHeight;
    public Image mapImage;
    public short tileGrid[][];
    public final byte tileCodes[];
    public ObjectList nodes;
    public GameObject marker;
    private short visibleIds[];
    private short nodeCount;
    public short centerOffset;

    public WorldMap()
    {
        selectedIndex = 0;
        tileWidth = 16;
        tileHeight = 16;
        byte codeGroups[][] = {
            {
                0
            }, {
                1
            }, {
                2
            }, {
                3, 4, 5
            }, {
                6, 70, 7
            }, {
                8
            }, {
                9
            }, {
                10, 11
            }, {
                12
            }, {
                13
            }, {
                14, 15, 16
            }, {
                17, 18
            }, {
                19, 20
            }, {
                21
            }, {
                22, 23, 24, 25
            }, {
                26
            }, {
                27
            }
        };
        tileCodes = (new byte[] {
            0, 1, 2, 3, 4, 5, 70, 6, 7, 8, 
            9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 
            19, 20, 21, 22, 23, 24, 25, 26, 27
        });
        byte groupFlags[] = {
            0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 
            0, 0, 1, 0, 1, 0, 1
        };
        // Screens at least 240 high use half the width beyond 240 as the offset, for example 40 on
        // a 320-wide screen; it is passed to every Item read.
        if(MainCanvas.screenHeight < 240)
            centerOffset = 0;
        else
            centerOffset = (short)(MainCanvas.screenWidth - 240 >> 1);
    }

    /** Loads the world map from a packet buffer. */
    public final void load(PacketBuffer packet)
    {
        mapWidth = packet.getByte();
        mapHeight = packet.getByte();
        // Two extra rows are counted, and the first two rows of each layer are never read, so they
        // stay 0.
        mapHeight += 2;
        // Each byte pair fills cell (y, x) and then cell (y + mapHeight, x + mapWidth), so the
        // second layer sits in the lower-right quarter. A 10 by 5 map reads 100 bytes into a 14 by
        // 20 grid.
        tileGrid = new short[mapHeight << 1][mapWidth << 1];
        for(int y = 2; y < mapHeight; y++)
        {
            for(int x = 0; x < mapWidth; x++)
            {
                tileGrid[y][x] = (short)packet.getByte();
                tileGrid[y + mapHeight][x + mapWidth] = (short)packet.getByte();
            }

        }

        marker = new GameObject();
        marker.setType(4);
        marker.applyAnimation(8, 1, 0);
        nodeCount = (short)packet.getByte();
        if(nodes == null)
            nodes = new ObjectList();
        else
            nodes.clear();
        // The first nodeCount - 1 items fill slots in order; the packet's last item is read after
        // them and inserted with position 6.
        nodes.setSize(nodeCount - 1);
        for(int ni = -1; ++ni < nodeCount - 1;)
        {
            Item item;
            (item = new Item()).read(packet, centerOffset);
            nodes.set(item, ni);
        }

        Item topItem;
        (topItem = new Item()).read(packet, centerOffset);
        nodes.insert(topItem, 6);
        currentNode = (Item)nodes.get(0);
        // A count byte, followed by that many node codes, decides which nodes appear as links.
        visibleIds = new short[packet.getByte()];
        for(int i = -1; ++i < visibleIds.length;)
            visibleIds[i] = (short)packet.getByte();

        mapImage = Resources.getImage(31);
        renderNodeLinks();
    }

    /** Builds HTML markup for transferable nodes and sets markup on the display. */
    public final void renderNodeLinks()
    {
        String nodeHtml = Display.localize("worldmap");
        // The shared Resources.hexBuffer is cleared and reused for the rows; its text is turned
        // into a String before setMarkup, so later reuse leaves the page alone.
        StringBuffer nodeSb;
        (nodeSb = Resources.hexBuffer).setLength(0);
        int cells = 0;
        for(int ii = -1; ++ii < visibleIds.length;)
        {
            // Codes are walked in list order, and each node with a matching code adds a cell, so a
            // code shared by two nodes gives two links.
            for(int ni = -1; ++ni < nodes.size;)
            {
                Item item = (Item)nodes.get(ni);
                if(visibleIds[ii] != item.code)
                    continue;
                // Two cells go in each table row, counted as written, so an id with no matching
                // node leaves no gap in the pairing.
                if(cells % 2 == 0)
                    nodeSb.append("<tr>");
                nodeSb.append("<td><a nm='t").append(visibleIds[ii]).append("' type='but' pl='min' cmd='' oc='trans2(")
                        .append('"').append(visibleIds[ii]).append('"').append(")'>").append(item.name).append("</a></td>");
                if(++cells % 2 == 0)
                    nodeSb.append("</tr>");
            }

        }

        // An odd number of cells leaves the last row open, so it is closed here.
        if(cells % 2 == 1)
            nodeSb.append("</tr>");
        Resources.display.setMarkup(Display.replaceTag(nodeHtml, "$replace1", nodeSb.toString()));
        // A negative selectedNode skips selection, and an unknown code leaves the current node and
        // offsets as they were; both paths set nextState to 2.
        if(Resources.selectedNode >= 0)
        {
            int nodeCode = Resources.selectedNode;
            int ni = -1;
            Item item;
            do
                if(++ni >= nodes.size)
                {
                    Resources.nextState = 2;
                    return;
                }
            while((item = (Item)nodes.get(ni)).code != nodeCode);
            if(currentNode != item)
                currentNode = item;
            short code = item.code;
            // The loop runs to the end, so the last equal entry wins; a code missing from
            // tileCodes keeps the old selectedIndex.
            for(int ci = -1; ++ci < tileCodes.length;)
                if(tileCodes[ci] == code)
                    selectedIndex = ci;

            scrollTo(currentNode, true);
        }
        Resources.nextState = 2;
    }

    /** Scrolls the viewport to the given node, smoothly or snapping immediately. */
    public final void scrollTo(Item node, boolean snap)
    {
        if(node == null)
            return;
        // The target offset puts the node (x, y) at the centre of the screen. Snapping
        // applies the whole delta. Otherwise easeStep moves part of the way each call.
        int dx = (node.x - (MainCanvas.screenWidth >> 1)) - offsetX;
        int dy = (node.y - (MainCanvas.screenHeight >> 1)) - offsetY;
        if(snap)
        {
            offsetX += dx;
            offsetY += dy;
        } else
        {
            offsetX += TileMap.easeStep(dx, dx >= 0 ? 48 : -48);
            offsetY += TileMap.easeStep(dy, dy >= 0 ? 112 : -112);
        }
        // The offset stays between 0 and the map width in pixels minus the screen width: 20 tiles
        // of 16 on a 240 screen allow 0 to 80. On a map narrower than the screen that limit is
        // negative, and a non-negative offset is set to it.
        if(offsetX < 0)
            offsetX = 0;
        else
        if(offsetX > mapWidth * tileWidth - MainCanvas.screenWidth)
            offsetX = mapWidth * tileWidth - MainCanvas.screenWidth;
        if(offsetY < 0)
            offsetY = 0;
        else
        if(offsetY > mapHeight * tileHeight - MainCanvas.screenHeight)
            offsetY = mapHeight * tileHeight - MainCanvas.screenHeight;
    }
}
