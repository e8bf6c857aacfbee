/*
 * Mutable point with a byte type and an index that stays 0 under the three-argument constructor;
 * toString prints x, y and type but not index.
 */
package unnamed;

public class TypedPoint {
    public int x;
    public int y;
    public byte type;
    public int index;

    public TypedPoint(int x, int y, byte type, int index) {
        this(x, y, type);

        this.index = index;
    }
    
    public TypedPoint(int x, int y, byte type) {
        super();

        this.x = x;
        this.y = y;
        this.type = type;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();

        b.append("(").append(this.x).append(", ").append(this.y).append(", ").append("type = ").append(this.type).append(")");

        return b.toString();
    }
}

// vi: sw=4 : ts=4
