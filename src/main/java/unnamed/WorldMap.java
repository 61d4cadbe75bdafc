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
    public GameObject tileSet;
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
        if(MainCanvas.screenHeight < 240)
            centerOffset = 0;
        else
            centerOffset = (short)(MainCanvas.screenWidth - 240 >> 1);
    }

    /** Loads the world map from a packet buffer. */
    public final void load(PacketBuffer packet)
    {
        // Two rows are added at the top. Rows 0 and 1 are never read from the packet and stay 0.
        mapWidth = packet.getByte();
        mapHeight = packet.getByte();
        mapHeight += 2;
        tileGrid = new short[mapHeight << 1][mapWidth << 1];
        for(int y = 2; y < mapHeight; y++)
        {
            for(int x = 0; x < mapWidth; x++)
            {
                tileGrid[y][x] = (short)packet.getByte();
                // The second byte of each cell goes into the far quadrant of the doubled grid,
                // offset by mapHeight rows and mapWidth columns.
                tileGrid[y + mapHeight][x + mapWidth] = (short)packet.getByte();
            }

        }

        tileSet = new GameObject();
        tileSet.setType(4);
        tileSet.applyAnimation(8, 1, 0);
        PacketBuffer buf = packet;
        WorldMap self = this;
        self.nodeCount = (short)buf.getByte();
        if(self.nodes == null)
            self.nodes = new ObjectList();
        else
            self.nodes.clear();
        // The first nodeCount - 1 node records fill slots in order. The last record read is
        // inserted at position 6, and the node at index 0 becomes the current node.
        self.nodes.setSize(self.nodeCount - 1);
        for(int ni = -1; ++ni < self.nodeCount - 1;)
        {
            Item item;
            (item = new Item()).read(buf, self.centerOffset);
            self.nodes.set(item, ni);
        }

        Item topItem;
        (topItem = new Item()).read(buf, self.centerOffset);
        self.nodes.insert(topItem, 6);
        self.currentNode = (Item)self.nodes.get(0);
        visibleIds = new short[packet.getByte()];
        for(int i = -1; ++i < visibleIds.length;)
            visibleIds[i] = (short)packet.getByte();

        mapImage = Resources.getImage(31);
        renderNodeLinks();
    }

    /** Builds HTML markup for transferable nodes and sets markup on the display. */
    public final void renderNodeLinks()
    {
        Display display = Resources.display;
        String nodeHtml = Display.localize("worldmap");
        short ids[] = visibleIds;
        WorldMap self = this;
        String op = "<tr>";
        String o0 = "<td>";
        String o1 = "<a nm='t";
        String o2 = "' ";
        String o3 = "type='but' pl='min' cmd='' ";
        String hf = "oc='trans2(";
        String to = ")'>";
        String tc = "</a>";
        String td = "</td>";
        String cp = "</tr>";
        StringBuffer nodeSb;
        (nodeSb = Resources.hexBuffer).setLength(0);
        int cells = 0;
        for(int ii = -1; ++ii < ids.length;)
        {
            for(int ni = -1; ++ni < self.nodes.size;)
            {
                Item item = (Item)self.nodes.get(ni);
                if(ids[ii] != item.code)
                    continue;
                // Two cells go in each table row, counted as written, so an id with no matching
                // node leaves no gap in the pairing.
                if(cells % 2 == 0)
                    nodeSb.append(op);
                nodeSb.append(o0).append(o1).append(ids[ii]).append(o2).append(o3).append(hf).append('"').append(ids[ii]).append('"').append(to).append(item.name).append(tc).append(td);
                if(++cells % 2 == 0)
                    nodeSb.append(cp);
            }

        }

        // An odd number of cells leaves the last row open, so it is closed here.
        if(cells % 2 == 1)
            nodeSb.append(cp);
        display.setMarkup(Display.replaceTag(nodeHtml, "$replace1", nodeSb.toString()));
        if(Resources.selectedNode >= 0)
        {
            int nodeCode = Resources.selectedNode;
            int ni = -1;
            Item item;
            do
                if(++ni >= self.nodes.size)
                {
                    Resources.nextState = 2;
                    return;
                }
            while((item = (Item)self.nodes.get(ni)).code != nodeCode);
            if(self.currentNode != item)
                self.currentNode = item;
            short code = item.code;
            // If a code appears more than once, selectedIndex ends up at the last matching index
            // in tileCodes.
            for(int ci = -1; ++ci < self.tileCodes.length;)
                if(self.tileCodes[ci] == code)
                    self.selectedIndex = ci;

            self.scrollTo(self.currentNode, true);
        }
        // Both paths set nextState to 2, including the path where the selected node is not found.
        Resources.nextState = 2;
    }

    /** Scrolls the viewport to the given node, smoothly or snapping immediately. */
    public final void scrollTo(Item node, boolean snap)
    {
        if(node == null)
            return;
        // The target offset puts the node (offset, limit) at the centre of the screen. Snapping
        // applies the whole delta. Otherwise easeStep moves part of the way each call.
        int dx = (node.offset - (MainCanvas.screenWidth >> 1)) - offsetX;
        int dy = (node.limit - (MainCanvas.screenHeight >> 1)) - offsetY;
        if(snap)
        {
            offsetX += dx;
            offsetY += dy;
        } else
        {
            offsetX += TileMap.easeStep(dx, dx >= 0 ? 48 : -48);
            offsetY += TileMap.easeStep(dy, dy >= 0 ? 112 : -112);
        }
        WorldMap self = this;
        // Offsets are clamped to the map in pixels. When the map is smaller than the screen the
        // upper bound is negative, so a non-negative offset is set to that negative value.
        if(self.offsetX < 0)
            self.offsetX = 0;
        else
        if(self.offsetX > self.mapWidth * self.tileWidth - MainCanvas.screenWidth)
            self.offsetX = self.mapWidth * self.tileWidth - MainCanvas.screenWidth;
        if(self.offsetY < 0)
            self.offsetY = 0;
        else
        if(self.offsetY > self.mapHeight * self.tileHeight - MainCanvas.screenHeight)
            self.offsetY = self.mapHeight * self.tileHeight - MainCanvas.screenHeight;
    }
}
