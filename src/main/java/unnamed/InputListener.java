package unnamed;

public interface InputListener
{
    /**
     * Receives a raw key code when a key goes down.
     */
    void onKeyPressed(final int p0);
    
    void onKeyReleased(final int p0);
    
    void setActive(final boolean p0);
    
    /**
     * Clears any latched key state.
     */
    void reset();
}
