package com.qualeto.model.domain.mobile;

/**
 * The item is hot today. It holds no state, so all instances are equal.
 */
public class MobileHotItemReason extends MobileReason {
    @Override
    public int hashCode() {
        // A constant per class keeps hashCode consistent with equals.
        return MobileHotItemReason.class.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MobileHotItemReason;
    }
}
