/*
 * Serializable holder of a question type's id and name; the setters store whatever they are given,
 * null included.
 */
package com.cloud.app.vo;

import java.io.Serializable;

/**
 * 问题类型。Fields start as "" because XmlSerializer rejects null values.
 */
public class QuestionTypeVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
