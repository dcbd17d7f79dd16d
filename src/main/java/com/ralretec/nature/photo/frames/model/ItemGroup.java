/*
 * Holds an index plus a growing list of Transform items collected under it.
 */
package com.ralretec.nature.photo.frames.model;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

    private int index;
    List<Transform> items = new ArrayList<>();

    public ItemGroup(int index) {
        this.index = index;
    }

    /**
     * Returns the live list, so callers adding or removing entries change this group.
     */
    public List<Transform> getItems() {
        return items;
    }

    public void addItem(Transform item) {
        items.add(item);
    }

    public int getIndex() {
        return index;
    }
}
