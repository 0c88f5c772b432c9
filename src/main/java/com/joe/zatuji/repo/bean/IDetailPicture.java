/*
 * What a picture must expose for the detail screen: size, URLs, description, MIME type and flags.
 */
package com.joe.zatuji.repo.bean;

public interface IDetailPicture {

    boolean isGif();

    int getPicWidth();

    int getPicHeight();

    String getPicUrl();

    String getPicDesc();

    String getPicType();

    boolean isRecommend();

    String getPicThumb();

    String userNick();
}
