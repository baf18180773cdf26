/*
 * Serializable species record that can nest: subList holds further SpeciesVO objects, each of
 * which may have its own list, so a tree of any depth can be built.
 */
package com.cloud.app.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 物种信息，顶级物种带子物种列表。Strings start as "" because XmlSerializer rejects null values.
 */
public class SpeciesVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String quantifier = "";	// 量词
	/**
	 * A plain int, so it defaults to 0 rather than to an empty string.
	 */
	private int expertNum;	// 专家数
	private ArrayList<SpeciesVO> subList;	// 子物种，可为null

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

	public String getQuantifier() {
		return quantifier;
	}

	public void setQuantifier(String quantifier) {
		this.quantifier = quantifier;
	}

	public int getExpertNum() {
		return expertNum;
	}

	public void setExpertNum(int expertNum) {
		this.expertNum = expertNum;
	}

	public ArrayList<SpeciesVO> getSubList() {
		return subList;
	}

	/**
	 * Stores the list reference it is given, without copying it.
	 */
	public void setSubList(ArrayList<SpeciesVO> subList) {
		this.subList = subList;
	}

}
