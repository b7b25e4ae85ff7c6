/*
 * Marker interface: a scene is an input listener with nothing more.
 */
package unnamed;

public interface Scene extends InputListener {
}
