package com.privavo.cloud.models;

/**
 * A chat user's profile, keyed by the chat user name.
 */
public class UserInfo {
    private String username;
    private String nickname;
    private String avatar;
    private int user_type;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
    public int getUser_type() { return user_type; }
}
