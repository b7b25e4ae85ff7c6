/*
 * Mutable single-precision 3D vector. add, subtract, scale and cross build new vectors and leave
 * their operands unchanged, while set, normalize and scaleUnit change this vector in place.
 */
package unnamed;

public final class Vector3
{
    public static final Vector3 UNIT_X;
    public static final Vector3 UNIT_Z;
    public float x;
    public float y;
    public float z;
    
    static {
        // UNIT_X and UNIT_Z are shared instances with public fields, so writing to their fields
        // changes them for every user.
        UNIT_X = new Vector3(1.0f, 0.0f, 0.0f);
        new Vector3(0.0f, 1.0f, 0.0f);
        UNIT_Z = new Vector3(0.0f, 0.0f, 1.0f);
        new Vector3(0.0f, 0.0f, 0.0f);
    }
    
    public Vector3() {
        this.z = 0.0f;
        this.y = 0.0f;
        this.x = 0.0f;
    }
    
    /**
     * With fewer than three entries the vector stays at zero, the default value of float fields.
     */
    public Vector3(final float[] array) {
        if (array.length < 3) {
            return;
        }
        this.x = array[0];
        this.y = array[1];
        this.z = array[2];
    }
    
    public Vector3(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public final Vector3 copy() {
        return new Vector3(this.x, this.y, this.z);
    }
    
    public final float length() {
        return (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }
    
    public final void set(final float[] array) {
        if (array.length < 3) {
            return;
        }
        this.x = array[0];
        this.y = array[1];
        this.z = array[2];
    }
    
    public final void set(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public final Vector3 add(final Vector3 other) {
        final Vector3 result = new Vector3();
        result.x = this.x + other.x;
        result.y = this.y + other.y;
        result.z = this.z + other.z;
        return result;
    }
    
    public final Vector3 subtract(final Vector3 other) {
        final Vector3 result = new Vector3();
        result.x = this.x - other.x;
        result.y = this.y - other.y;
        result.z = this.z - other.z;
        return result;
    }
    
    public final Vector3 scale(final float n) {
        final Vector3 result = new Vector3();
        result.x = this.x * n;
        result.y = this.y * n;
        result.z = this.z * n;
        return result;
    }
    
    public final float dot(final Vector3 other) {
        return this.x * other.x + this.y * other.y + this.z * other.z;
    }
    
    // Returns the normalized cross product
    public final Vector3 cross(final Vector3 other) {
        final Vector3 result = new Vector3();
        result.x = this.y * other.z - this.z * other.y;
        result.y = this.z * other.x - this.x * other.z;
        result.z = this.x * other.y - this.y * other.x;
        // Parallel or zero inputs give a zero vector, which normalize leaves as it is. For
        // example, UNIT_X crossed with UNIT_Z gives (0, -1, 0).
        result.normalize();
        return result;
    }
    
    // Normalizes this vector in place and returns a scaled copy
    public final Vector3 scaleUnit(final float n) {
        // For (3, 0, 4) with n = 10, the length is 5, so this becomes (0.6, 0, 0.8) and the result
        // is (6, 0, 8).
        this.normalize();
        return this.scale(n);
    }
    
    public final void normalize() {
        final float length = this.length();
        // A zero vector is left as it is instead of being divided by zero. A length of exactly 1
        // skips the divisions.
        if (length == 0.0f) {
            return;
        }
        if (length == 1.0f) {
            return;
        }
        this.x /= length;
        this.y /= length;
        this.z /= length;
    }
}
