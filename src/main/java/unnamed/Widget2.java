/*
 * Base for widgets with a parent link, visible and checked flags, and a short-typed size and
 * position. The size setters can be overridden, but setPosition cannot.
 */
package unnamed;

public abstract class Widget2 extends GameUtil
{
    public Widget2 parent;
    public boolean visible;
    public boolean checked;
    public short width;
    public short height;
    public short x;
    public short y;
    
    public void setWidth(final short newWidth) {
        this.width = newWidth;
    }
    
    public void setHeight(final short newHeight) {
        this.height = newHeight;
    }
    
    public final void setPosition(final short newX, final short newY) {
        this.x = newX;
        this.y = newY;
    }
}
