/*
 * Links a user id to a mobject id with a one-byte permission, and can carry the full mobject
 * alongside. Ids default to 0 rather than null. Setting the mobject also copies its non-null id
 * into mobjectId, which keeps the two in step. setMobjectId alone never touches mobjectBig.
 */
package uz.netex.dbtables;

import uz.netex.datatype.MobjectBig;

public class UserMobjectAccess {
    private Long id = 0L;
    private Long mobjectId = 0L;
    private byte permission = 0;
    private Long userId = 0L;
    private MobjectBig mobjectBig = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMobjectId() {
        return mobjectId;
    }

    public void setMobjectId(Long mobjectId) {
        this.mobjectId = mobjectId;
    }

    public byte getPermission() {
        return permission;
    }

    public void setPermission(byte permission) {
        this.permission = permission;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public MobjectBig getMobjectBig() {
        return mobjectBig;
    }

    public void setMobjectBig(MobjectBig mobjectBig) {
        this.mobjectBig = mobjectBig;
        // A null mobject, or one without an id, leaves mobjectId unchanged, so an earlier 5 stays
        // 5.
        if(mobjectBig != null && mobjectBig.getId() != null){
            this.mobjectId = mobjectBig.getId();
        }
    }

    @Override
    public String toString() {
        return "UserMobjectAccess{" + "id=" + id + ", mobjectId=" + mobjectId + ", permission=" + permission + ", userId=" + userId + ", mobjectBig=" + mobjectBig + '}';
    }

    // Copies the plain fields; mobjectBig is not copied
    public void clone(UserMobjectAccess userMobjectAccess){
        // Overwrites this object's fields from the argument, which must be non-null or getId
        // throws. The mobjectBig already held here is kept, so mobjectId can stop matching it.
        this.id = userMobjectAccess.getId();
        this.mobjectId = userMobjectAccess.getMobjectId();
        this.permission = userMobjectAccess.getPermission();
        this.userId = userMobjectAccess.getUserId();
    }
}
