package com.im;

import java.io.Serializable;

/**
 * Profile of a chat user: name is the nickname, value the avatar path or URL, level the user type.
 */
public class ProfileBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private int level;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
