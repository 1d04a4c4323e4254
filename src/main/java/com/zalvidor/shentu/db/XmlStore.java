/*
 * Reads every element with a given tag from an XML file that keeps its data in attributes, and
 * writes lists of attribute maps back under one root element. read walks the whole event stream
 * and collects each matching start tag's attributes at any depth. write emits each list in the
 * order of its tag, with one element per map. Both methods log exceptions instead of throwing
 * them, so callers get an empty or partial list, or false.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 以元素属性保存的 XML 列表文件: 读取某一标签的全部属性, 或按标签写回
 */
public class XmlStore {

	/**
	 * A missing file returns an empty list. A parse error part way through returns the maps
	 * already collected, so callers cannot tell a short file from a broken one.
	 */
	public static ArrayList<Map<String, String>> read(File file, String tag) {
		ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
		if (!file.exists()) {
			return items;
		}
		try (InputStream inputStream = new FileInputStream(file)) {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// The tag name is compared case-sensitively. Nested elements with the same name
				// are also collected.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals(tag)) {
					// LinkedHashMap keeps the attributes in the order the file lists them.
					Map<String, String> item = new LinkedHashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					items.add(item);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
		return items;
	}

	/// tags 中每个标签对应 lists 中同一位置的属性列表
	@SafeVarargs
	static boolean write(File file, String root, String[] tags, List<Map<String, String>>... lists) {
		// lists must have at least tags.length entries. lists[i] is written under tags[i], so the
		// order of the tags sets the order of the elements in the file.
		FileUtil.createDir(file.getParent());
		// Opening the stream truncates any existing file first, so a failure during serialization
		// leaves a partial file and returns false.
		try (OutputStream out = new FileOutputStream(file)) {
			XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, root);
			for (int i = 0; i < tags.length; i++) {
				for (Map<String, String> item : lists[i]) {
					serializer.startTag(null, tags[i]);
					for (Map.Entry<String, String> entry : item.entrySet()) {
						// A null value is written as an empty attribute, so read later returns ""
						// for it, not null.
						serializer.attribute(null, entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
					}
					serializer.endTag(null, tags[i]);
				}
			}
			serializer.endTag(null, root);
			serializer.endDocument();
			// If closing the stream throws after this return, the catch still runs and the method
			// returns false.
			return true;
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return false;
		}
	}
}
