package uz.netex.datatype;

/**
 * An active contract; only its id is loaded.
 */
public class Contract {
    /**
     * Boxed, so it is null until an id is set.
     */
    private Long id = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
