package uz.netex.dbtables;

/**
 * Light mobject row (id, name, group, contract, type and plate number) as read by DBSelector's
 * mobject row mappers; the ids are read with getInt.
 */
public class Mobject {
    /**
     * Primitive ints, so a missing id reads 0 rather than null, and no id above 2147483647 fits.
     * There is no equals or hashCode, so Mobjects compare by reference.
     */
    private int id = 0;
    private String name = null;
    private int groupId = 0;
    private int contractId = 0;
    private String type = null;
    private String plateNumber = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
}
