package uz.netex.dbtables;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over a List of MobjectGpsUnit; each method delegates directly, so ordering,
 * duplicates and index bounds follow the backing list.
 */
public class MobjectGpsUnitList {
    private List<MobjectGpsUnit> mobjectGpsUnitList;

    public MobjectGpsUnitList() {
        this.mobjectGpsUnitList = new ArrayList<>();
    }

    public MobjectGpsUnitList(List<MobjectGpsUnit> mobjectGpsUnitList) {
        // Stores the given list without copying; the caller and this wrapper share it, and a null
        // argument makes later calls throw.
        this.mobjectGpsUnitList = mobjectGpsUnitList;
    }

    public List<MobjectGpsUnit> getMobjectGpsUnitList() {
        // Returns the backing list itself, so edits through it change this wrapper.
        return mobjectGpsUnitList;
    }

    public void setMobjectGpsUnitList(List<MobjectGpsUnit> mobjectGpsUnitList) {
        this.mobjectGpsUnitList = mobjectGpsUnitList;
    }

    public int size() {
        return this.mobjectGpsUnitList.size();
    }

    // Method for adding a MobjectGpsUnit to the list
    public boolean add(MobjectGpsUnit mobjectGpsUnit) {
        return this.mobjectGpsUnitList.add(mobjectGpsUnit);
    }

    // Method for removing a MobjectGpsUnit from the list
    public boolean remove(Object o) {
        // Removes only the first element equal to o; MobjectGpsUnit does not override equals here,
        // so matching is by identity.
        return this.mobjectGpsUnitList.remove(o);
    }

    // Method for checking if a MobjectGpsUnit is in the list
    public boolean contains(Object o) {
        // Like remove, this compares by identity unless MobjectGpsUnit defines equals.
        return this.mobjectGpsUnitList.contains(o);
    }

    // Method for clearing the list
    public void clear() {
        this.mobjectGpsUnitList.clear();
    }

    // Method for getting a MobjectGpsUnit by index from the list
    public MobjectGpsUnit get(int index) {
        return this.mobjectGpsUnitList.get(index);
    }

    // Method for setting a MobjectGpsUnit at a specific index in the list
    public MobjectGpsUnit set(int index, MobjectGpsUnit element) {
        return this.mobjectGpsUnitList.set(index, element);
    }

    // Method for adding a MobjectGpsUnit at a specific index in the list
    public void add(int index, MobjectGpsUnit element) {
        this.mobjectGpsUnitList.add(index, element);
    }

    // Method for removing a MobjectGpsUnit from a specific index in the list
    public MobjectGpsUnit remove(int index) {
        return this.mobjectGpsUnitList.remove(index);
    }

    // Method for getting the index of a specific MobjectGpsUnit in the list
    public int indexOf(Object o) {
        return this.mobjectGpsUnitList.indexOf(o);
    }

    // Method for getting the last index of a specific MobjectGpsUnit in the list
    public int lastIndexOf(Object o) {
        return this.mobjectGpsUnitList.lastIndexOf(o);
    }

    // Method for getting a sublist of the list
    public List<MobjectGpsUnit> subList(int fromIndex, int toIndex) {
        // Returns a view sharing storage with the backing list, not an independent copy.
        return this.mobjectGpsUnitList.subList(fromIndex, toIndex);
    }


}
