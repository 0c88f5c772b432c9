/*
 * Favorite collection record that also serves as a detail picture, using its front image as both
 * thumbnail and full image. Its owner is identified by user_id and compared with the user cached
 * in UserKeeper. Size, GIF, recommend and nickname answers are fixed constants.
 */
package com.joe.zatuji.repo.bean;

import android.text.TextUtils;

import com.joe.zatuji.cache.UserKeeper;

public class FavoriteTag extends BaseBmobBean implements IDetailPicture {

    public String user_id;
    public Pointer belong;
    /**
     * The name and avatar default to empty strings so that display code does not receive null
     * before they are filled.
     */
    public String user_name = "";
    public String user_avatar = "";
    public String tag;
    public String pwd;
    public int number;
    public String desc;
    public Boolean publish = false;
    public Relation img;
    public String front;
    public boolean is_lock;

    public User user_info = null;

    @Override
    public String userNick() {
        return "";
    }

    public boolean isMine() {
        // True only when a session exists, a cached user is present and its objectId equals
        // user_id. TextUtils.equals also returns true when both ids are null.
        return UserKeeper.INSTANCE.hasSession() && UserKeeper.INSTANCE.getUser() != null && TextUtils.equals(UserKeeper.INSTANCE.getUser().objectId, user_id);
    }

    @Override
    public String getPicThumb() {
        // The cover image serves as both thumbnail and full picture, so getPicUrl returns the same
        // value.
        return front;
    }

    @Override
    public int getPicWidth() {
        // No stored size, so width and height are both 0.
        return 0;
    }

    @Override
    public String getPicDesc() {
        return desc;
    }

    @Override
    public int getPicHeight() {
        return 0;
    }

    @Override
    public String getPicType() {
        return "image/jpeg";
    }

    @Override
    public boolean isGif() {
        return false;
    }

    @Override
    public String getPicUrl() {
        return front;
    }

    @Override
    public boolean isRecommend() {
        return false;
    }

}
