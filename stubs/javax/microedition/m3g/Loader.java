// Stand-in for the phone's M3G (JSR 184): keeps the scene graph the game uses, draws nothing.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Gives an Image2D for a PNG resource, and reads an M3G resource (JSR 184 file format) far
 * enough to build its Worlds, Groups and Meshes with their user IDs, children, VertexBuffers,
 * Appearances and CompositingModes. Other object types keep their index but are skipped by
 * their length; section checksums are not checked.
 */
public class Loader {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private static final byte[] M3G_IDENTIFIER = {(byte) 0xAB, 'J', 'S', 'R', '1', '8', '4', (byte) 0xBB, 13, 10, 26, 10};

    private final Vector objects = new Vector(); // by object index; index 0 is null
    private final Vector referenced = new Vector();
    private byte[] data;
    private int pos;

    private Loader() {
        objects.addElement(null);
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        byte[] file = out.toByteArray();
        if (startsWith(file, PNG_SIGNATURE)) {
            return new Object3D[] {new Image2D(file)};
        }
        if (!startsWith(file, M3G_IDENTIFIER)) {
            throw new IOException("not an M3G or PNG file: " + name);
        }
        return new Loader().readFile(file);
    }

    private static boolean startsWith(byte[] file, byte[] prefix) {
        if (file.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (file[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /** Reads every section and returns the objects no other object refers to, Worlds first. */
    private Object3D[] readFile(byte[] file) throws IOException {
        for (int offset = M3G_IDENTIFIER.length; offset < file.length;) {
            data = file;
            pos = offset;
            int compression = readByte();
            int totalLength = readInt();
            byte[] section = new byte[readInt()];
            if (totalLength < 13 || totalLength > file.length - offset) {
                throw new IOException("bad M3G section length");
            }
            if (compression == 0) {
                System.arraycopy(file, pos, section, 0, Math.min(section.length, totalLength - 13));
            } else if (compression == 1) {
                Inflater inflater = new Inflater();
                inflater.setInput(file, pos, totalLength - 13);
                try {
                    inflater.inflate(section);
                } catch (DataFormatException e) {
                    throw new IOException(e.toString());
                } finally {
                    inflater.end();
                }
            } else {
                throw new IOException("unknown M3G compression scheme " + compression);
            }
            offset += totalLength;
            data = section;
            for (pos = 0; pos < section.length;) {
                int type = readByte();
                int length = readInt();
                int end = pos + length;
                objects.addElement(readObject(type));
                pos = end;
            }
        }
        Vector roots = new Vector();
        int worlds = 0;
        for (int i = 1; i < objects.size(); i++) {
            Object3D object = (Object3D) objects.elementAt(i);
            if (object != null && !referenced.contains(object)) {
                if (object instanceof World) {
                    roots.insertElementAt(object, worlds++);
                } else {
                    roots.addElement(object);
                }
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    /** Builds one object from its data, or gives null for a type that is skipped. */
    private Object3D readObject(int type) throws IOException {
        switch (type) {
        case 3: // Appearance: Object3D, layer, compositingMode, fog, polygonMode, material, textures
            Appearance appearance = new Appearance();
            readObject3D(appearance);
            readByte();
            appearance.setCompositingMode((CompositingMode) readReference());
            return appearance;
        case 6: // CompositingMode
            CompositingMode mode = new CompositingMode();
            readObject3D(mode);
            mode.setDepthTestEnable(readBoolean());
            mode.setDepthWriteEnable(readBoolean());
            mode.setColorWriteEnable(readBoolean());
            mode.setAlphaWriteEnable(readBoolean());
            mode.setBlending(readByte());
            return mode;
        case 9: // Group
            return readGroup(new Group());
        case 14: // Mesh; MorphingMesh and SkinnedMesh start with the same data
        case 15:
        case 16:
            Mesh mesh = new Mesh(null, null);
            readNode(mesh);
            mesh.vertexBuffer = (VertexBuffer) readReference();
            mesh.appearances = new Appearance[readInt()];
            for (int i = 0; i < mesh.appearances.length; i++) {
                readReference(); // IndexBuffer, not kept
                mesh.appearances[i] = (Appearance) readReference();
            }
            return mesh;
        case 21: // VertexBuffer; its arrays are not kept
            VertexBuffer vertexBuffer = new VertexBuffer();
            readObject3D(vertexBuffer);
            return vertexBuffer;
        case 22: // World: Group, activeCamera, background (cameras and backgrounds are skipped)
            return readGroup(new World());
        default: // Header (0), External reference (255) and the types the game does not use
            return null;
        }
    }

    private void readObject3D(Object3D object) throws IOException {
        object.setUserID(readInt());
        for (int n = readInt(); n > 0; n--) {
            readReference(); // animation track, not kept
        }
        for (int n = readInt(); n > 0; n--) {
            readInt(); // user parameter: ID and value, not kept
            pos += readInt();
        }
    }

    private void readTransformable(Transformable transformable) throws IOException {
        readObject3D(transformable);
        if (readBoolean()) {
            transformable.setTranslation(readFloat(), readFloat(), readFloat());
            transformable.setScale(readFloat(), readFloat(), readFloat());
            transformable.setOrientation(readFloat(), readFloat(), readFloat(), readFloat());
        }
        if (readBoolean()) {
            float[] matrix = new float[16];
            for (int i = 0; i < 16; i++) {
                matrix[i] = readFloat();
            }
            Transform transform = new Transform();
            transform.set(matrix);
            transformable.setTransform(transform);
        }
    }

    /** Reads Node data; picking, scope and alignment are not kept. */
    private void readNode(Node node) throws IOException {
        readTransformable(node);
        node.setRenderingEnable(readBoolean());
        readBoolean();
        node.setAlphaFactor(readByte() / 255.0f);
        readInt();
        if (readBoolean()) {
            pos += 2 + 4 + 4; // zTarget, yTarget, zReference, yReference
        }
    }

    private Group readGroup(Group group) throws IOException {
        readNode(group);
        for (int n = readInt(); n > 0; n--) {
            Node child = (Node) readReference();
            if (child != null) {
                group.addChild(child);
            }
        }
        return group;
    }

    /** An object index refers to an earlier object; index 0 is null. */
    private Object3D readReference() throws IOException {
        int index = readInt();
        if (index < 0 || index >= objects.size()) {
            throw new IOException("bad M3G object index " + index);
        }
        Object3D object = (Object3D) objects.elementAt(index);
        if (object != null) {
            referenced.addElement(object);
        }
        return object;
    }

    private int readByte() throws IOException {
        if (pos >= data.length) {
            throw new IOException("M3G data ends early");
        }
        return data[pos++] & 0xFF;
    }

    private int readInt() throws IOException {
        return readByte() | readByte() << 8 | readByte() << 16 | readByte() << 24;
    }

    private boolean readBoolean() throws IOException {
        return readByte() != 0;
    }

    private float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
}
