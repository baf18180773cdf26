/*
 * Stores species lists and question-type lists as small XML files in one directory and reads them
 * back with a pull parser. saveSpecies writes species.xml with up to four grouped sections, and
 * any species may nest a speciesL list of sub-entries; loadSpecies rebuilds the same map keyed by
 * section tag. Two further flat lists each get their own file. Question types arrive as JSON
 * strings, are written under each key in the caller's order and are read back one key at a time.
 * Each public method catches its own exceptions and reports failure as false or null.
 */
package com.cloud.app.servers;

import android.util.Xml;

import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import leaf.mo.utils.ERR;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SpeciesInfoHelper {
	/**
	 * 常用文件保存位置
	 */
	private File filePath;

	/**
	 * The directory is kept as given; every method resolves its fixed file name against it on each
	 * call.
	 */
	public SpeciesInfoHelper(File filePath) {
		this.filePath = filePath;
	}

	/**
	 * Returns false without touching the file unless both SPECIES_PLANTS and SPECIES_ANIMALS are
	 * present and non-empty; the two MY_ sections are optional.
	 */
	public boolean saveSpecies(HashMap<String, ArrayList<SpeciesVO>> data) {
		boolean isSuccess = false;
		if (data == null || data.size() < 1) {
			return isSuccess;
		}
		if (!data.containsKey("SPECIES_PLANTS")
				|| !data.containsKey("SPECIES_ANIMALS")) {
			return isSuccess;
		}
		ArrayList<SpeciesVO> temp = data.get("SPECIES_PLANTS");
		if (temp == null || temp.size() < 1) {
			return isSuccess;
		}
		temp = data.get("SPECIES_ANIMALS");
		if (temp == null || temp.size() < 1) {
			return isSuccess;
		}

		ArrayList<SpeciesVO> temp2;
		try {
			File xmlFile = new File(filePath, "species.xml");
			// Opening the stream truncates any existing species.xml before new content is written.
			FileOutputStream out = new FileOutputStream(xmlFile);
			// 得到系统XmlSerializer实例
			XmlSerializer serializer = Xml.newSerializer();
			// 设置xml文件格式
			serializer.setOutput(out, "UTF-8");
			// 写xml文档开头
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "SPECIES");

			// A MY_ key that maps to null makes the helper loop throw, which the catch below turns
			// into a false result.
			if (data.containsKey("MY_SPECIES_PLANTS")) {
				temp2 = data.get("MY_SPECIES_PLANTS");
				serializer.startTag(null, "MY_SPECIES_PLANTS");
				this.saveSpecies(serializer, temp2);
				serializer.endTag(null, "MY_SPECIES_PLANTS");
			}

			if (data.containsKey("MY_SPECIES_ANIMALS")) {
				temp2 = data.get("MY_SPECIES_ANIMALS");
				serializer.startTag(null, "MY_SPECIES_ANIMALS");
				this.saveSpecies(serializer, temp2);
				serializer.endTag(null, "MY_SPECIES_ANIMALS");
			}

			// The sections are written in a fixed order: MY_SPECIES_PLANTS, MY_SPECIES_ANIMALS,
			// SPECIES_PLANTS, SPECIES_ANIMALS. This check and the next always pass, because the
			// guard at the top already required both keys.
			if (data.containsKey("SPECIES_PLANTS")) {
				temp2 = data.get("SPECIES_PLANTS");
				serializer.startTag(null, "SPECIES_PLANTS");
				this.saveSpecies(serializer, temp2);
				serializer.endTag(null, "SPECIES_PLANTS");
			}

			if (data.containsKey("SPECIES_ANIMALS")) {
				temp2 = data.get("SPECIES_ANIMALS");
				serializer.startTag(null, "SPECIES_ANIMALS");
				this.saveSpecies(serializer, temp2);
				serializer.endTag(null, "SPECIES_ANIMALS");
			}

			serializer.endTag(null, "SPECIES");
			// endDocument closes any open tags and flushes the serializer, and only then are the
			// bytes flushed and closed on the file stream.
			serializer.endDocument();

			out.flush();
			out.close();

			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			ERR.printStackTrace(e);
		}
		return isSuccess;
	}

	/**
	 * Writes each top-level entry as species with an id attribute and a name child, then, only if
	 * its sub-list is non-empty, a speciesL block whose entries carry the id in an idL attribute
	 * plus name, quantifier and expertNum. Example: id "7", name "Oak", one sub-entry "7-1" with
	 * expertNum 3 gives <species id="7"><name>Oak</name><speciesL><species
	 * idL="7-1">…<expertNum>3</expertNum></species></speciesL></species>. No quantifier or
	 * expertNum is written for top-level entries.
	 */
	private void saveSpecies(XmlSerializer serializer,
			ArrayList<SpeciesVO> data) throws Exception {
		for (SpeciesVO sO : data) {
			serializer.startTag(null, "species");
			serializer.attribute(null, "id", sO.getId());
			serializer.startTag(null, "name");
			serializer.text(sO.getName());
			serializer.endTag(null, "name");

			ArrayList<SpeciesVO> temp = sO.getSubList();
			if (temp != null && temp.size() > 0) {
				serializer.startTag(null, "speciesL");
				for (SpeciesVO sOL : temp) {
					serializer.startTag(null, "species");
					serializer.attribute(null, "idL", sOL.getId());
					serializer.startTag(null, "name");
					serializer.text(sOL.getName());
					serializer.endTag(null, "name");
					serializer.startTag(null, "quantifier");
					serializer.text(sOL.getQuantifier());
					serializer.endTag(null, "quantifier");
					serializer.startTag(null, "expertNum");
					// The int is written as decimal text, and loadSpecies parses it back with
					// Integer.parseInt.
					serializer.text(sOL.getExpertNum() + "");
					serializer.endTag(null, "expertNum");
					serializer.endTag(null, "species");
				}
				serializer.endTag(null, "speciesL");
			}
			serializer.endTag(null, "species");
		}
	}

	/**
	 * Returns null if species.xml is absent or any parse step throws; otherwise it returns a map
	 * that holds only the sections found in the file. The variable type records which section the
	 * current top-level species belongs to, and isL switches tag handling to the sub-entry tempL
	 * while inside speciesL.
	 */
	public HashMap<String, ArrayList<SpeciesVO>> loadSpecies() {
		HashMap<String, ArrayList<SpeciesVO>> data = null;
		try {
			File xmlFile = new File(filePath, "species.xml");
			if (xmlFile.isFile()) {
				FileInputStream in = new FileInputStream(xmlFile);
				// 得到系统XmlPullParser实例
				XmlPullParser pull = Xml.newPullParser();
				pull.setInput(in, "UTF-8");
				// The parser starts on START_DOCUMENT, which is where the result map is created.
				int event = pull.getEventType();
				SpeciesVO temp = null;

				// 1 = MY_SPECIES_PLANTS, 2 = MY_SPECIES_ANIMALS, 3 = SPECIES_PLANTS, 4 =
				// SPECIES_ANIMALS. It is never reset, so a species always joins the section opened
				// most recently.
				int type = -1;// 区分
				ArrayList<SpeciesVO> tempLList = null;
				SpeciesVO tempL = null;
				boolean isL = false;

				ArrayList<SpeciesVO> myPlants = null;
				ArrayList<SpeciesVO> myAnimals = null;
				ArrayList<SpeciesVO> mPlants = null;
				ArrayList<SpeciesVO> mAnimals = null;

				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						data = new HashMap<String, ArrayList<SpeciesVO>>();
						break;
					case XmlPullParser.START_TAG:
						if ("MY_SPECIES_PLANTS".equals(pull.getName())) {
							myPlants = new ArrayList<SpeciesVO>();
							type = 1;
						} else if ("MY_SPECIES_ANIMALS".equals(pull.getName())) {
							myAnimals = new ArrayList<SpeciesVO>();
							type = 2;
						} else if ("SPECIES_PLANTS".equals(pull.getName())) {
							mPlants = new ArrayList<SpeciesVO>();
							type = 3;
						} else if ("SPECIES_ANIMALS".equals(pull.getName())) {
							mAnimals = new ArrayList<SpeciesVO>();
							type = 4;
						} else if ("species".equals(pull.getName())) {
							if (isL) {
								tempL = new SpeciesVO();
								// The id is taken from the first attribute by position. That
								// attribute is id for top-level entries and idL for sub-entries,
								// so the differing names do not matter here.
								tempL.setId(pull.getAttributeValue(0));
							} else {
								temp = new SpeciesVO();
								temp.setId(pull.getAttributeValue(0));
							}

						} else if ("name".equals(pull.getName())) {
							if (isL) {
								// nextText consumes the text and leaves the parser on the closing
								// name tag; the next() at the loop end steps past it, so END_TAG
								// handling never sees name.
								tempL.setName(pull.nextText());
							} else {
								temp.setName(pull.nextText());
							}
						} else if ("quantifier".equals(pull.getName())) {
							if (isL) {
								tempL.setQuantifier(pull.nextText());
							} else {
								temp.setQuantifier(pull.nextText());
							}
						} else if ("expertNum".equals(pull.getName())) {
							if (isL) {
								// Non-numeric text makes parseInt throw, and the catch then
								// discards the whole load and returns null.
								tempL.setExpertNum(Integer.parseInt(pull
										.nextText()));
							} else {
								temp.setExpertNum(Integer.parseInt(pull
										.nextText()));
							}
						} else if ("speciesL".equals(pull.getName())) {
							// From here until the matching end tag, every species, name,
							// quantifier and expertNum tag goes to the sub-entry.
							isL = true;
							tempLList = new ArrayList<SpeciesVO>();
						}

						// This reads an id child element as an alternative to the attribute; the
						// writer in this class only uses attributes.
						if ("id".equals(pull.getName())) {
							if (isL) {
								tempL.setId(pull.nextText());
							} else {
								temp.setId(pull.nextText());
							}
						}

						break;
					case XmlPullParser.END_TAG:
						// Each section list is put into the map at its closing tag, so a section
						// absent from the file has no key at all.
						if ("MY_SPECIES_PLANTS".equals(pull.getName())) {
							data.put("MY_SPECIES_PLANTS", myPlants);
						} else if ("MY_SPECIES_ANIMALS".equals(pull.getName())) {
							data.put("MY_SPECIES_ANIMALS", myAnimals);
						} else if ("SPECIES_PLANTS".equals(pull.getName())) {
							data.put("SPECIES_PLANTS", mPlants);
						} else if ("SPECIES_ANIMALS".equals(pull.getName())) {
							data.put("SPECIES_ANIMALS", mAnimals);
						} else if ("species".equals(pull.getName())) {
							if (isL) {
								tempLList.add(tempL);
								tempL = null;
							} else {
								// With type still -1, meaning a species appeared before any
								// section tag, no case matches and the entry is dropped.
								switch (type) {
								case 1:
									myPlants.add(temp);
									break;
								case 2:
									myAnimals.add(temp);
									break;
								case 3:
									mPlants.add(temp);
									break;
								case 4:
									mAnimals.add(temp);
									break;
								}
							}
						} else if ("speciesL".equals(pull.getName())) {
							// speciesL closes before its parent species does, so the sub-list is
							// attached here and the parent itself is added later at its own
							// closing tag.
							temp.setSubList(tempLList);
							tempLList = null;
							isL = false;
						}
						break;
					}
					event = pull.next();
				}
				in.close();
			}
		} catch (Exception e) {
			data = null;
			ERR.printStackTrace(e);
		}
		return data;
	}

	/**
	 * Writes the given list to species_me_p.xml as flat species entries, each with an id
	 * attribute, a name and an expertNum, and overwrites the file. Null or empty input returns
	 * false without writing anything.
	 */
	public boolean saveMeSpeciesP(ArrayList<SpeciesVO> data) {
		boolean isSuccess = false;
		if (data == null || data.size() < 1) {
			return isSuccess;
		}
		try {
			File xmlFile = new File(filePath, "species_me_p.xml");
			FileOutputStream out = new FileOutputStream(xmlFile);
			// 得到系统XmlSerializer实例
			XmlSerializer serializer = Xml.newSerializer();
			// 设置xml文件格式
			serializer.setOutput(out, "UTF-8");
			// 写xml文档开头
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "SPECIES_ME");
			for (SpeciesVO sO : data) {
				serializer.startTag(null, "species");
				serializer.attribute(null, "id", sO.getId());
				serializer.startTag(null, "name");
				serializer.text(sO.getName());
				serializer.endTag(null, "name");
				serializer.startTag(null, "expertNum");
				serializer.text(sO.getExpertNum() + "");
				serializer.endTag(null, "expertNum");
				serializer.endTag(null, "species");
			}
			serializer.endTag(null, "SPECIES_ME");
			serializer.endDocument();

			out.flush();
			out.close();

			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			ERR.printStackTrace(e);
		}
		return isSuccess;
	}

	/**
	 * Reads species_me_p.xml back in file order. It returns null when the file is missing or
	 * parsing fails, and an empty list when the file holds no species entries.
	 */
	public ArrayList<SpeciesVO> loadMeSpeciesP() {
		ArrayList<SpeciesVO> data = null;
		try {
			File xmlFile = new File(filePath, "species_me_p.xml");
			if (xmlFile.isFile()) {
				FileInputStream in = new FileInputStream(xmlFile);
				// 得到系统XmlPullParser实例
				XmlPullParser pull = Xml.newPullParser();
				pull.setInput(in, "UTF-8");
				int event = pull.getEventType();
				SpeciesVO temp = null;
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						data = new ArrayList<SpeciesVO>();
						break;
					case XmlPullParser.START_TAG:
						if ("species".equals(pull.getName())) {
							temp = new SpeciesVO();
							temp.setId(pull.getAttributeValue(0));
						} else if ("id".equals(pull.getName())) {
							// An id child element, if present, overrides the attribute id; the
							// writer only produces the attribute.
							temp.setId(pull.nextText());
						} else if ("name".equals(pull.getName())) {
							temp.setName(pull.nextText());
						} else if ("expertNum".equals(pull.getName())) {
							temp.setExpertNum(Integer.parseInt(pull.nextText()));
						}
						break;
					case XmlPullParser.END_TAG:
						if ("species".equals(pull.getName())) {
							// The entry is added at its closing tag, once name and expertNum have
							// been filled in.
							data.add(temp);
						}
						break;
					}
					event = pull.next();
				}
				in.close();
			}
		} catch (Exception e) {
			data = null;
			ERR.printStackTrace(e);
		}
		return data;
	}

	/**
	 * Same format as saveMeSpeciesP but written to species_me_a.xml; both files use the root
	 * element SPECIES_ME.
	 */
	public boolean saveMeSpeciesA(ArrayList<SpeciesVO> data) {
		boolean isSuccess = false;
		if (data == null || data.size() < 1) {
			return isSuccess;
		}
		try {
			File xmlFile = new File(filePath, "species_me_a.xml");
			FileOutputStream out = new FileOutputStream(xmlFile);
			// 得到系统XmlSerializer实例
			XmlSerializer serializer = Xml.newSerializer();
			// 设置xml文件格式
			serializer.setOutput(out, "UTF-8");
			// 写xml文档开头
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "SPECIES_ME");
			for (SpeciesVO sO : data) {
				serializer.startTag(null, "species");
				serializer.attribute(null, "id", sO.getId());
				serializer.startTag(null, "name");
				serializer.text(sO.getName());
				serializer.endTag(null, "name");
				serializer.startTag(null, "expertNum");
				serializer.text(sO.getExpertNum() + "");
				serializer.endTag(null, "expertNum");
				serializer.endTag(null, "species");
			}
			serializer.endTag(null, "SPECIES_ME");
			serializer.endDocument();

			out.flush();
			out.close();

			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			ERR.printStackTrace(e);
		}
		return isSuccess;
	}

	/**
	 * Mirrors loadMeSpeciesP for species_me_a.xml, except that only the id attribute is recognised
	 * and no id child element.
	 */
	public ArrayList<SpeciesVO> loadMeSpeciesA() {
		ArrayList<SpeciesVO> data = null;
		try {
			File xmlFile = new File(filePath, "species_me_a.xml");
			if (xmlFile.isFile()) {
				FileInputStream in = new FileInputStream(xmlFile);
				// 得到系统XmlPullParser实例
				XmlPullParser pull = Xml.newPullParser();
				pull.setInput(in, "UTF-8");
				int event = pull.getEventType();
				SpeciesVO temp = null;
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						data = new ArrayList<SpeciesVO>();
						break;
					case XmlPullParser.START_TAG:
						if ("species".equals(pull.getName())) {
							temp = new SpeciesVO();
							temp.setId(pull.getAttributeValue(0));
						} else if ("name".equals(pull.getName())) {
							temp.setName(pull.nextText());
						} else if ("expertNum".equals(pull.getName())) {
							// A non-numeric expertNum throws, and the catch returns null for the
							// whole list.
							temp.setExpertNum(Integer.parseInt(pull.nextText()));
						}
						break;
					case XmlPullParser.END_TAG:
						if ("species".equals(pull.getName())) {
							data.add(temp);
						}
						break;
					}
					event = pull.next();
				}
				in.close();
			}
		} catch (Exception e) {
			data = null;
			ERR.printStackTrace(e);
		}
		return data;
	}

	/**
	 * For each key in s, parses the JSON array text stored under that key into items holding id
	 * and name. Example: key "k1" with value [{"id":"3","name":"Leaf"}] gives k1 mapped to one
	 * item with id "3" and name "Leaf". A missing id or name field makes getString throw
	 * JSONException, which reaches the caller.
	 */
	private HashMap<String, ArrayList<QuestionTypeVO>> analysisQuestionTYpeData(
			HashMap<String, String> questionTypeMap, Set<String> s)
			throws JSONException {
		HashMap<String, ArrayList<QuestionTypeVO>> data = new HashMap<String, ArrayList<QuestionTypeVO>>(
				s.size());
		JSONArray jA;
		int length;
		ArrayList<QuestionTypeVO> list;
		JSONObject tempJO;
		QuestionTypeVO questionType;
		for (String kyeStr : s) {
			jA = new JSONArray(questionTypeMap.get(kyeStr));
			length = jA.length();
			list = new ArrayList<QuestionTypeVO>();
			for (int i = 0; i < length; i++) {
				tempJO = jA.getJSONObject(i);
				questionType = new QuestionTypeVO();
				questionType.setId(tempJO.getString("id"));
				questionType.setName(tempJO.getString("name"));
				list.add(questionType);
			}
			data.put(kyeStr, list);
		}
		return data;
	}

	/**
	 * 
	 * @param questionTypeMap
	 * @param s
	 *            按顺序排列好的key序列
	 * @return
	 */
	public boolean saveSpeciesQuestionType(
			HashMap<String, String> questionTypeMap, Set<String> s) {
		// All JSON is parsed before questionType.xml is opened, so a JSON error returns false and
		// leaves the previous file as it was.
		boolean isSuccess = false;
		try {
			if (questionTypeMap == null || questionTypeMap.size() < 1 || s == null || s.size() < 1) {
				return isSuccess;
			}
			HashMap<String, ArrayList<QuestionTypeVO>> data = analysisQuestionTYpeData(
					questionTypeMap, s);
			if (data == null || data.size() < 1) {
				return isSuccess;
			}
			File xmlFile = new File(filePath, "questionType.xml");
			FileOutputStream out = new FileOutputStream(xmlFile);
			// 得到系统XmlSerializer实例
			XmlSerializer serializer = Xml.newSerializer();
			// 设置xml文件格式
			serializer.setOutput(out, "UTF-8");
			// 写xml文档开头
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "QUESTION_TYPE");
			ArrayList<QuestionTypeVO> temp;
			// Keys become element names directly, in the iteration order of s, and that is how
			// loadSpeciesQuestionType later finds a list by the same key.
			for (String keyStr : s) {
				temp = data.get(keyStr);
				serializer.startTag(null, keyStr);
				saveQuestionType(serializer, temp);
				serializer.endTag(null, keyStr);
			}

			serializer.endTag(null, "QUESTION_TYPE");
			serializer.endDocument();

			out.flush();
			out.close();

			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			ERR.printStackTrace(e);
		}
		return isSuccess;
	}

	/**
	 * Writes each item as question_type with an id attribute and a name child.
	 */
	private void saveQuestionType(XmlSerializer serializer,
			ArrayList<QuestionTypeVO> data) throws Exception {
		for (QuestionTypeVO qO : data) {
			serializer.startTag(null, "question_type");
			serializer.attribute(null, "id", qO.getId());
			serializer.startTag(null, "name");
			serializer.text(qO.getName());
			serializer.endTag(null, "name");
			serializer.endTag(null, "question_type");
		}
	}

	/**
	 * Returns the items under the element named keyStr. It returns null if the file is missing,
	 * the key element is absent or parsing fails; a null keyStr throws inside the try and also
	 * yields null. isIN limits question_type and name handling to that element.
	 */
	public ArrayList<QuestionTypeVO> loadSpeciesQuestionType(String keyStr) {
		ArrayList<QuestionTypeVO> data = null;
		try {
			File xmlFile = new File(filePath, "questionType.xml");
			if (xmlFile.isFile()) {
				FileInputStream in = new FileInputStream(xmlFile);
				// 得到系统XmlPullParser实例
				XmlPullParser pull = Xml.newPullParser();
				pull.setInput(in, "UTF-8");
				int event = pull.getEventType();
				QuestionTypeVO temp = null;
				boolean isIN = false;
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						// If the key element occurs again, a fresh list replaces the earlier one,
						// so only its last occurrence is returned.
						if (keyStr.equals(pull.getName())) {
							data = new ArrayList<QuestionTypeVO>();
							isIN = true;
						} else if ("question_type".equals(pull.getName())) {
							if (isIN) {
								temp = new QuestionTypeVO();
								temp.setId(pull.getAttributeValue(0));
							}
						} else if ("name".equals(pull.getName())) {
							if (isIN) {
								temp.setName(pull.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (keyStr.equals(pull.getName())) {
							isIN = false;
						} else if ("question_type".equals(pull.getName())) {
							if (isIN) {
								// Each item is added at its closing tag, after its name has been
								// read.
								data.add(temp);
							}
						}
						break;
					}
					event = pull.next();
				}
				in.close();
			}
		} catch (Exception e) {
			data = null;
			ERR.printStackTrace(e);
		}
		return data;
	}
}
