package uz.netex.datatype;

/**
 * A pending cache update: which kind of object (a CoreUpdater ELEMENT_ constant), its id, and the
 * time in epoch milliseconds from which it is due.
 */
public class CoreUpdateElement {
    /**
     * The fields are final, so an element cannot change once built; a new time needs a new
     * element.
     */
    private final int objectClass;
    private final Long id;
    private final long time;

    public CoreUpdateElement(int objectClass, Long id, long time) {
        this.objectClass = objectClass;
        this.id = id;
        this.time = time;
    }
}
