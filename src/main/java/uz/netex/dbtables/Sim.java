/*
 * Mutable bean pairing a SIM id with its phone number, both null until their setters run.
 */
package uz.netex.dbtables;

/**
 * A SIM card and its phone number.
 */
public class Sim {
    private Long id = null;
    private String phone = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
