package uz.netex.dbtables;

import java.util.List;
import java.util.Objects;

/**
 * A geofence (zone of interest) of a contract. type is "Point" (a circle of radius around the first
 * point), "LineString" (a corridor of radius along the points) or "Polygon" (a closed ring of points).
 */
public class Geofence {
    private Long id = null;
    private Long contractId = null;
    private String name = null;
    private String type = null;
    /**
     * In metres; used for the "Point" and "LineString" types.
     */
    private Float radius = null;
    private Double area = null;
    private Double perimeter = null;
    /**
     * Held by reference: the getter and setter neither copy nor wrap the list.
     */
    private List<GeofencePoint> geofencePointList = null;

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

    public Float getRadius() {
        return radius;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public Double getPerimeter() {
        return perimeter;
    }

    public void setPerimeter(Double perimeter) {
        this.perimeter = perimeter;
    }

    public List<GeofencePoint> getGeofencePointList() {
        return geofencePointList;
    }

    public void setGeofencePointList(List<GeofencePoint> geofencePointList) {
        this.geofencePointList = geofencePointList;
    }

    /**
     * Copies every field of the given geofence into this one, the point list included: a geofence
     * freshly read from the database has no points yet, so after the copy the list is null and
     * CoreGeofence reloads the points.
     */
    public void clone(Geofence geofence) {
        this.id = geofence.getId();
        this.contractId = geofence.getContractId();
        this.name = geofence.getName();
        this.type = geofence.getType();
        this.radius = geofence.getRadius();
        this.area = geofence.getArea();
        this.perimeter = geofence.getPerimeter();
        // Shares the source's list rather than copying it, so later edits to the list show in both
        // geofences.
        this.geofencePointList = geofence.getGeofencePointList();
    }

    /**
     * Identity is the id alone, so a copy reloaded from the database equals the cached one; callers
     * keep Geofences in lists and hash maps and look them up with contains/remove.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        // Hash from id only, as equals uses; a geofence with a null id hashes to 31 * 7 + 0 = 217.
        // Changing the id of a geofence held in a hash map strands it under its old hash.
        hash = 31 * hash + Objects.hashCode(this.id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass, not instanceof, so a subclass instance never equals a plain Geofence with the
        // same id.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Geofence other = (Geofence) obj;
        // Two geofences with null ids are equal here, unlike ReportAcl, where a null id matches
        // nothing.
        return Objects.equals(this.id, other.getId());
    }

    @Override
    public String toString() {
        return "Geofence{" + "id=" + id + ", contractId=" + contractId + ", name=" + name + ", type=" + type + ", radius=" + radius + ", area=" + area + ", perimeter=" + perimeter + ", geofencePointList=" + geofencePointList + '}';
    }
}
