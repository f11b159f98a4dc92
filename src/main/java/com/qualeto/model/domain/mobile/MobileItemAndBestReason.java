/*
 * Pairs one mobile item with one mobile reason; both are set only by the constructor and have no
 * setters. Equality and hashing use both fields and allow either to be null, so equal pairs hash
 * alike and can serve as keys in hash-based collections.
 */
package com.qualeto.model.domain.mobile;

public class MobileItemAndBestReason {

    private MobileItem mobileItem;
    private MobileReason mobileReason;

    public MobileItemAndBestReason(MobileItem mobileItem, MobileReason mobileReason) {
        super();
        this.mobileItem = mobileItem;
        this.mobileReason = mobileReason;
    }

    public MobileItem getMobileItem() {
        return mobileItem;
    }

    public MobileReason getMobileReason() {
        return mobileReason;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field adds 0, so with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((mobileItem == null) ? 0 : mobileItem.hashCode());
        result = prime * result
                + ((mobileReason == null) ? 0 : mobileReason.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Using instanceof means a subclass instance with equal fields also compares equal.
        if (!(obj instanceof MobileItemAndBestReason))
            return false;
        MobileItemAndBestReason other = (MobileItemAndBestReason) obj;
        // Two null items count as equal here, which matches the 0 used for null in hashCode.
        if (mobileItem == null) {
            if (other.mobileItem != null)
                return false;
        } else if (!mobileItem.equals(other.mobileItem))
            return false;
        if (mobileReason == null) {
            if (other.mobileReason != null)
                return false;
        } else if (!mobileReason.equals(other.mobileReason))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "MobileItemAndBestReason [mobileItem=" + mobileItem + ", mobileReason=" + mobileReason + "]";
    }
}
