/*
 * Holds two layers of tile maps read from resource files, and also draws a fixed schematic of
 * rooms in nine groups. The constructor cuts the shared tile images from sprite sheets once. load
 * then reads each layer's origin, size, tile types and index grid, and collisionAt and centerOn
 * query that layer data. Separately, select finds which group holds a node id, and the static
 * paint uses that group to draw its boxes, borders, labels and badges, blinking the selected node.
 * paint reads gameState, which only load sets, so load must run before paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends GameUtil {
   /**
    * Number of sprite sheets loaded into tileImages; sheet n is read from resourceDirs[1] + n +
    * ".png".
    */
   private static int imageSetCount = 22;
   /**
    * Screen size is captured once when the object is built.
    */
   private int viewHeight = getScreenHeight();
   private int viewWidth = getScreenWidth();
   public int viewX;
   public int viewY;
   public int viewCenterX;
   public int viewCenterY;
   public int widthPx;
   public int heightPx;
   /**
    * Tile size is static and set by each constructor call before buildTiles divides by it.
    */
   public static int tileWidth;
   public static int tileHeight;
   public static int halfTile;
   public int layerCount;
   /**
    * Per-layer tile offsets read as signed bytes. After load, layer 0's origin is 0 and layer 1's
    * origin is relative to it.
    */
   public byte[] originX;
   public byte[] originY;
   public byte[] widthTiles;
   public byte[] heightTiles;
   /**
    * Per-layer count of tile types. Each type has four byte fields, and field 0 is what
    * collisionAt returns.
    */
   public byte[] tileTypeCount;
   public byte[][][] tileTypes;
   /**
    * Per layer, [row][column] holds an index into tileTypes, or −1 for an empty cell.
    */
   public byte[][][] tileIndexGrid;
   private Image sourceImage;
   /**
    * Shared by all instances and built only while still null, so later constructors reuse the
    * first set of images.
    */
   public static Image[][] tileImages;
   private static GameState gameState;
   public static byte[] tileTransforms = new byte[]{0, 6, 3, 5, 2, 7, 1, 4};
   // Each node: id, x, y, then the neighbour ids above, below, left and right (-1 for none).
   public static final short[][][] nodeLayout = new short[][][]{{{106, 79, 95, -1, 13, -1, -1}, {14, 47, 127, -1, 107, -1, 13},
         {13, 79, 127, 106, -1, 14, 12}, {12, 111, 127, -1, 0, 13, -1}, {107, 47, 159, 14, 108, -1, -1},
         {108, 47, 191, 107, -1, -1, 109}, {109, 79, 191, -1, -1, 108, -1}, {0, 111, 159, 12, 21, -1, 53},
         {53, 143, 159, -1, -1, 0, 125}, {125, 175, 159, -1, -1, 53, 85}, {21, 111, 191, 0, 92, -1, -1}},
         {{88, 79, 95, -1, 87, -1, 122}, {122, 111, 95, -1, 91, 88, -1}, {1, 143, 95, -1, 45, -1, -1},
         {87, 79, 127, 88, 86, -1, -1}, {91, 111, 127, 122, -1, -1, 45}, {45, 143, 127, 1, -1, 91, -1},
         {85, 47, 159, -1, -1, 125, 86}, {86, 79, 159, 87, 23, 86, -1}, {23, 79, 191, 86, -1, -1, 89},
         {89, 111, 191, -1, -1, 23, 90}, {90, 143, 191, -1, -1, 89, -1}},
         {{92, 87, 63, 21, 93, -1, -1}, {94, 23, 95, -1, 95, -1, 60}, {60, 55, 95, -1, -1, 94, 93},
         {93, 87, 95, 92, -1, 60, 22}, {22, 119, 95, -1, -1, 93, 57}, {57, 151, 95, -1, 63, 22, -1},
         {95, 23, 127, 60, 96, -1, -1}, {55, 119, 127, -1, 46, -1, 63}, {63, 151, 127, 57, -1, 55, -1},
         {96, 23, 159, 95, -1, -1, 97}, {97, 55, 159, -1, -1, 96, 98}, {98, 87, 159, -1, -1, 97, -1},
         {46, 119, 159, 55, -1, -1, 61}, {61, 151, 159, -1, -1, 46, 58}, {58, 183, 159, -1, -1, 61, 64}},
         {{47, 55, 95, -1, 30, -1, 68}, {68, 87, 95, -1, -1, 47, 25}, {25, 119, 95, -1, 9, 68, 24},
         {24, 151, 95, -1, -1, 25, -1}, {30, 55, 127, 47, 27, -1, -1}, {9, 119, 127, 25, 84, -1, 10},
         {10, 151, 127, -1, 11, 9, 65}, {65, 183, 127, -1, 31, 10, -1}, {27, 55, 159, 30, -1, -1, 32},
         {32, 87, 159, -1, 29, 27, -1}, {84, 119, 159, 9, 115, -1, 11}, {11, 151, 159, 10, -1, 84, -1},
         {31, 183, 159, 65, 69, -1, 100}, {64, 23, 191, -1, -1, 58, 15}, {15, 55, 191, -1, -1, 64, 29},
         {29, 87, 191, 32, -1, 15, -1}, {67, 151, 191, -1, -1, -1, 69}, {69, 183, 191, 31, -1, 67, -1}},
         {{116, 39, 111, -1, 117, -1, 115}, {115, 71, 111, 84, -1, 116, 118}, {118, 103, 111, -1, -1, 115, 119},
         {119, 135, 111, -1, 120, 118, -1}, {42, 167, 111, 41, 49, -1, -1}, {117, 39, 143, 116, -1, -1, -1},
         {121, 103, 143, -1, -1, -1, 120}, {120, 135, 143, 119, -1, 121, -1}, {49, 167, 143, 42, 43, -1, -1},
         {44, 135, 175, -1, -1, 17, 43}, {43, 167, 175, 49, -1, 44, -1}},
         {{16, 95, 79, 74, 70, -1, 56}, {56, 127, 79, -1, -1, 16, 59}, {59, 159, 79, -1, 54, 56, -1},
         {73, 63, 111, -1, 72, -1, 70}, {70, 95, 111, 16, -1, 73, -1}, {54, 159, 111, 59, 110, -1, -1},
         {100, 31, 143, -1, -1, 31, 72}, {72, 63, 143, 73, 101, 100, -1}, {111, 127, 143, -1, 112, -1, 110},
         {110, 159, 143, 54, 113, 111, -1}, {101, 63, 175, 70, -1, -1, 102}, {102, 95, 175, -1, -1, 101, -1},
         {112, 127, 175, 111, -1, -1, -1}, {113, 159, 175, 110, 114, -1, -1}, {51, 127, 207, -1, 123, -1, 114},
         {114, 159, 207, 113, -1, 51, -1}},
         {{28, 127, 95, -1, 99, -1, -1}, {71, 63, 127, -1, -1, -1, 26}, {26, 95, 127, -1, 66, 71, 99},
         {99, 127, 127, 28, -1, 26, -1}, {66, 95, 159, 26, 74, -1, -1}, {74, 95, 191, 66, 16, -1, -1}},
         {{123, 71, 63, 51, -1, -1, 124}, {124, 103, 63, -1, 33, 123, -1}, {34, 39, 95, -1, 75, -1, 35},
         {35, 71, 95, -1, -1, 34, 33}, {33, 103, 95, 124, -1, 35, -1}, {75, 39, 127, 34, -1, -1, 48},
         {48, 71, 127, -1, -1, 75, 77}, {77, 103, 127, -1, -1, 48, 37}, {37, 135, 127, -1, 38, 77, 36},
         {36, 167, 127, -1, -1, 37, -1}, {38, 135, 159, 37, 76, -1, -1}, {40, 39, 191, -1, 41, -1, 39},
         {39, 71, 191, -1, -1, 40, 78}, {78, 103, 191, -1, -1, 39, 76}, {76, 135, 191, 38, -1, 78, -1},
         {41, 39, 223, 40, 42, -1, -1}},
         {{17, 87, 95, -1, 18, -1, 44}, {18, 87, 127, 17, 19, -1, 52}, {52, 119, 127, -1, 20, 18, -1},
         {19, 87, 159, 18, -1, -1, 20}, {20, 119, 159, 52, 50, 19, -1}, {50, 119, 191, 20, -1, -1, -1}}};
   /**
    * Lists, for each of the nine groups, the node ids of nodeLayout in the same order; select
    * searches it to find a node's group.
    */
   public static final short[][] nodeIds = new short[][]{{106, 14, 13, 12, 107, 108, 109, 0, 53, 125, 21},
         {88, 122, 1, 87, 91, 45, 85, 86, 23, 89, 90}, {92, 94, 60, 93, 22, 57, 95, 55, 63, 96, 97, 98, 46, 61, 58},
         {47, 68, 25, 24, 30, 9, 10, 65, 27, 32, 84, 11, 31, 64, 15, 29, 67, 69},
         {116, 115, 118, 119, 42, 117, 121, 120, 49, 44, 43},
         {16, 56, 59, 73, 70, 54, 100, 72, 111, 110, 101, 102, 112, 113, 51, 114}, {28, 71, 26, 99, 66, 74},
         {123, 124, 34, 35, 33, 75, 48, 77, 37, 36, 38, 40, 39, 78, 76, 41}, {17, 18, 52, 19, 20, 50}};
   // Each entry: title text id, then triples of x, y and text id.
   public static final short[][] labelLayout = new short[][]{{367, 105, 220, 371, 195, 165, 360}, {360, 10, 165, 367},
         {371, 75, 43, 367, 200, 165, 372}, {366, 5, 195, 371, 112, 193, 381, 190, 165, 379},
         {381, 70, 90, 372, 165, 90, 375, 104, 186, 370}, {379, 5, 150, 372, 95, 59, 373, 128, 235, 375},
         {373, 96, 225, 379}, {375, 70, 43, 379, 38, 238, 381}, {370, 110, 105, 381}};
   public static final short[] nodeLabelIds = new short[]{359, 360, 361, 362, 361, 363, 364, 365, 364, 366, 366, 366, 367, 367, 367, 368,
         369, 370, 370, 370, 370, 359, 371, 360, 372, 372, 373, 372, 374, 372, 372, 372, 372, 375, 375, 375, 375,
         375, 375, 375, 375, 376, 377, 377, 377, 360, 371, 372, 375, 377, 370, 378, 370, 359, 379, 371, 379, 371,
         371, 379, 371, 371, 361, 371, 372, 372, 373, 372, 372, 372, 379, 373, 379, 379, 373, 375, 380, 375, 380,
         384, 385, 361, 363, 363, 366, 360, 360, 360, 360, 360, 360, 360, 371, 371, 371, 371, 371, 371, 371, 373,
         379, 378, 378, 386, 386, 386, 383, 367, 367, 367, 378, 378, 378, 378, 378, 381, 381, 381, 381, 381, 381,
         381, 360, 382, 382, 359};
   /**
    * Group index into nodeLayout and labelLayout; −1 until select finds the id.
    */
   private static short currentIndex = -1;
   private static short selectedId;
   /**
    * Cycles 0 to 6 on each paint call and decides when the selected node is highlighted.
    */
   private static short blinkTimer = 0;

   /**
    * The tile size must be set before buildTiles runs, because buildTiles divides the sheet size
    * by it.
    */
   public TileMap() {
      tileWidth = 16;
      tileHeight = 16;
      halfTile = 8;
      this.layerCount = 2;
      if(tileImages == null) {
         tileImages = new Image[imageSetCount][];

         for(int set = 0; set < imageSetCount; ++set) {
            this.buildTiles(set);
         }
      }

   }

   /**
    * Drops the per-layer arrays but keeps the static tileImages, so they survive for later maps.
    */
   public final void release() {
      this.widthTiles = null;
      this.heightTiles = null;
      this.tileTypeCount = null;
      this.tileTypes = null;
      this.tileIndexGrid = null;
      this.originX = null;
      this.originY = null;
      this.sourceImage = null;
      System.gc();
   }

   /**
    * Reads name + layer + ".pdat" for each layer, for example "town0.pdat" and "town1.pdat". It
    * returns false only if an IOException reaches this method.
    */
   public final boolean load(String name, GameState state) {
      gameState = state;
      this.widthTiles = new byte[this.layerCount];
      this.heightTiles = new byte[this.layerCount];
      this.originX = new byte[this.layerCount];
      this.originY = new byte[this.layerCount];
      this.tileTypeCount = new byte[this.layerCount];
      this.tileTypes = new byte[this.layerCount][][];
      this.tileIndexGrid = new byte[this.layerCount][][];
      short layer = 0;

      try {
         while(layer < this.layerCount) {
            // readLayer catches its own exceptions, so a malformed layer leaves partly filled
            // arrays without stopping the loop.
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream((new StringBuffer()).append(name).append(layer).append(".pdat").toString()));
            this.readLayer(layer, stream);
            stream.close();
            ++layer;
         }
      } catch (IOException e) {
         logError(e, (new StringBuffer()).append(name).append(layer).append(".pdat").toString());
         e.printStackTrace();
         return false;
      }

      // The second layer's origin is kept relative to the first one.
      originX[1] = (byte)(originX[1] - originX[0]);
      // For example, origins 3 and 5 leave layer 1 at 2 and layer 0 at 0.
      originY[1] = (byte)(originY[1] - originY[0]);
      originX[0] = 0;
      originY[0] = 0;
      // The map's pixel size comes from layer 0 only. Widths are signed bytes, so at most 127
      // tiles, or 2032 pixels at 16 per tile.
      this.widthPx = widthTiles[0] * tileWidth;
      this.heightPx = heightTiles[0] * tileHeight;
      return true;
   }

   /**
    * Cuts one sheet into 16×16 images in row-major order. For a 128-pixel-wide sheet there are 8
    * columns, so index 8 starts row 1 at column 0 and index 9 is row 1, column 1.
    */
   private void buildTiles(int set) {
      try {
         this.sourceImage = Image.createImage((new StringBuffer()).append(resourceDirs[1]).append(set).append(".png").toString());
      } catch (IOException e) {
         e.printStackTrace();
      }

      int column = 0;
      int row = 0;
      // Integer division drops any partial tile strip at the right or bottom of the sheet.
      int columns = this.sourceImage.getWidth() / tileWidth;
      int rows = this.sourceImage.getHeight() / tileHeight;
      tileImages[set] = new Image[columns * rows];

      for(int index = 0; index < tileImages[set].length; ++index) {
         if(index != 0) {
            if(index % columns == 0) {
               column = 0;
               ++row;
            } else {
               ++column;
            }
         } else {
            column = 0;
            row = 0;
         }

         tileImages[set][index] = Image.createImage(this.sourceImage, column * tileWidth, row * tileHeight, tileWidth, tileHeight, 0);
      }

      // Only the cut images are kept, and the sheet is released before the next one loads.
      this.sourceImage = null;
      System.gc();
   }

   /**
    * Centres the view on a pixel point, then clamps it inside layer 0. For a 176-pixel view over a
    * 640-pixel map, x = 600 gives 512, which is clamped to 464, and x = 50 gives −38, which
    * becomes 0. When the map is narrower than the view, the right clamp goes negative and the left
    * clamp then sets 0.
    */
   public final void centerOn(int x, int y) {
      this.viewX = x - this.viewWidth / 2;
      this.viewY = y - this.viewHeight / 2;
      if(this.viewX + this.viewWidth >= this.widthTiles[0] * tileWidth) {
         this.viewX = this.widthTiles[0] * tileWidth - this.viewWidth;
      }

      if(this.viewX <= 0) {
         this.viewX = 0;
      }

      if(this.viewY + this.viewHeight >= this.heightTiles[0] * tileHeight) {
         this.viewY = this.heightTiles[0] * tileHeight - this.viewHeight;
      }

      if(this.viewY <= 0) {
         this.viewY = 0;
      }

   }

   /**
    * Converts pixel coordinates to a cell in the layer's own grid by subtracting its origin.
    * Negative cells are raised to 0, cells past the right or bottom edge return 0, and an empty
    * cell (−1) also returns 0.
    */
   public final byte collisionAt(int layer, int x, int y) {
      int row = 0;
      int column = x / tileWidth - this.originX[layer];
      if((row = y / tileHeight - this.originY[layer]) < 0) {
         row = 0;
      }

      if(column < 0) {
         column = 0;
      }

      if(column < this.widthTiles[layer] && row < this.heightTiles[layer]) {
         int index;
         // Otherwise returns field 0 of the cell's tile type.
         return (index = this.tileIndexGrid[layer][row][column]) == -1?0:this.tileTypes[layer][index][0];
      } else {
         return 0;
      }
   }

   /**
    * Layer file layout: origin x, origin y, width, height, two skipped bytes, type count, the type
    * table, then the grid row by row.
    */
   private void readLayer(int layer, DataInputStream stream) {
      try {
         this.originX[layer] = stream.readByte();
         this.originY[layer] = stream.readByte();
         this.widthTiles[layer] = stream.readByte();
         this.heightTiles[layer] = stream.readByte();
         stream.skip(2L);
         this.tileTypeCount[layer] = stream.readByte();
         // The type table is stored field by field: all types' field 0 first, then all types'
         // field 1, and so on.
         if(this.tileTypes[layer] == null) {
            this.tileTypes[layer] = new byte[this.tileTypeCount[layer]][4];

            for(int field = 0; field < 4; ++field) {
               for(int type = 0; type < this.tileTypeCount[layer]; ++type) {
                  this.tileTypes[layer][type][field] = stream.readByte();
               }
            }
         } else {
            // Reached only when the array already holds types; load allocates fresh arrays, so on
            // that path the table is always read.
            stream.skip(this.tileTypeCount[layer] * 4);
         }

         this.tileIndexGrid[layer] = new byte[this.heightTiles[layer]][this.widthTiles[layer]];

         for(int row = 0; row < this.heightTiles[layer]; ++row) {
            for(int column = 0; column < this.widthTiles[layer]; ++column) {
               this.tileIndexGrid[layer][row][column] = stream.readByte();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns the text for entry 0 of the current group's label list, so select must have found a
    * group first.
    */
   public static final String currentLabel() {
      return getText(labelLayout[currentIndex][0]);
   }

   public static final short getCurrentIndex() {
      return currentIndex;
   }

   /**
    * Records the id and finds the group that lists it. If no group matches, currentIndex stays −1.
    */
   public final void select(short id) {
      selectedId = id;
      currentIndex = -1;

      for(short group = 0; group < nodeIds.length; ++group) {
         for(short entry = 0; entry < nodeIds[group].length; ++entry) {
            if(selectedId == nodeIds[group][entry]) {
               // The break leaves only the inner loop, so later groups are still searched.
               currentIndex = group;
               break;
            }
         }
      }

      // Restarting the timer makes the highlight show on the first frames after a new selection.
      blinkTimer = 0;
   }

   /**
    * Draws every node box of the current group and needs select to have matched an id: with
    * currentIndex −1 the lookup throws ArrayIndexOutOfBoundsException.
    */
   public static final void paint(Graphics graphics) {
      // Counts 0 to 6 and wraps, so the selected box is highlighted on 3 of every 7 calls (timer
      // values 0 to 2).
      if(blinkTimer == 6) {
         blinkTimer = 0;
      } else {
         ++blinkTimer;
      }

      for(int node = 0; node < nodeLayout[currentIndex].length; ++node) {
         graphics.setColor(0);
         // Each node is a 32×32 box shifted by +10 in x and −40 in y; the 30×30 fill drawn over it
         // leaves a one-pixel frame.
         graphics.fillRect(nodeLayout[currentIndex][node][1] + 10, nodeLayout[currentIndex][node][2] - 40, 32, 32);
         if(selectedId == nodeLayout[currentIndex][node][0] && blinkTimer >= 0 && blinkTimer <= 2) {
            graphics.setColor(16770841);
         } else {
            graphics.setColor(16777215);
         }

         graphics.fillRect(nodeLayout[currentIndex][node][1] + 1 + 10, nodeLayout[currentIndex][node][2] + 1 - 40, 30, 30);
         drawBorders(graphics, node);
         drawBadges(graphics, node);
      }

      drawLabels(graphics, currentIndex);
      if(currentIndex == 3) {
         // Group 3 alone gets an extra image. An anchor of 20 is Graphics.TOP | Graphics.LEFT.
         graphics.drawImage(UiManager.getInstance().getImage(280), 125, 148, 20);
      }

   }

   /**
    * Sides 0 to 3 read the neighbour columns in nodeLayout order: above, below, left and right.
    */
   private static final void drawBorders(Graphics graphics, int node) {
      for(int side = 0; side < 4; ++side) {
         // A side without a neighbour gets a line just outside the 32-pixel box.
         if(nodeLayout[currentIndex][node][side + 3] == -1) {
            graphics.setColor(0);
            if(side == 0) {
               graphics.drawLine(nodeLayout[currentIndex][node][1] - 1 + 10, nodeLayout[currentIndex][node][2] - 1 - 40, nodeLayout[currentIndex][node][1] + 32 + 10, nodeLayout[currentIndex][node][2] - 1 - 40);
            } else if(side == 1) {
               graphics.drawLine(nodeLayout[currentIndex][node][1] - 1 + 10, nodeLayout[currentIndex][node][2] + 32 - 40, nodeLayout[currentIndex][node][1] + 32 + 10, nodeLayout[currentIndex][node][2] + 32 - 40);
            } else if(side == 2) {
               graphics.drawLine(nodeLayout[currentIndex][node][1] - 1 + 10, nodeLayout[currentIndex][node][2] - 1 - 40, nodeLayout[currentIndex][node][1] - 1 + 10, nodeLayout[currentIndex][node][2] + 32 - 40);
            } else if(side == 3) {
               graphics.drawLine(nodeLayout[currentIndex][node][1] + 32 + 10, nodeLayout[currentIndex][node][2] - 1 - 40, nodeLayout[currentIndex][node][1] + 32 + 10, nodeLayout[currentIndex][node][2] + 32 - 40);
            }
         } else if(nodeLayout[currentIndex][node][side + 3] >= 0) {
            graphics.setColor(16777215);
            if(side == 0) {
               graphics.drawLine(nodeLayout[currentIndex][node][1] + 8 + 10, nodeLayout[currentIndex][node][2] - 40, nodeLayout[currentIndex][node][1] + 16 + 8 + 10, nodeLayout[currentIndex][node][2] - 40);
            } else if(side == 1) {
               graphics.drawLine(nodeLayout[currentIndex][node][1] + 8 + 10, nodeLayout[currentIndex][node][2] + 32 - 1 - 40, nodeLayout[currentIndex][node][1] + 16 + 8 + 10, nodeLayout[currentIndex][node][2] + 32 - 1 - 40);
            } else if(side == 2) {
               graphics.drawLine(nodeLayout[currentIndex][node][1] + 10, nodeLayout[currentIndex][node][2] + 8 - 40, nodeLayout[currentIndex][node][1] + 10, nodeLayout[currentIndex][node][2] + 16 + 8 - 40);
            } else if(side == 3) {
               graphics.drawLine(nodeLayout[currentIndex][node][1] + 32 - 1 + 10, nodeLayout[currentIndex][node][2] + 8 - 40, nodeLayout[currentIndex][node][1] + 32 - 1 + 10, nodeLayout[currentIndex][node][2] + 16 + 8 - 40);
            }
         }
      }

   }

   /**
    * Each group's entry holds (length − 1) / 3 labels; for example, an entry of 7 shorts gives 2
    * labels.
    */
   private static final void drawLabels(Graphics graphics, int group) {
      for(int label = 0; label < (labelLayout[group].length - 1) / 3; ++label) {
         // Each label is drawn four times, offset one pixel left, right, up and down in one
         // colour, and then once unshifted in another, which outlines the text.
         graphics.setColor(6316640);
         graphics.drawString(getText(labelLayout[group][label * 3 + 3]), labelLayout[group][label * 3 + 1] - 1 + 10, labelLayout[group][label * 3 + 2] - 40, 20);
         graphics.drawString(getText(labelLayout[group][label * 3 + 3]), labelLayout[group][label * 3 + 1] + 1 + 10, labelLayout[group][label * 3 + 2] - 40, 20);
         graphics.drawString(getText(labelLayout[group][label * 3 + 3]), labelLayout[group][label * 3 + 1] + 10, labelLayout[group][label * 3 + 2] - 1 - 40, 20);
         graphics.drawString(getText(labelLayout[group][label * 3 + 3]), labelLayout[group][label * 3 + 1] + 10, labelLayout[group][label * 3 + 2] + 1 - 40, 20);
         graphics.setColor(16777215);
         graphics.drawString(getText(labelLayout[group][label * 3 + 3]), labelLayout[group][label * 3 + 1] + 10, labelLayout[group][label * 3 + 2] - 40, 20);
      }

   }

   /**
    * Draws badge image 54 on a node for each questGiverTable row whose column 0 is the node's id,
    * whose record row exists, and whose value at the row's column 2 is 0 or 4.
    */
   private static final void drawBadges(Graphics graphics, int node) {
      for(int entry = 0; entry < GameScreen3.questGiverTable.length; ++entry) {
         if(GameScreen3.questGiverTable[entry][0] == nodeLayout[currentIndex][node][0] && gameState.records[GameScreen3.questGiverTable[entry][0]] != null && (gameState.records[GameScreen3.questGiverTable[entry][0]][GameScreen3.questGiverTable[entry][2]] == 0 || gameState.records[GameScreen3.questGiverTable[entry][0]][GameScreen3.questGiverTable[entry][2]] == 4)) {
            graphics.drawImage(UiManager.getInstance().getImage(54), nodeLayout[currentIndex][node][1] + 13 + 10, nodeLayout[currentIndex][node][2] + 8 - 40, 20);
         }
      }

   }
}
