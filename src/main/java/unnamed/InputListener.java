/*
 * Key-event callbacks plus activation and reset, which InputController implements and passes on to
 * a nested listener.
 */
package unnamed;

public interface InputListener
{
    void onKeyPressed(final int keyCode);
    
    void onKeyReleased(final int keyCode);
    
    void setActive(final boolean active);
    
    void reset();
}
