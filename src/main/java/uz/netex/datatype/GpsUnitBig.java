/*
 * Holds one gps unit row, joined with its type name and the phone of its SIM, as a mutable bean.
 * Every field but isMobile is a boxed Long or a String that starts null, and isMobile is an int
 * that starts at 0. The no-argument constructor leaves them so, and the setters fill them one by
 * one. clone copies another instance over this one, so references already held to a cached unit
 * see the new values.
 */
package uz.netex.datatype;

/**
 * A gps unit with its type name and SIM phone, as CoreGpsUnitBig caches it. The id is boxed and
 * starts null.
 */
public class GpsUnitBig {
    private Long id = null;
    private String name = null;
    private Long simId = null;
    private String imei = null;
    private Long gpsunitTypeId = null;
    private String typeName = null;
    private String block = null;
    private String login = null;
    private String password = null;
    private String phone = null;
    /**
     * Kept as a primitive int, so unlike the other fields it can not be null and reads 0 until
     * set.
     */
    private int isMobile = 0;

    public GpsUnitBig() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSimId(Long simId) {
        this.simId = simId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Long getGpsunitTypeId() {
        return gpsunitTypeId;
    }

    public void setGpsunitTypeId(Long gpsunitTypeId) {
        this.gpsunitTypeId = gpsunitTypeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIsMobile(int isMobile) {
        this.isMobile = isMobile;
    }

    /**
     * Copies every field, so a cached unit can be updated in place.
     */
    public void clone(GpsUnitBig gpsUnitBig) {
        // Passing null throws NullPointerException on this first read, before any field has been
        // changed.
        this.id = gpsUnitBig.id;
        this.name = gpsUnitBig.name;
        this.simId = gpsUnitBig.simId;
        this.imei = gpsUnitBig.imei;
        this.gpsunitTypeId = gpsUnitBig.gpsunitTypeId;
        this.typeName = gpsUnitBig.typeName;
        this.block = gpsUnitBig.block;
        this.login = gpsUnitBig.login;
        this.password = gpsUnitBig.password;
        this.phone = gpsUnitBig.phone;
        this.isMobile = gpsUnitBig.isMobile;
    }

    /**
     * The password is left out of the printed form.
     */
    @Override
    public String toString() {
        // simId, login and isMobile are not printed either; a null field prints as the text null.
        return "GpsUnitBig{" +
                "id=" + id +
                ", name=" + name +
                ", imei=" + imei +
                ", gpsunitTypeId=" + gpsunitTypeId +
                ", typeName=" + typeName +
                ", block=" + block +
                ", phone=" + phone +
                '}';
    }
}
