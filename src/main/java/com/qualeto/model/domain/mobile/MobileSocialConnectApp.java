package com.qualeto.model.domain.mobile;

public enum MobileSocialConnectApp {
    SINA, QQ
}
