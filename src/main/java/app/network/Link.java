/*
 * Immutable value that pairs a Cid with a name, a size and an integer type. The create factory
 * rejects a null cid or name, so equals, hashCode and toString can dereference them without
 * checks. Equality and hashing use all four fields, so links can serve as set members or map keys.
 */
package app.network;

import java.util.Objects;

import core.Cid;

public final class Link {

    private final Cid cid;
    private final String name;
    private final long size;
    private final int type;

    /**
     * Private so that every instance passes through the null checks in create.
     */
    private Link(Cid cid, String name, long size, int type) {
        this.cid = cid;
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public static Link create(Cid cid, String name, long size, int type) {
        Objects.requireNonNull(cid);
        Objects.requireNonNull(name);

        return new Link(cid, name, size, type);
    }

    public Cid getPeer() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    /**
     * Only type 1 counts as direct; any other value, including 0 or a negative number, does not.
     */
    public boolean isDirect() {
        return type == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Link.class != o.getClass()) {
            return false;
        }

        Link link = (Link) o;
        // Primitives are compared first, so most mismatches are found before the object equals
        // calls.
        return size == link.size && type == link.type && cid.equals(link.cid)
                && name.equals(link.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cid, name, size, type);
    }

    @Override
    public String toString() {
        return "Link{" +
                "cid='" + cid.asString() + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", type=" + type +
                '}';
    }

}
