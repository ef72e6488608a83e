/*
 * Holds a user's record as plain fields with getters and setters, with two nested holders for the
 * bound mobile and the avatar URL. Reading the mobile means going through userBinding and the
 * avatar through userAvatar, either of which may be null.
 */
package com.telririx.bklib.bean;

/**
 * A signed-in user as the server describes it; stored as JSON in SharedUtils.
 */
public class UserBean {
    /**
     * A Long, so an absent id stays null rather than 0, and unboxing it without a check throws.
     */
    private Long id;
    /**
     * A primitive, so a status that was never set reads as 0.
     */
    private int status;
    private String userType;
    private String unionid;
    private String nickname;
    private String token;
    /**
     * Null until set, for example when the record carries no binding, so check it before calling
     * getMobile.
     */
    private UserBinding userBinding;
    /**
     * Likewise null until set, so check it before calling getImgUrl.
     */
    private UserAvatar userAvatar;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserBinding getUserBinding() {
        return userBinding;
    }

    public void setUserBinding(UserBinding userBinding) {
        this.userBinding = userBinding;
    }

    public UserAvatar getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(UserAvatar userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * The mobile bound to the user.
     */
    public static class UserBinding {
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    /**
     * The user's avatar.
     */
    public static class UserAvatar {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
