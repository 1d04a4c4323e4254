/*
 * Reads key/value settings from the bundled config.xml asset once, on first access, into a map.
 * Each element directly under the root becomes one entry, keyed by its tag name with its trimmed
 * text as the value. Deeper elements are ignored. Getters return "" for any key absent from the
 * file or when the file could not be read, since a failed parse only logs.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.util.Tools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * assets/config.xml: 更新地址, oem, 推广ID, 版权, 用户协议和隐私政策
 */
public class Config {
	private static Config instance = null;
	private Map<String, String> values = new HashMap<String, String>();

	private Config() {
		try {
			InputStream inputStream = MainApplication.getInstance().getAssets().open("config.xml");
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Depth 2 means a direct child of the root: in <config><oem>x</oem></config> the
				// root is depth 1 and <oem> is depth 2, giving oem -> "x".
				if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String tag = parser.getName();
					// nextText moves the parser to the matching end tag. An element with child
					// elements makes it throw, which ends the loop; entries read before that point
					// are kept.
					values.put(tag, parser.nextText().trim());
				}
				eventType = parser.next();
			}
			inputStream.close();
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
	}

	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	private String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public String getClientVersionUrl() {
		return get("clientVersionUrl");
	}

	public String getSoVersionUrl() {
		return get("soVersionUrl");
	}

	public String getAgentListUrl() {
		return get("agentListUrl");
	}

	public String getOem() {
		return get("oem");
	}

	public String getSubAgentID() {
		return get("subAgentID");
	}

	public String getCopyRight() {
		return get("copyRight");
	}

	public String getUserProtocol() {
		return get("userProtocol");
	}

	public String getPrivacy() {
		return get("privacy");
	}
}
