/*
 * An item with an id, a display title and a thumbnail url, whose identity rests on its id alone.
 */
package com.qualeto.model.domain.mobile;

public class MobileItem {
    private String id;
    /**
     * The title shown for the item.
     */
    private String metadata;
    private String thumbnailUrl;

    public MobileItem() {
    }

    public MobileItem(String id, String metadata, String thumbnailUrl) {
        this.id = id;
        this.metadata = metadata;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Equality and hash use only id, so items with the same id but different titles are equal, and
     * two items with null ids are equal too. Changing id while the item sits in a hash set loses
     * it.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MobileItem))
            return false;
        String otherId = ((MobileItem) obj).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public String toString() {
        // Leaves out thumbnailUrl.
        return "MobileItem [id=" + id + ", metadata=" + metadata + "]";
    }
}
