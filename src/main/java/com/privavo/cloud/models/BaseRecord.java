/*
 * Bean for a patient's medical profile. Blood type, diabetes type and family history are stored as
 * integer codes, and diabetes time as a long, linked to a user through user_id. The accessors only
 * read or write fields.
 */
package com.privavo.cloud.models;

public class BaseRecord {

    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * going through the accessors.
     */
    int id;
    /*
    *血型
     */
    int blood_type;
    /*
    *糖尿病类型
     */
    int diabetes_type;
    /*
    *家族病史
     */
    int family_medical_history;
    /*
    *患病时间
     */
    long diabetes_time;
    /*
    用户id
     */
    int user_id;

    public int getBlood_type() {
        return blood_type;
    }

    public void setBlood_type(int blood_type) {
        this.blood_type = blood_type;
    }

    public int getDiabetes_type() {
        return diabetes_type;
    }

    public void setDiabetes_type(int diabetes_type) {
        this.diabetes_type = diabetes_type;
    }

    public int getFamily_medical_history() {
        return family_medical_history;
    }

    public void setFamily_medical_history(int family_medical_history) {
        this.family_medical_history = family_medical_history;
    }

    public long getDiabetes_time() {
        return diabetes_time;
    }

    public void setDiabetes_time(long diabetes_time) {
        this.diabetes_time = diabetes_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
