/*
 * Mutable holder for one gift event, filled through setters and read by GiftFrameLayout.setModel.
 */
package com.belrerel.store.sdk.live.mediastreaming.animationright;

/**
 * 送礼物动画的数据：送礼人昵称、头像、签名（礼物说明）、礼物图片、数量
 */
public class GiftSendModel {
    /**
     * GiftFrameLayout.setModel does not read this field. The banner's count comes from the
     * argument to startAnimation instead.
     */
    private int giftCount;
    private String nickname;
    private String sig;
    /**
     * Passed to ImageLoader as the avatar source, just as giftPicture is passed for the gift
     * image.
     */
    private String userAvatarRes;
    private String giftPicture;

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getUserAvatarRes() {
        return userAvatarRes;
    }

    public void setUserAvatarRes(String userAvatarRes) {
        this.userAvatarRes = userAvatarRes;
    }

    public String getGiftPicture() {
        return giftPicture;
    }

    public void setGiftPicture(String giftPicture) {
        this.giftPicture = giftPicture;
    }
}
