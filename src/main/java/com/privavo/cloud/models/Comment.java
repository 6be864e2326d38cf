/*
 * Serializable bean for a patient's evaluation of a doctor: patient name, message content, the
 * doctor's id, and three integer ratings for service attitude, professional skill and reply speed.
 * The accessors only read and write fields, and the ratings have no range checks.
 */
package com.privavo.cloud.models;

import java.io.Serializable;

/*
*评价类的自定义内容
 */
public class Comment implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding or
     * removing fields changes it for previously serialized copies.
     */
    private int id;
    /*
   *病人姓名
    */
    private String patient_name;
    /*
    *留言
     */
    private String content;

    /*
    *服务态度
     */
    private int serveattitude;

    /*
    *专业技能
     */
    private int techlevel;

    /*
    *答复速度
     */
    private int replyspeed;

    /**
     * doctor_id is a long, while id and commnet_id are ints.
     */
    private long doctor_id;

    private int commnet_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getServeattitude() {
        return serveattitude;
    }

    public void setServeattitude(int serveattitude) {
        this.serveattitude = serveattitude;
    }

    public int getTechlevel() {
        return techlevel;
    }

    public void setTechlevel(int techlevel) {
        this.techlevel = techlevel;
    }

    public int getReplyspeed() {
        return replyspeed;
    }

    public void setReplyspeed(int replyspeed) {
        this.replyspeed = replyspeed;
    }

    public long getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(long doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getCommnet_id() {
        return commnet_id;
    }

    public void setCommnet_id(int commnet_id) {
        this.commnet_id = commnet_id;
    }
}
