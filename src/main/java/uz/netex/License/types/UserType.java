package uz.netex.License.types;

/**
 * A user type granted by the licence serial: its id and the number of users allowed.
 */
public class UserType {
    private int id;
    /**
     * The setter accepts any int, including negatives; no limit is checked here.
     */
    private int count;

    public UserType() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "UserType{" +
                "id=" + id +
                ", count=" + count +
                '}';
    }
}
