/*
 * User record in the _User table. Text fields default to empty strings and flags to false, so new
 * instances carry no nulls there; tag is the exception and stays null. The verification level
 * chooses a badge drawable, and toString prints selected fields.
 */
package com.joe.zatuji.repo.bean;

import com.joe.zatuji.R;

import java.io.Serializable;

public class User extends BaseBmobBean implements Serializable {

    public String sessionToken = "";
    public String nickname = "";
    public String avatar = "";
    public String username = "";
    public String password = "";
    public String email = "";
    public String cdn = "";
    public Boolean emailVerified = false;
    public Relation tag;
    public String mobilePhoneNumber = "";
    public Boolean mobilePhoneNumberVerified = false;
    public int masterLevel = 0;
    public int verifiedLevel = 0;
    public String verifiedDesc = "";

    @Override
    public String getTable() {
        return "_User";
    }

    public int getVerifiedIcon() {
        // Levels 1 through 6 each map to their own big badge drawable. Any other level, such as
        // the default 0 or 7, falls through to return 0, which is not a drawable id.
        switch (verifiedLevel) {
            case 1:
                return R.drawable.ic_v1_big;
            case 2:
                return R.drawable.ic_v2_big;
            case 3:
                return R.drawable.ic_v3_big;
            case 4:
                return R.drawable.ic_v4_big;
            case 5:
                return R.drawable.ic_v5_big;
            case 6:
                return R.drawable.ic_v6_big;
        }
        return 0;
    }

    @Override
    public String toString() {
        // Lists only some fields: session token, nickname, avatar, tag, username, password, email
        // and emailVerified. Phone number and the level fields are left out.
        return "User{" +
                "sessionToken='" + sessionToken + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", tag=" + tag +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", email='" + email + '\'' +
                ", emailVerified=" + emailVerified +
                '}';
    }
}
