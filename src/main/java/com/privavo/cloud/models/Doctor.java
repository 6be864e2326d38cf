/*
 * Holds one doctor's profile as a serializable bag of fields: identifiers, name and title,
 * hospital details with coordinates, rating scores, a comment list with its page count, and a map
 * of picture lists. Nearly every member is a plain getter or setter on a private field. Four
 * fields are public; hx_username also has accessors, while the other three are only read and
 * written directly. Two methods derive values: getDoctorImages picks the "images" entry out of the
 * pictures map, and getTeamNameOrHosptialname chooses between team_name and hospital_name. No
 * method validates input, so any value set is returned as stored.
 */
package com.privavo.cloud.models;

import com.privavo.cloud.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Doctor implements Serializable {
    /**
     * id and _id are two independent long identifiers, each with its own getter and setter;
     * nothing here keeps them equal.
     */
    private long id;
    private long _id;

    public HashMap<String, LinkedList<HashMap<String, String>>> getPictures() {
        return pictures;
    }

    public void setPictures(HashMap<String, LinkedList<HashMap<String, String>>> pictures) {
        this.pictures = pictures;
    }

    /**
     * Returns the list held under the "images" key itself, not a copy, so changes to it show
     * through getPictures. A null pictures map, a missing key or a key mapped to null all give
     * null.
     */
    public LinkedList<HashMap<String, String>> getDoctorImages() {
        if (pictures != null && pictures.containsKey("images")) {
            return pictures.get("images");
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	private int uid;
    private String name;
	public String getDoctor_no() {
		return doctor_no;
	}
	public void setDoctor_no(String doctor_no) {
		this.doctor_no = doctor_no;
	}
	public int getComprehensive() {
		return comprehensive;
	}
	public void setComprehensive(int comprehensive) {
		this.comprehensive = comprehensive;
	}
	public int getReplycount() {
		return replycount;
	}
	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
	public int getEvaluatecount() {
		return evaluatecount;
	}
	public void setEvaluatecount(int evaluatecount) {
		this.evaluatecount = evaluatecount;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTechtitle() {
		return techtitle;
	}
	public void setTechtitle(String techtitle) {
		this.techtitle = techtitle;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
	private String doctor_no;
	private int comprehensive;
	private int replycount;
	private int evaluatecount;
	private String avatar;
	private String techtitle;
	private String hospital_name;
	private String department;
    public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getLong_name() {
		return long_name;
	}
	public void setLong_name(String long_name) {
		this.long_name = long_name;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getServeattitude() {
		return serveattitude;
	}
	public void setServeattitude(int serveattitude) {
		this.serveattitude = serveattitude;
	}
	public float getServeattitude_with_profession() {
		return serveattitude_with_profession;
	}
	public void setServeattitude_with_profession(float serveattitude_with_profession) {
		this.serveattitude_with_profession = serveattitude_with_profession;
	}
	public int getTechlevel() {
		return techlevel;
	}
	public void setTechlevel(int techlevel) {
		this.techlevel = techlevel;
	}
	public float getTechlevel_with_profession() {
		return techlevel_with_profession;
	}
	public void setTechlevel_with_profession(float techlevel_with_profession) {
		this.techlevel_with_profession = techlevel_with_profession;
	}
	public int getReplyspeed() {
		return replyspeed;
	}
	public void setReplyspeed(int replyspeed) {
		this.replyspeed = replyspeed;
	}
	public float getReplyspeed_with_profession() {
		return replyspeed_with_profession;
	}
	public void setReplyspeed_with_profession(float replyspeed_with_profession) {
		this.replyspeed_with_profession = replyspeed_with_profession;
	}
	public float getComprehensive_with_profession() {
		return comprehensive_with_profession;
	}
	public void setComprehensive_with_profession(float comprehensive_with_profession) {
		this.comprehensive_with_profession = comprehensive_with_profession;
	}
	public List<Comment> getComments() {
		return comments;
	}
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	public int getNumpages_comments() {
		return numpages_comments;
	}
	public void setNumpages_comments(int numpages_comments) {
		this.numpages_comments = numpages_comments;
	}
	private String long_name;
	private String description;
	/**
	 * Public int with no accessors, read and written directly by callers; the class puts no range
	 * on it.
	 */
	public int is_mydoctor;
	public boolean is_join_doctor_team;  ///是否加入了医生团。
	/**
	 * Each rating comes as an int and a float *_with_profession partner; the class stores them
	 * separately and derives neither from the other.
	 */
	private int serveattitude;
	private float serveattitude_with_profession;
	private int techlevel;
	private float techlevel_with_profession;
	private int replyspeed;
	private float replyspeed_with_profession;
	private float comprehensive_with_profession;
	/**
	 * Because Doctor is Serializable, Java serialization of a Doctor also writes this list, so the
	 * list and its Comment elements must be serializable or writing fails with
	 * NotSerializableException.
	 */
	private List<Comment> comments;
	/**
	 * Package-private rather than private, so classes in com.privavo.cloud.models can use it
	 * without going through getNumpages_comments.
	 */
	int numpages_comments;
	/**
	 * Public boolean flag with no accessors; it stays false until a caller assigns it.
	 */
	public boolean is_comment;
    private int recommend;
    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public float getRecommend_with_profession() {
        return recommend_with_profession;
    }

    public void setRecommend_with_profession(float recommend_with_profession) {
        this.recommend_with_profession = recommend_with_profession;
    }
	private float recommend_with_profession;
	private String hospital_telephone;
	private String hospital_grade;
	private String hospital_address;
	private String hospital_description;
	private String hospital_mapimage;
    public String getHospital_telephone() {
		return hospital_telephone;
	}
	public void setHospital_telephone(String hospital_telephone) {
		this.hospital_telephone = hospital_telephone;
	}
	public String getHospital_grade() {
		return hospital_grade;
	}
	public void setHospital_grade(String hospital_grade) {
		this.hospital_grade = hospital_grade;
	}
	public String getHospital_address() {
		return hospital_address;
	}
	public void setHospital_address(String hospital_address) {
		this.hospital_address = hospital_address;
	}
	public String getHospital_description() {
		return hospital_description;
	}
	public void setHospital_description(String hospital_description) {
		this.hospital_description = hospital_description;
	}
	public String getHospital_mapimage() {
		return hospital_mapimage;
	}
	public void setHospital_mapimage(String hospital_mapimage) {
		this.hospital_mapimage = hospital_mapimage;
	}
	public double getHospital_longtitude() {
		return hospital_longtitude;
	}
	public void setHospital_longtitude(double hospital_longtitude) {
		this.hospital_longtitude = hospital_longtitude;
	}
	public double getHospital_latitude() {
		return hospital_latitude;
	}
	public void setHospital_latitude(double hospital_latitude) {
		this.hospital_latitude = hospital_latitude;
	}
	public String getHx_username() {
		return hx_username;
	}
	public void setHx_username(String hx_username) {
		this.hx_username = hx_username;
	}
	private double hospital_longtitude;
	private double hospital_latitude;
    /**
     * Public and also wrapped by getHx_username and setHx_username, so direct writes and setter
     * calls change the same value.
     */
    public String hx_username;

    /**
     * Maps a category name to a list of string maps; getDoctorImages reads only the "images"
     * category, and setPictures stores the given map itself, not a copy.
     */
    private HashMap<String, LinkedList<HashMap<String, String>>> pictures;

    /**
     * Returns team_name whenever StringUtils.isNotBlank accepts it, for example a team_name of
     * "A"; a team_name it rejects falls back to hospital_name as stored, null included.
     */
    public String getTeamNameOrHosptialname() {
        return StringUtils.isNotBlank(team_name) ? team_name : hospital_name;
    }

    /**
     * Private with no accessor, so inside this class getTeamNameOrHosptialname is its only reader
     * and nothing here assigns it.
     */
    private String team_name;
}
