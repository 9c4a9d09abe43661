/*
 * Models one mobject row as a mutable bean that also holds a link to its GpsUnitBig. The fields
 * read from the database are filled through the setters, and clone copies them from a freshly read
 * instance onto a cached one, leaving the linked unit and photo name in place. compareTo sorts by
 * id, and toString prints a short summary without the nested unit.
 */
package uz.netex.datatype;

/**
 * A mobject with its settings, group and gps unit link, as CoreMobjectBig caches it. The ids are
 * boxed and start null, so a null id means not loaded. Natural order is by id, ascending, the
 * order in which the database returns the mobjects.
 */
public class MobjectBig implements Comparable<MobjectBig> {
    private Long id = null;
    private Long contractId = null;
    private String name = null;
    private String type = null;
    private String plateNumber = null;
    private Long groupId = null;
    private String groupName = null;
    private Long photoId = null;
    private String photoName = null;
    /**
     * Primitive boolean, so it reads false until set and can not be null, unlike the boxed fields
     * around it.
     */
    private boolean defaultIcon = false;
    private Long settingsId = null;
    private String colorDefault = null;
    private Long labelSize = null;
    private Long speedMax = null;
    private String capacity = null;
    private String fuel = null;
    /**
     * Seconds; null means not set, and callers then use their own default.
     */
    private Long onlineTime = null;
    /**
     * Seconds; null means not set, and callers then use their own default.
     */
    private Long parkingTime = null;
    private Long gpsUnitId = null;
    /**
     * Holds the unit object itself, while gpsUnitId holds only its key.
     */
    private GpsUnitBig gpsUnitBig = null;
    /**
     * The five status fields are primitive ints that read 0 until set; clone copies them with the
     * rest.
     */
    private int statusEngineOn = 0;
    private int statusMovement = 0;
    private int statusOnline = 0;
    private int statusSatellites = 0;
    private int statusDat = 0;
    private Long pinId = null;

    public MobjectBig() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContractId() {
        return contractId;
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setDefaultIcon(boolean defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setSettingsId(Long settingsId) {
        this.settingsId = settingsId;
    }

    public void setColorDefault(String colorDefault) {
        this.colorDefault = colorDefault;
    }

    public void setLabelSize(Long labelSize) {
        this.labelSize = labelSize;
    }

    public void setSpeedMax(Long speedMax) {
        this.speedMax = speedMax;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public Long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(Long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public Long getParkingTime() {
        return parkingTime;
    }

    public void setParkingTime(Long parkingTime) {
        this.parkingTime = parkingTime;
    }

    public Long getGpsUnitId() {
        return gpsUnitId;
    }

    /**
     * Only the key changes here; gpsUnitBig is left as it was and has to be set separately to
     * match.
     */
    public void setGpsUnitId(Long gpsUnitId) {
        this.gpsUnitId = gpsUnitId;
    }

    public GpsUnitBig getGpsUnitBig() {
        return gpsUnitBig;
    }

    /**
     * Stores the reference, so later in-place changes to that GpsUnitBig, for instance through its
     * clone method, are seen through this mobject.
     */
    public void setGpsUnitBig(GpsUnitBig gpsUnitBig) {
        this.gpsUnitBig = gpsUnitBig;
    }

    public void setStatusEngineOn(int statusEngineOn) {
        this.statusEngineOn = statusEngineOn;
    }

    public void setStatusMovement(int statusMovement) {
        this.statusMovement = statusMovement;
    }

    public void setStatusOnline(int statusOnline) {
        this.statusOnline = statusOnline;
    }

    public void setStatusSatellites(int statusSatellites) {
        this.statusSatellites = statusSatellites;
    }

    public void setStatusDat(int statusDat) {
        this.statusDat = statusDat;
    }

    public void setPinId(Long pinId) {
        this.pinId = pinId;
    }

    /**
     * Copies the fields read from the database, so a cached object can be updated in place.
     * gpsUnitBig and photoName are derived by CoreMobjectBig and are not copied.
     */
    public void clone(MobjectBig mobjectBig) {
        // A null argument throws NullPointerException here, before anything changes. Longs and
        // Strings are immutable, so the references shared with the source can not be altered
        // through it.
        this.id = mobjectBig.id;
        this.contractId = mobjectBig.contractId;
        this.name = mobjectBig.name;
        this.type = mobjectBig.type;
        this.plateNumber = mobjectBig.plateNumber;
        this.groupId = mobjectBig.groupId;
        this.groupName = mobjectBig.groupName;
        this.photoId = mobjectBig.photoId;
        this.defaultIcon = mobjectBig.defaultIcon;
        this.settingsId = mobjectBig.settingsId;
        this.colorDefault = mobjectBig.colorDefault;
        this.labelSize = mobjectBig.labelSize;
        this.speedMax = mobjectBig.speedMax;
        this.capacity = mobjectBig.capacity;
        this.fuel = mobjectBig.fuel;
        this.onlineTime = mobjectBig.onlineTime;
        this.parkingTime = mobjectBig.parkingTime;
        // gpsUnitId is copied but gpsUnitBig is not, so after a copy that changes the unit id the
        // old linked object stays until it is set again.
        this.gpsUnitId = mobjectBig.gpsUnitId;
        this.statusEngineOn = mobjectBig.statusEngineOn;
        this.statusMovement = mobjectBig.statusMovement;
        this.statusOnline = mobjectBig.statusOnline;
        this.statusSatellites = mobjectBig.statusSatellites;
        this.statusDat = mobjectBig.statusDat;
        this.pinId = mobjectBig.pinId;
    }

    /**
     * By id, ascending; both ids must be set.
     */
    @Override
    public int compareTo(MobjectBig o) {
        // Unboxes through Long.compareTo: ids 5 and 12 give a negative result, so 5 sorts first. A
        // null id on either side throws NullPointerException. equals is not overridden, so two
        // distinct objects with the same id compare as 0 yet are unequal, and a sorted set keeps
        // only one of them.
        return id.compareTo(o.getId());
    }

    @Override
    public String toString() {
        // Leaves out the group name, settings, statuses, pinId and the linked GpsUnitBig, so
        // printing a mobject does not also print its unit.
        return "MobjectBig{" +
                "id=" + id +
                ", contractId=" + contractId +
                ", name=" + name +
                ", type=" + type +
                ", plateNumber=" + plateNumber +
                ", groupId=" + groupId +
                ", photoId=" + photoId +
                ", onlineTime=" + onlineTime +
                ", parkingTime=" + parkingTime +
                ", gpsUnitId=" + gpsUnitId +
                '}';
    }
}
