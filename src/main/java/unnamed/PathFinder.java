/*
 * Builds a tile path for a GameObject from its home cell to its current cell and stores it in
 * obj.tile as a chain through link, running from the goal back to the start. Objects other than
 * the player first try a straight walk along x and then y. Otherwise an A* search runs over the
 * four orthogonal neighbours with a Manhattan estimate, using a binary min-heap plus hashtables
 * keyed by packed cell coordinates. All search structures and the node pool in freeList are
 * static, so one search runs at a time.
 */
package unnamed;

import java.util.Hashtable;

public final class PathFinder {
   /**
    * This list is a 0-based min-heap ordered by cost; openNodes finds an open node by its key
    * without scanning the heap.
    */
   private static final ObjectList openHeap = new ObjectList(1600, 50);
   private static final Hashtable openNodes = new Hashtable(1600);
   private static final ObjectList closedHeap = new ObjectList(1600, 50);
   private static final Hashtable closedNodes = new Hashtable(1600);
   /**
    * Pool of reusable nodes, chained through link.
    */
   private static SearchNode freeList;
   /**
    * Neighbour offsets in the order (0,-1), (0,1), (-1,0), (1,0).
    */
   private static int[] dirX = new int[]{0, 0, -1, 1};
   private static int[] dirY = new int[]{-1, 1, 0, 0};

   /**
    * Takes the head of the pool, or allocates when the pool is empty, and always returns the node
    * with link cleared.
    */
   private static SearchNode obtainNode() {
      SearchNode node;
      if (freeList == null) {
         node = new SearchNode();
      } else {
         node = freeList;
      }

      freeList = node.link;
      node.link = null;
      return node;
   }

   /**
    * Returns the whole chain starting at node to the pool, recursing once per node. Callers clear
    * link first when only one node should go.
    */
   public static final void recycleNode(SearchNode node) {
      if (node.link != null) {
         recycleNode(node.link);
      }

      node.link = freeList;
      freeList = node;
   }

   public static final void findPath(GameObject obj) {
      // The previous path goes back to the pool before a new search.
      if (obj.tile != null) {
         recycleNode(obj.tile);
         obj.tile = null;
      }

      openHeap.clear();
      openNodes.clear();
      closedHeap.clear();
      closedNodes.clear();
      // A shift of 4 maps coordinates to 16-unit cells; for example, 37 becomes cell 2.
      int startX = obj.homeX >> 4;
      int startY = obj.homeY >> 4;
      int goalX = obj.x >> 4;
      int goalY = obj.y >> 4;
      // The key packs x into the upper 16 bits: cell (3,5) gives 196613. Keys stay distinct while
      // y is between 0 and 65535.
      int goalKey = (goalX << 16) + goalY;
      SearchNode start;
      (start = obtainNode()).init(startX, startY, 0, 0);
      // The player skips the straight walk and goes directly to the grid search.
      if (obj != Resources.player) {
         obj.tile = start;
         int stepX = 1;
         int stepY = 1;
         if (goalX < startX) {
            stepX = -1;
         }

         if (goalY < startY) {
            stepY = -1;
         }

         boolean blocked = false;
         boolean goalCellEmpty = false;
         // When the goal cell's flags are zero, the x walk runs with no checks, the y walk is
         // skipped, and the method returns with that path.
         if ((byte)0 == (byte)TileMap.getCellFlags(goalX, goalY)) {
            goalCellEmpty = true;
         }

         // try a straight walk: first along x, then along y
         while(goalX != startX) {
            // Each check looks at the cell being left, starting with the start cell, before
            // stepping.
            if (!goalCellEmpty && (byte)0 == (byte)TileMap.getCellFlags(startX, startY)) {
               blocked = true;
               break;
            }

            startX += stepX;
            SearchNode step;
            (step = obtainNode()).init(startX, startY, 0, 0);
            // Each step is prepended, so obj.tile is the newest cell and its link chain leads back
            // to start.
            step.link = obj.tile;
            obj.tile = step;
         }

         if (!blocked && !goalCellEmpty) {
            while(goalY != startY) {
               if (!goalCellEmpty && (byte)0 == (byte)TileMap.getCellFlags(startX, startY)) {
                  blocked = true;
                  break;
               }

               startY += stepY;
               SearchNode step;
               (step = obtainNode()).init(startX, startY, 0, 0);
               step.link = obj.tile;
               obj.tile = step;
            }
         }

         if (goalCellEmpty || !blocked) {
            return;
         }

         // straight walk failed: drop the partial path back to the start node
         while(obj.tile != start) {
            SearchNode next = obj.tile.link;
            // Each step is cut off as it is dropped, leaving start alone in obj.tile.
            obj.tile.link = null;
            obj.tile = next;
         }
      }

      addToOpen(start);
      boolean found = false;

      while(openHeap.size != 0) {
         // pop the cheapest node from the binary min-heap
         ObjectList heap;
         // Pops the root, moves the last element to the root and sifts it down. child holds a
         // 1-based index, so after the shift, child-1 is the 0-based left child and child is the
         // right; from pos 0 these are 1 and 2.
         SearchNode current = (SearchNode)(heap = openHeap).first();
         openNodes.remove(current);
         SearchNode last = (SearchNode)heap.last();
         heap.setSize(heap.size - 1);
         int lastIndex;
         if ((lastIndex = heap.size - 1) >= 0) {
            int pos = 0;
            heap.set(last, 0);
            int child = 1;

            // The loop continues while a left child exists.
            while((child <<= 1) - 1 <= lastIndex) {
               SearchNode left = (SearchNode)heap.get(child - 1);
               if (child <= lastIndex) {
                  SearchNode right = (SearchNode)heap.get(child);
                  // When the right child is cheaper, only it can replace the parent. After moving
                  // to it, child is set to pos+1 so that the next shift finds pos's children; pos
                  // 2 leads to indexes 5 and 6.
                  if (left.cost > right.cost) {
                     SearchNode parent;
                     if ((parent = (SearchNode)heap.get(pos)).cost > right.cost) {
                        heap.set(parent, child);
                        heap.set(right, pos);
                        pos = child;
                        ++child;
                        continue;
                     }
                     break;
                  }

                  SearchNode parent;
                  if ((parent = (SearchNode)heap.get(pos)).cost > left.cost) {
                     heap.set(parent, child - 1);
                     heap.set(left, pos);
                     pos = child - 1;
                     continue;
                  }
                  break;
               }

               // Only a left child exists here.
               SearchNode parent;
               if ((parent = (SearchNode)heap.get(pos)).cost <= left.cost) {
                  break;
               }

               heap.set(parent, child - 1);
               heap.set(left, pos);
               pos = child - 1;
            }
         }

         SearchNode node = current;
         // The list keeps closing order, so its last node is the goal when the search succeeds;
         // the hashtable answers whether a cell is closed.
         closedHeap.add(node);
         closedNodes.put(new Integer(node.key), node);
         if (node.key == goalKey) {
            found = true;
            break;
         }

         for(int dir = 0; dir < 4; ++dir) {
            int offsetX = dirX[dir];
            int offsetY = dirY[dir];
            int nextX = node.x + offsetX;
            int nextY = node.y + offsetY;
            // Neighbours must be inside the map, walkable and not yet closed.
            if (nextX >= 0 && nextX < TileMap.mapWidth && nextY >= 0 && nextY < TileMap.mapHeight) {
               int nextKey = (nextX << 16) + nextY;
               if (Resources.isWalkable(nextX, nextY) && closedNodes.get(new Integer(nextKey)) == null) {
                  SearchNode open;
                  if ((open = (SearchNode)openNodes.get(new Integer(nextKey))) == null) {
                     // Manhattan distance: goal (5,2) and cell (3,6) give 2+4=6. The new node's g
                     // is one more than its parent's.
                     int estimate = Math.abs(goalX - nextX) + Math.abs(goalY - nextY);
                     SearchNode created;
                     (created = obtainNode()).init(nextX, nextY, node.g + 1, estimate);
                     created.link = node;
                     addToOpen(created);
                  } else {
                     int newG = node.g + 1;
                     // A shorter route to an open node relinks it to the current node and
                     // recomputes its cost.
                     if (open.g > newG) {
                        open.link = node;
                        open.g = newG;
                        open.cost = open.g + open.h;
                        // the lower cost sifts the node up towards the heap's root
                        int pos = openHeap.indexOf(open);
                        // Sifts up using the 0-based parent (pos-1)>>1; pos 5 has parent 2.
                        while(pos > 0 && ((SearchNode)openHeap.get(pos - 1 >> 1)).cost > open.cost) {
                           openHeap.set(openHeap.get(pos - 1 >> 1), pos);
                           pos = pos - 1 >> 1;
                        }

                        openHeap.set(open, pos);
                     }
                  }
               }
            }
         }
      }

      if (found) {
         // When nothing is found, obj.tile stays as set earlier: the lone start node for other
         // objects, and null for the player.
         obj.tile = (SearchNode)closedHeap.get(closedHeap.size - 1);
      } else if (obj == Resources.player) {
         TextPainter.addMessage("好像走不到的样子", 7);
      }

      openNodes.clear();
      // Links always point to expanded, closed nodes, so no open node is on the path. Each node's
      // link is cleared so recycleNode frees only that node and not its ancestors.
      int index = openHeap.size;
      while(--index >= 0) {
         SearchNode node;
         (node = (SearchNode)openHeap.get(index)).link = null;
         recycleNode(node);
      }

      closedNodes.clear();
      int closedIndex = closedHeap.size;
      // Each closed node is checked against the path by walking it, costing closed nodes times
      // path length.
      while(--closedIndex >= 0) {
         SearchNode node = (SearchNode)closedHeap.get(closedIndex);
         SearchNode step = obj.tile;
         boolean onPath = false;
         for(; step != null; step = step.link) {
            if (node == step) {
               onPath = true;
               break;
            }
         }

         // keep nodes that belong to the resulting path
         if (!onPath) {
            // Clearing link keeps recycleNode from freeing path nodes reachable through this one.
            node.link = null;
            recycleNode(node);
         }
      }
   }

   /**
    * Registers the node, appends it, and sifts it up. parentIndex is a 1-based index: a node at
    * pos 4 gives 5, then 2, so it is compared with index 1. The loop stops at the root when
    * parentIndex reaches 0.
    */
   private static void addToOpen(SearchNode node) {
      openNodes.put(new Integer(node.key), node);
      ObjectList heap;
      (heap = openHeap).add(node);
      int pos;
      int parentIndex = (pos = heap.size - 1) + 1;

      // sift the new node up the min-heap
      while((parentIndex >>= 1) != 0) {
         SearchNode parent = (SearchNode)heap.get(parentIndex - 1);
         SearchNode child = (SearchNode)heap.get(pos);
         if (parent.cost <= child.cost) {
            break;
         }

         heap.set(child, parentIndex - 1);
         heap.set(parent, pos);
         pos = parentIndex - 1;
      }

   }
}
