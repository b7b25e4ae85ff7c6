package unnamed;

/**
 * Base for widgets holding position, size, visibility and a checked flag; setWidth and setHeight
 * can be overridden.
 */
public abstract class Widget2 extends GameUtil
{
    public Widget2 parent;
    public boolean visible;
    public boolean checked;
    public short width;
    public short height;
    public short x;
    public short y;
    
    public void setWidth(final short n) {
        this.width = n;
    }
    
    public void setHeight(final short n) {
        this.height = n;
    }
    
    public final void setPosition(final short n, final short n2) {
        this.x = n;
        this.y = n2;
    }
}
