// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    /** A node that has a parent is moved here from it. */
    public void addChild(Node child) {
        if (child.parent != null) {
            ((Group) child.parent).removeChild(child);
        }
        children.addElement(child);
        child.parent = this;
    }

    /** Later children move down one place; a node that is not a child is ignored. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            children.removeElement(child);
            child.parent = null;
        }
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++) {
            found = getChild(i).find(userID);
        }
        return found;
    }
}
