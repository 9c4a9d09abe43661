package uz.netex.License.types;

/**
 * A module granted by the licence serial: its id and its access (a flag or a count, by module).
 */
public class Module {
    private int id;
    /**
     * Whether this is read as a flag or as a count depends on the id. No range is checked here.
     */
    private int access;

    public Module() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    @Override
    public String toString() {
        return "Module{" +
                "id=" + id +
                ", access=" + access +
                '}';
    }
}
