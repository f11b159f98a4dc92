package com.qualeto.model.domain.mobile;

public class MobileUserInfo {
    private MobileUser user;

    public MobileUserInfo() {
    }

    public MobileUserInfo(MobileUser user) {
        this.user = user;
    }

    public MobileUser getUser() {
        return user;
    }

    public void setUser(MobileUser user) {
        this.user = user;
    }
}
