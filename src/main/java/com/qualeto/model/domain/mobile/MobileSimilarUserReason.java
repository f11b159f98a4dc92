package com.qualeto.model.domain.mobile;

/**
 * A user with similar taste liked the item.
 */
public class MobileSimilarUserReason extends MobileReason {
    private MobileUser user;

    public MobileSimilarUserReason() {
    }

    public MobileSimilarUserReason(MobileUser user) {
        this.user = user;
    }

    public MobileUser getUser() {
        return user;
    }

    public void setUser(MobileUser user) {
        this.user = user;
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MobileSimilarUserReason))
            return false;
        MobileUser otherUser = ((MobileSimilarUserReason) obj).user;
        return user == null ? otherUser == null : user.equals(otherUser);
    }
}
