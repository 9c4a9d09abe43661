package uz.netex.dbtables;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over a List of Group; every method delegates to the backing list, so its null,
 * index and bounds rules apply unchanged.
 */
public class GroupList {
    private List<Group> groupList;

    public GroupList() {
        this.groupList = new ArrayList<>();
    }

    public GroupList(List<Group> groupList) {
        // Keeps the caller's list itself, so changes made through either reference are seen by
        // both; a null list makes every later call throw.
        this.groupList = groupList;
    }

    public List<Group> getGroupList() {
        // Returns the live backing list, not a copy.
        return groupList;
    }

    public void setGroupList(List<Group> groupList) {
        this.groupList = groupList;
    }

    // Method for getting the number of Groups in the list
    public int size() {
        return this.groupList.size();
    }

    // Method for adding a Group to the list
    public boolean add(Group group) {
        return this.groupList.add(group);
    }

    // Method for removing a Group from the list
    public boolean remove(Object o) {
        return this.groupList.remove(o);
    }

    // Method for clearing the list
    public void clear() {
        this.groupList.clear();
    }

    // Method for getting a Group by index from the list
    public Group get(int index) {
        return this.groupList.get(index);
    }

    // Method for setting a Group at a specific index in the list
    public Group set(int index, Group element) {
        return this.groupList.set(index, element);
    }

    // Method for adding a Group at a specific index in the list
    public void add(int index, Group element) {
        this.groupList.add(index, element);
    }

    // Method for removing a Group from a specific index in the list
    public Group remove(int index) {
        return this.groupList.remove(index);
    }

    // Method for getting the index of a specific Group in the list
    public int indexOf(Object o) {
        return this.groupList.indexOf(o);
    }

    // Method for getting the last index of a specific Group in the list
    public int lastIndexOf(Object o) {
        return this.groupList.lastIndexOf(o);
    }

    // Method for getting a sublist of the list
    public List<Group> subList(int fromIndex, int toIndex) {
        // The sublist is a view backed by this list; structural changes to the list afterwards
        // make the view unusable.
        return this.groupList.subList(fromIndex, toIndex);
    }
}
