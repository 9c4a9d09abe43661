/*
 * Holds a group row of a contract as a bean of boxed fields that start null; contractId can be set
 * but has no getter here.
 */
package uz.netex.dbtables;

/**
 * A group of mobjects within a contract.
 */
public class Group {
    private Long id = null;
    private String name = null;
    private Long contractId = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }
}
