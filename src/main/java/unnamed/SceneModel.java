/*
 * Loads M3G models and PNG textures into static name-keyed caches and draws one model instance.
 * applyModel takes the Group from modelCache, or has loadModel move every Mesh out of the file's
 * World nodes into it. It then hides all meshes and lets applyTextures texture and show the listed
 * mesh user IDs. Instances with the same name get the same cached Group, so render reapplies this
 * instance's meshes for WNpc and gate. applyModel must run before render or showMeshes, which read
 * the name and arrays it stores.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

public final class SceneModel extends SceneNode {

    /**
     * Shared counter: the no-argument constructor takes and increments it, and releaseMemory of
     * such a model decrements it; with nextSerial 5 a new model gets 5, the counter becomes 6, and
     * releasing that model sets it back to 5.
     */
    public static short nextSerial = 1;
    public short serialNumber;
    private boolean autoNumbered;
    /**
     * Running total: each mesh handled by applyTextures or showMeshes adds its vertex count.
     */
    private short vertexCount;
    private String[] textureNames;
    private short[] meshIds;
    private String modelName;
    public int animationFrame;
    /**
     * Model name to its Group; that same Group object goes to every model asking for the name.
     */
    private static Hashtable modelCache;
    /**
     * Texture name to Texture2D; failed loads are not stored, so they are retried later.
     */
    private static Hashtable textureCache;
    private static String[] preloadNames = new String[]{
        "WNpc",
        "WRole",
        "ps",
        "r10",
        "r18",
        "r19",
        "r24",
        "r25",
        "r29",
        "r33",
        "r37",
        "r41",
        "r49",
        "gate",
        "CJ",
        "biao",
        "elffire",
        "baoxiang",
        "bossfire"
    };

    public SceneModel() {
        serialNumber = nextSerial++;
        autoNumbered = true;
        if (modelCache == null) {
            modelCache = new Hashtable();
        }
        if (textureCache == null) {
            textureCache = new Hashtable();
        }
        visible = true;
    }

    /**
     * Caller-chosen serial; autoNumbered stays false, so releaseMemory leaves nextSerial alone.
     */
    public SceneModel(short id) {
        serialNumber = id;
        if (modelCache == null) {
            modelCache = new Hashtable();
        }
        if (textureCache == null) {
            textureCache = new Hashtable();
        }
        visible = true;
    }

    /**
     * Failures are logged by loadModel and ignored, so this always returns true.
     */
    public final boolean preloadAll() {
        for (int i = 0; i < preloadNames.length; i++) {
            loadModel(preloadNames[i]);
            // Clears group so the next name's meshes are not attached to the Group just cached.
            group = null;
        }
        return true;
    }

    public final void releaseMemory() {
        if (autoNumbered) {
            nextSerial--;
        }
        super.releaseMemory();
    }

    /**
     * meshUserIds and meshTextureNames are parallel arrays: mesh user IDs and the texture names
     * for them, so they must be the same length.
     */
    public final void applyModel(String name, short[] meshUserIds, String[] meshTextureNames, int blend) {
        textureNames = meshTextureNames;
        meshIds = meshUserIds;
        modelName = name;

        group = (Group) modelCache.get(name);

        if (group == null && !loadModel(name)) { // model not cached yet, load it
            group = new Group(); // a model that fails to load is left empty
            return;
        }
        // Every mesh starts hidden; applyTextures re-enables only the IDs passed in.
        for (int i = 0; i < group.getChildCount(); i++) {
            // hide all meshes of the model
            group.getChild(i).setRenderingEnable(false);
        }
        applyTextures(meshUserIds, meshTextureNames, blend);
    }

    /**
     * Returns true only once the group is stored in modelCache; an OutOfMemoryError also triggers
     * System.gc before false.
     */
    public final boolean loadModel(String name) {
        try {
            System.out.println("加载：" + name);
            // Only the first resource directory is searched, and only World roots are scanned.
            Object3D[] sources = Loader.load(GameUtil.resourceDirs[0] + name + ".m3g");
            for (int i = 0; i < sources.length; i++) {
                if (sources[i] instanceof World) {
                    for (int j = 0; j < ((World) sources[i]).getChildCount(); j++) {
                        if (((World) sources[i]).getChild(j) instanceof Mesh) {
                            // attaching moves the mesh out of the world, so the same index is checked again
                            attachNode(((World) sources[i]).getChild(j));
                            j--;
                        }
                    }
                }
            }
            modelCache.put(name, group);
        } catch (OutOfMemoryError e) {
            logError(e, GameUtil.resourceDirs[0] + name + ".m3g load out of memory");
            System.gc();
            return false;
        } catch (Exception e) {
            logError(e, GameUtil.resourceDirs[0] + name + ".m3g load faild!!");
            return false;
        }
        return true;
    }

    public final Texture2D loadTexture(String textureName) {
        Texture2D texture;
        if ((texture = (Texture2D) textureCache.get(textureName)) == null) {
            try {
                // The PNG's first loaded object is cast to Image2D; REPLACE blending lets the
                // texel color replace the mesh color.
                texture = new Texture2D((Image2D) Loader.load(GameUtil.resourceDirs[0] + textureName + ".png")[0]);
                texture.setBlending(Texture2D.FUNC_REPLACE);
                textureCache.put(textureName, texture);
            } catch (Exception e) {
                logError(e, GameUtil.resourceDirs[0] + textureName + ".png load faild!!");
            }
        }
        return texture;
    }

    /**
     * Each ID must name a Mesh in group, since the find result is cast and used unchecked.
     */
    public final boolean applyTextures(short[] meshUserIds, String[] meshTextureNames, int blend) {
        for (int i = 0; i < meshUserIds.length; i++) {
            Object3D object = group.find(meshUserIds[i]);
            applyTexture((Mesh) object, meshTextureNames[i], blend);
            countVertices((Mesh) object);
        }
        return true;
    }

    /**
     * Rebuilds visibility from the IDs and names stored by the last applyModel, resetting texture
     * unit 0 without touching blending.
     */
    public final void showMeshes() {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChild(i).setRenderingEnable(false);
        }
        for (int i = 0; i < meshIds.length; i++) {
            Object3D object = group.find(meshIds[i]);
            setMeshTextureObject((Mesh) object, loadTexture(
                    textureNames[i]));
            ((Mesh) object).setRenderingEnable(true);
            countVertices((Mesh) object);
        }
    }

    /**
     * Sets the texture on unit 0 and the given blend mode per submesh, with color, alpha and depth
     * writes and the depth test on; a mesh without submeshes is not enabled.
     */
    public final void applyTexture(Mesh mesh, String textureName, int blend) {
        for (int i = 0; i < mesh.getSubmeshCount(); i++) {
            Appearance appearance = mesh.getAppearance(i);
            mesh.setRenderingEnable(true);
            appearance.setTexture(0, loadTexture(textureName));
            CompositingMode compositingMode = appearance.getCompositingMode();
            compositingMode.setBlending(blend);
            compositingMode.setColorWriteEnable(true);
            compositingMode.setAlphaWriteEnable(true);
            compositingMode.setDepthTestEnable(true);
            compositingMode.setDepthWriteEnable(true);
            appearance.setCompositingMode(compositingMode);
            mesh.setAppearance(i, appearance);
        }

    }

    /**
     * Changes only texture unit 0 of each submesh, leaving compositing unchanged.
     */
    public final void setMeshTextureObject(Mesh mesh, Texture2D texture) {
        for (int i = 0; i < mesh.getSubmeshCount(); i++) {
            Appearance appearance = mesh.getAppearance(i);
            appearance.setTexture(0, texture);
            mesh.setAppearance(i, appearance);
        }
    }

    /**
     * Finds the mesh by user ID, which must name a Mesh in group, and loads the texture by name.
     */
    public final void setMeshTexture(short meshUserId, String textureName) {
        Mesh mesh = (Mesh) group.find(meshUserId);
        for (int i = 0; i < mesh.getSubmeshCount(); i++) {
            Appearance appearance = mesh.getAppearance(i);
            appearance.setTexture(0, loadTexture(textureName));
            mesh.setAppearance(i, appearance);
        }
    }

    private void countVertices(Mesh mesh) {
        vertexCount += mesh.getVertexBuffer().getVertexCount();
    }

    /**
     * animationTime and transform are inherited; modelName must already be set by applyModel.
     */
    public final void render(Graphics3D g3d) {
        // A node that is not visible is neither animated nor drawn.
        if (!visible) {
            return;
        }
        // These names get their Group re-hidden and retextured from this instance's own IDs before
        // drawing.
        if (modelName.equals("WNpc") || modelName.equals("gate")) {
            showMeshes();
        }
        group.animate(animationTime);
        g3d.render(group, transform);
    }
}
