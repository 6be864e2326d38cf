/*
 * Holds one user's account, profile and chat details in a single Serializable type that serves the
 * login reply, stored account rows and chat partners. Every field is a primitive or a String, so
 * the whole object can be serialized as is. getUserIDOrNO turns a possibly null user into a server
 * id for callers that allow a logged-out state.
 */
package com.privavo.cloud.models;

import java.io.Serializable;

/**
 * A user: the login reply's user_info (Gson), the stored account rows (keyed by mobile) and a chat
 * partner's profile. Stored, id is the local row id; user_id keeps the server id.
 */
public class User implements Serializable {
    /**
     * id is the local row id when stored, while user_id holds the server id; they are separate
     * numbers and must not be swapped.
     */
    private int id;
    private int user_id;
    private String mobile;
    private String password;
    private String nickname;
    private String name;
    private String avatar;
    private String consignee;
    /**
     * userID is a String field distinct from the int user_id.
     */
    private String userID;
    private String pin_code;
    private String user_type;
    private int sex;
    private int age;
    private int height;
    private int weight;
    private int waistline;
    /**
     * full_percent arrives as a string and full_percent_int is its int counterpart; only the int
     * has a setter.
     */
    private int full_percent_int;
    private String full_percent;
    /**
     * birthdayL holds the birthday as a long beside the public birthday string; the two are set
     * independently.
     */
    private long birthdayL;
    public String birthday;
    private String hx_username;
    private String _token;
    private String _doctors;
    private long last_time;

    /** The server id of the user, -1 when nobody is logged in. */
    public static int getUserIDOrNO(User user) {
        // Reads user_id, not id, so a stored account yields its server id: a null user gives -1
        // and a user with user_id 42 gives 42.
        return user == null ? -1 : user.getUser_id();
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getConsignee() { return consignee; }
    public void setConsignee(String consignee) { this.consignee = consignee; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getPin_code() { return pin_code; }
    public String getUser_type() { return user_type; }
    public void setUser_type(String user_type) { this.user_type = user_type; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getWaistline() { return waistline; }
    public void setWaistline(int waistline) { this.waistline = waistline; }
    public int getFull_percent_int() { return full_percent_int; }
    public void setFull_percent_int(int full_percent_int) { this.full_percent_int = full_percent_int; }
    public String getFull_percent() { return full_percent; }
    public long getBirthdayL() { return birthdayL; }
    public void setBirthdayL(long birthdayL) { this.birthdayL = birthdayL; }
    public String getHx_username() { return hx_username; }
    public void setHx_username(String hx_username) { this.hx_username = hx_username; }
    public String get_token() { return _token; }
    public void set_token(String _token) { this._token = _token; }
    public String get_doctors() { return _doctors; }
    public void set_doctors(String _doctors) { this._doctors = _doctors; }
    public void setLast_time(long last_time) { this.last_time = last_time; }
}
