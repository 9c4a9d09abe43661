/*
 * Holds one point of a geofence outline with its own id, the ids of the owning geofence and
 * contract, and boxed coordinates.
 */
package uz.netex.dbtables;

/**
 * One vertex of a geofence, in degrees.
 */
public class GeofencePoint {
    private Long id = null;
    private Long contractId = null;
    /**
     * Key of the Geofence whose point list holds this point.
     */
    private Long geofenceId = null;
    /**
     * Boxed, so a point not yet filled reads null; unboxing it into a double then throws
     * NullPointerException.
     */
    private Double latitude = null;
    private Double longitude = null;

    public void setId(Long id) {
        this.id = id;
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }

    public Long getGeofenceId() {
        return geofenceId;
    }

    public void setGeofenceId(Long geofenceId) {
        this.geofenceId = geofenceId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Prints every field, null ones as the text null.
        return "GeofencePoint{" + "id=" + id + ", contractId=" + contractId + ", geofenceId=" + geofenceId + ", latitude=" + latitude + ", longitude=" + longitude + '}';
    }
}
