package com.qualeto.model.domain.mobile;

import org.codehaus.jackson.annotate.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * One or more pages of the article list. nextPageMark asks the server for the following page and
 * is null on the last one.
 */
public class MobileReaderModule {
    private List<MobileItemInfo> itemInfos;
    private String nextPageMark;
    /**
     * Row type per position: 1 for an item with three or more thumbnails, else 0. Rebuilt by
     * updateModule.
     */
    private List<Integer> viewPositionToType;

    public MobileReaderModule() {
        itemInfos = new ArrayList<MobileItemInfo>();
        viewPositionToType = new ArrayList<Integer>();
    }

    public List<MobileItemInfo> getItemInfos() {
        return itemInfos;
    }

    public void setItemInfos(List<MobileItemInfo> itemInfos) {
        this.itemInfos = itemInfos;
    }

    public String getNextPageMark() {
        return nextPageMark;
    }

    public void setNextPageMark(String nextPageMark) {
        this.nextPageMark = nextPageMark;
    }

    public boolean hasNext() {
        return nextPageMark != null;
    }

    /**
     * Adds the other page's items after these and takes over its next page mark.
     */
    public void append(MobileReaderModule other) {
        // Items are added into this list, which must be mutable. viewPositionToType is not rebuilt
        // here, so call updateModule after appending.
        itemInfos.addAll(other.getItemInfos());
        nextPageMark = other.getNextPageMark();
    }

    /**
     * JsonIgnore keeps the derived row types out of serialized data.
     */
    @JsonIgnore
    public List<Integer> getViewPositionToType() {
        return viewPositionToType;
    }

    public void updateModule() {
        List<Integer> types = new ArrayList<Integer>(itemInfos.size());
        for (MobileItemInfo itemInfo : itemInfos) {
            // For example, two items with 3 and 1 thumbnails give [1, 0].
            types.add(itemInfo.getThumbnailUrls().size() >= 3 ? 1 : 0);
        }
        // The list is replaced rather than edited, so a list handed out earlier keeps the old
        // types.
        viewPositionToType = types;
    }
}
