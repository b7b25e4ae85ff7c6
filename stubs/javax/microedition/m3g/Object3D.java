// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

public abstract class Object3D {
    private int userID;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** Returns this object if it has the ID; subclasses also search what they hold. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    public int animate(int time) {
        return 0;
    }
}
