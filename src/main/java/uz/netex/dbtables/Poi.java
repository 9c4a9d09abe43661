package uz.netex.dbtables;

import java.util.Objects;

/**
 * A point of interest of a contract: a circle of radius metres around latitude/longitude.
 */
public class Poi {
    private Long id = null;
    private Long contractId = null;
    private String name = null;
    private String description = null;
    private Double latitude = null;
    private Double longitude = null;
    private Long radius = null;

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

    public void setDescription(String description) {
        this.description = description;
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

    public Long getRadius() {
        return radius;
    }

    public void setRadius(Long radius) {
        this.radius = radius;
    }

    /**
     * Identity is the id alone, so a copy reloaded from the database equals the cached one; callers
     * keep Pois in lists and hash maps and look them up with contains/remove.
     */
    @Override
    public int hashCode() {
        // Worked value: id 5 gives 31 * 7 + 5 = 222. A null id gives 217, so all Pois without an
        // id share that hash.
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this.id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // Poi, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Poi other = (Poi) obj;
        // Two unsaved Pois with null ids are equal, so contains/remove on a list treats any one of
        // them as a match.
        return Objects.equals(this.id, other.getId());
    }

    @Override
    public String toString() {
        return "Poi{" + "id=" + id + ", contractId=" + contractId + ", name=" + name + ", description=" + description + ", latitude=" + latitude + ", longitude=" + longitude + ", radius=" + radius + '}';
    }
}
