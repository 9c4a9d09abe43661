/*
 * Wraps a mutable List of Mobject and forwards each list operation straight to it, so every change
 * lands in the backing list. The list-taking constructor and setter keep the given reference
 * itself, so anyone else holding that list shares its changes. Equality and hashing come from the
 * backing list's contents.
 */
package uz.netex.dbtables;

import java.util.ArrayList;
import java.util.List;

public class MobjectList {
    private List<Mobject> mobjectList;

    public MobjectList() {
        this.mobjectList = new ArrayList<>();
    }

    public MobjectList(List<Mobject> mobjectList) {
        // A null list stored here makes every forwarding method throw NullPointerException.
        this.mobjectList = mobjectList;
    }

    public List<Mobject> getMobjectList() {
        return mobjectList;
    }

    public void setMobjectList(List<Mobject> mobjectList) {
        this.mobjectList = mobjectList;
    }

    public int size() {
        return this.mobjectList.size();
    }

    public Mobject get(int index) {
        return this.mobjectList.get(index);
    }

    public Mobject set(int index, Mobject element) {
        return this.mobjectList.set(index, element);
    }

    public boolean add(Mobject mobject) {
        return this.mobjectList.add(mobject);
    }

    /**
     * A boxed Integer argument picks this overload and removes by equality, not by position; pass
     * an int primitive to remove by index.
     */
    public boolean remove(Object o) {
        return this.mobjectList.remove(o);
    }

    public void clear() {
        this.mobjectList.clear();
    }

    /**
     * Equal to another MobjectList whose backing list holds the same items in the same order;
     * hashCode is the backing list's to match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MobjectList && this.mobjectList.equals(((MobjectList) o).mobjectList);
    }

    @Override
    public int hashCode() {
        return this.mobjectList.hashCode();
    }

    public void add(int index, Mobject element) {
        this.mobjectList.add(index, element);
    }

    public Mobject remove(int index) {
        return this.mobjectList.remove(index);
    }

    public int indexOf(Object o) {
        return this.mobjectList.indexOf(o);
    }

    /**
     * The result is a view over mobjectList, so writes through it change this list, and structural
     * changes made here afterwards invalidate it.
     */
    public List<Mobject> subList(int fromIndex, int toIndex) {
        return this.mobjectList.subList(fromIndex, toIndex);
    }
}
