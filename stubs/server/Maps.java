/*
 * Part of the game server stand-in (see StandInServer): the two maps it sends, as the bytes
 * TileMap.loadMap reads, with their objects.
 */
package server;

final class Maps
{
  // Tiles: 0 floor, 1 wall (sheet /mi0.png), 2 a tree two cells tall (sheet /mi1.png).
  private static final int FLOOR =0, WALL =1, TREE =2;

  static final long PORTAL_EAST =101, NPC =102, TRIGGER =103, WALKER =104, PORTAL_WEST =201;

  /**
   * The village: walls around, a wall down the middle with a gap, a closed room no path
   * reaches, a tree, a portal east, a talking NPC and a battle trigger.
   */
  static byte[] village()
  {
    int w =20, h =15;
    int[][] lower =new int[h][w];
    int[][] upper =new int[h][w];
    for(int y =0; y <h; y++)
      for(int x =0; x <w; x++)
      {
        upper[y][x] =255;
        boolean border =x ==0 || y ==0 || x ==w -1 || y ==h -1;
        boolean middle =x ==10 && y >=1 && y <=10;
        boolean room =(x ==14 || x ==18) && y >=9 && y <=13 || (y ==9 || y ==13) && x >=14 && x <=18;
        lower[y][x] =border || middle || room ? WALL : FLOOR;
      }
    lower[5][5] =WALL;
    upper[5][5] =TREE;
    StandInServer.Out objects =new StandInServer.Out(0);
    object(objects, PORTAL_EAST, 6, "东门", 18, 2, 0, 1);
    object(objects, NPC, 5, "村长", 6, 8, 0, 2);
    object(objects, TRIGGER, 7, "草丛", 3, 12, 0, 3);
    return map(w, h, lower, upper, objects, 3);
  }

  // The east field: small, with the portal back west.
  static byte[] field()
  {
    int w =12, h =10;
    int[][] lower =new int[h][w];
    int[][] upper =new int[h][w];
    for(int y =0; y <h; y++)
      for(int x =0; x <w; x++)
      {
        upper[y][x] =255;
        lower[y][x] =x ==0 || y ==0 || x ==w -1 || y ==h -1 ? WALL : FLOOR;
      }
    StandInServer.Out objects =new StandInServer.Out(0);
    object(objects, PORTAL_WEST, 6, "西门", 1, 8, 0, 1);
    return map(w, h, lower, upper, objects, 1);
  }

  // The pixel x and y of the feet of something standing in a cell.
  static int px(int column)
  {
    return (column <<4) +8;
  }

  static int py(int row)
  {
    return (row <<4) +12;
  }

  // A type-35 record body: uid, type, name, x, y, speed, speech, kind.
  private static void object(StandInServer.Out out, long uid, int type, String name, int column, int row, int speech, int kind)
  {
    out.i64(uid).u8(type).str(name).i16(px(column)).i16(py(row)).u8(0).u8(speech).u8(kind);
  }

  private static byte[] map(int w, int h, int[][] lower, int[][] upper, StandInServer.Out objects, int objectCount)
  {
    StandInServer.Out out =new StandInServer.Out(16);
    out.u8(16).u8(w).u8(h).u8(2);
    for(int y =0; y <h; y++)
      for(int x =0; x <w; x++)
      {
        int walk =lower[y][x] ==WALL ? 0 : 1;
        out.u8(lower[y][x]).u8(upper[y][x]).u8(walk <<4);
      }
    // two tile sheets: slot heights 16 and 32, images 0 and 1; no palettes; flags 0
    out.u8(2).u8(16).u8(32).u8(0).u8(1).u8(0).u8(0);
    out.u8(objectCount);
    byte[] body =objects.done();
    out.raw(java.util.Arrays.copyOfRange(body, 1, body.length));
    return out.done();
  }

  static final String[] NODES ={"青龙村", "东郊", "白虎岭", "朱雀湖", "玄武山", "古道", "王城"};
  private static final int[][] AT ={{120, 120}, {300, 180}, {500, 140}, {160, 400}, {400, 420}, {260, 300}, {540, 460}};

  /**
   * The world-map packet: a 40x40 grid whose cells round each node carry its code (1 to 7), the
   * seven nodes (the last goes to slot 6), and all of them listed as links.
   */
  static byte[] world(int current)
  {
    StandInServer.Out out =new StandInServer.Out(17).i16(current);
    int w =40, h =40;
    out.u8(w).u8(h);
    for(int y =2; y <h +2; y++)
      for(int x =0; x <w; x++)
      {
        int code =127;
        for(int n =0; n <AT.length; n++)
          if(Math.abs(x -AT[n][0] /16) <=1 && Math.abs(y -AT[n][1] /16) <=1)
            code =n +1;
        out.u8(code).u8(0);
      }
    out.u8(NODES.length);
    for(int n =0; n <NODES.length; n++)
      out.u8(n +1).str(NODES[n]).i16(AT[n][0]).i16(AT[n][1] -32);
    out.u8(NODES.length);
    for(int n =0; n <NODES.length; n++)
      out.u8(n +1);
    return out.done();
  }
}
