/*
 * Bundles a user's detail with the set of one-time prompts already seen, as a plain bean with no
 * logic of its own.
 */
package com.qualeto.android.activity.domain;

import com.qualeto.model.domain.mobile.MobilePrompt;
import com.qualeto.model.domain.mobile.MobileUserDetail;

import java.util.Set;

public class UserDetailInfo {
    /**
     * The hints the user has already seen.
     */
    private Set<MobilePrompt> prompts;
    /**
     * Set and read independently of prompts. Either one stays null until its setter runs.
     */
    private MobileUserDetail userDetail;

    public Set<MobilePrompt> getPrompts() {
        return prompts;
    }

    public void setPrompts(Set<MobilePrompt> prompts) {
        this.prompts = prompts;
    }

    public MobileUserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(MobileUserDetail userDetail) {
        this.userDetail = userDetail;
    }
}
