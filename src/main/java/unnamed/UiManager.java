/*
 * Keeps one shared registry of UI widgets and one shared array of images. loadImages unpacks every
 * image from a single .bin resource, and loadWidgets builds one LayerItem per id from a
 * three-dimensional table. Only widgets switched on through setWidgetVisible are painted and
 * updated, in the order they became visible. Both loaders run once and return early afterwards, so
 * their data stays for the life of the instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiManager extends GameUtil {
   private static UiManager instance = null;
   private Hashtable widgets = new Hashtable();
   private Vector visibleWidgets = new Vector();
   private Image[] images;
   /**
    * Holds the id being built during loadWidgets and keeps the last id afterwards.
    */
   public static String currentName = null;

   private UiManager() {
   }

   public static final UiManager getInstance() {
      if (instance == null) {
         instance = new UiManager();
      }

      return instance;
   }

   /**
    * Loads once; a later call returns true without reloading even if count differs. Errors are
    * logged and return false, and images after a failed entry stay null.
    */
   public final boolean loadImages(String fileName, int count) {
      if (this.images != null) {
         return true;
      }

      this.images = new Image[count];
      InputStream stream = this.getClass().getResourceAsStream(resourceDirs[5] + fileName + ".bin");
      int imageIndex = 0;

      try {
         // each image is stored as a big-endian length followed by its bytes
         for (imageIndex = 0; imageIndex < this.images.length; ++imageIndex) {
            int BYTE24 = (stream.read() & 255) << 24;
            int BYTE16 = (stream.read() & 255) << 16;
            int BYTE8 = (stream.read() & 255) << 8;
            int BYTE0 = stream.read() & 255;
            // For example, bytes 00 00 01 2C give a 300-byte image. At end of stream all four
            // reads return -1, which masks to a length of -1, and the negative array size is
            // caught below as a read error.
            byte[] data = new byte[BYTE24 | BYTE16 | BYTE8 | BYTE0];
            // readFully keeps reading until the whole image is in, since a single read may return
            // fewer bytes.
            new DataInputStream(stream).readFully(data, 0, data.length);
            this.images[imageIndex] = Image.createImage(data, 0, data.length);
         }

         stream.close();
         System.gc();
      } catch (OutOfMemoryError e) {
         e.printStackTrace();
         return false;
      } catch (Exception e) {
         logError(e, imageIndex + " read error in UIManager!!");
         return false;
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      return true;
   }

   /**
    * Runs only while no widget is registered. Entry i of the loaded table configures the widget
    * for ids[i], so ids must follow the table's order. If the load fails, data stays null and the
    * first data[i] throws.
    */
   public final void loadWidgets(String fileName, String[] ids) {
      if (this.widgets.size() != 0) {
         return;
      }

      short[][][] data = null;
      ScriptData scriptData;
      if ((scriptData = ScriptData.getInstance()).load(resourceDirs[5] + fileName, "3d")) {
         data = scriptData.table3d;
      }

      for (int i = 0; i < ids.length; ++i) {
         LayerItem widget = new LayerItem();
         currentName = ids[i];
         widget.init(data[i], this.getScreenWidth(), this.getScreenHeight());
         this.addWidget(ids[i], widget);
      }

   }

   public final Image getImage(int index) {
      // An index of -1 means no image and yields null, or -1 for the size getters.
      return index == -1 ? null : this.images[index];
   }

   public final int getImageWidth(int index) {
      return index == -1 ? -1 : this.images[index].getWidth();
   }

   public final int getImageHeight(int index) {
      return index == -1 ? -1 : this.images[index].getHeight();
   }

   public final void paintWidgets(Graphics g) {
      if (this.visibleWidgets != null) {
         for (int i = 0; i < this.visibleWidgets.size(); ++i) {
            ((LayerItem)this.visibleWidgets.elementAt(i)).paint(g);
         }
      }

   }

   public final void updateWidgets(int delta) {
      if (this.visibleWidgets != null) {
         for (int i = 0; i < this.visibleWidgets.size(); ++i) {
            ((LayerItem)this.visibleWidgets.elementAt(i)).update(delta);
         }
      }

   }

   public final void addWidget(String id, LayerItem widget) {
      this.widgets.put(id, widget);
   }

   public final LayerItem getWidget(String id) {
      Object result;
      return (result = this.widgets.get(id)) != null ? (LayerItem)result : null;
   }

   /**
    * The id must be registered, or item is null and the next line throws. The visible list is kept
    * in step with each widget's flag.
    */
   public final void setWidgetVisible(String id, boolean visible) {
      LayerItem item = (LayerItem)this.widgets.get(id);
      if (item.visible == visible) {
         return;
      }

      item.visible = visible;
      // The contains check keeps a widget from being added twice.
      if (item.visible && !this.visibleWidgets.contains(item)) {
         this.visibleWidgets.addElement(item);
      } else if (!item.visible) {
         this.visibleWidgets.removeElement(item);
      }

   }

   public final void hideAll() {
      // Every registered widget is hidden, which empties the visible list.
      Enumeration widgetIds = this.widgets.keys();

      while(widgetIds.hasMoreElements()) {
         this.setWidgetVisible((String)widgetIds.nextElement(), false);
      }

   }
}
