/*
 * Mutable bean for one staff row: contract and photo ids, three name parts, position and two phone
 * numbers, plus the photo file name. Every field starts null. clone overwrites an existing
 * instance in place, so code that holds a reference to it sees the new values without swapping
 * objects.
 */
package uz.netex.dbtables;

/**
 * A staff member (driver) of a contract. photoFilename is not a column: CoreStaff fills it from
 * the file of photoId.
 */
public class Staff {
    private Long id = null;
    private Long contractId = null;
    /**
     * setPhotoId leaves photoFilename untouched, so after a photo change the two disagree until
     * the file name is set as well.
     */
    private Long photoId = null;
    private String photoFilename = null;
    private String surName = null;
    private String name = null;
    private String middleName = null;
    private String position = null;
    private String phoneMobile = null;
    private String phoneLine = null;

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

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public String getPhotoFilename() {
        return photoFilename;
    }

    public void setPhotoFilename(String photoFilename) {
        this.photoFilename = photoFilename;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    public String getPhoneLine() {
        return phoneLine;
    }

    public void setPhoneLine(String phoneLine) {
        this.phoneLine = phoneLine;
    }

    /**
     * Copies every field of the given staff into this one, the photo file name included.
     */
    public void clone(Staff staff) {
        // Strings are immutable, so sharing them between the two instances leaves each free to
        // change through its own setters. A null argument throws NullPointerException here.
        this.id = staff.getId();
        this.contractId = staff.getContractId();
        this.photoId = staff.getPhotoId();
        this.photoFilename = staff.getPhotoFilename();
        this.surName = staff.getSurName();
        this.name = staff.getName();
        this.middleName = staff.getMiddleName();
        this.position = staff.getPosition();
        this.phoneMobile = staff.getPhoneMobile();
        this.phoneLine = staff.getPhoneLine();
    }
}
