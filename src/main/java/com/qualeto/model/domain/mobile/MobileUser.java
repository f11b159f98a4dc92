package com.qualeto.model.domain.mobile;

public class MobileUser {
    private String name;
    private String screenName;
    private String imageName;
    private String description;

    public MobileUser() {
    }

    public MobileUser(String name, String screenName, String imageName, String description) {
        this.name = name;
        this.screenName = screenName;
        this.imageName = imageName;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The login name identifies a user, so a comment's author compares equal to the login user.
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof MobileUser))
            return false;
        String otherName = ((MobileUser) obj).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public String toString() {
        return "MobileUser [name=" + name + ", screenName=" + screenName + "]";
    }
}
