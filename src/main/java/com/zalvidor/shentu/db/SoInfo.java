/*
 * Holds one shared record of the native game library's release data, read from an XML control
 * file, and answers where that library lives and whether a copy on disk matches it. parseXML fills
 * the version, name, base URLs and the per-CPU size and MD5 maps. The getters build download URLs
 * and local paths from those values and the fixed CPU type. checkSo tests a freshly downloaded
 * cache copy, checkLastSo tests a file against the size and MD5 kept in SharedPreference, and
 * needUpgrade decides whether the installed copy must be replaced. Until parseXML has run, size
 * reads as 0 and MD5 as empty.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoInfo {
	
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static SoInfo	   instance      = null;
	
	private int			  	   version       = 0;
	private String			   name          = ""; 
	private String			   url           = ""; 
	/**
	 * Set only when a parse ends without an exception, so parseXML does its work until one parse
	 * succeeds.
	 */
	private boolean			   isParsedXml   = false;
	
	/**
	 * Empty means not yet computed; getSoPath fills it once and reuses it.
	 */
	private String			   path          = "";
	private String			   versionPath	 = "";
	/**
	 * Fixed ABI folder name; it is the key into sizeMap and md5Map and a segment of every URL and
	 * path built here.
	 */
	private String			   cpuType		 = "armeabi-v7a";
	private String			   testSoUrl	 = "";
	
	private ArrayList<String>  urlList		 = new ArrayList<String>();
	private ArrayList<String>  testSoUrlList = new ArrayList<String>();
	
	/**
	 * Keyed by the tag name of each entry inside the info section; values are the raw attribute
	 * strings, and size is parsed only when read.
	 */
	private Map<String, String>      sizeMap = new HashMap<String, String>();
	private Map<String, String>      md5Map = new HashMap<String, String>();
	
	private SoInfo(){		
	}
	
	public static SoInfo getInstance(){
		if(instance == null){
			instance = new SoInfo();
		}
		
		return instance;
	}

	public String getCpuType(){
		return this.cpuType;
	}
	
	public String getName(){
		return this.name;
	}
	
	public int getVersion(){
		return this.version;
	}
	
	
	/**
	 * No separator is inserted, so the base must end with a slash: base "a/" gives
	 * "a/armeabi-v7a/libcocos2dcpp.so".
	 */
	public String getUrl() {
		return url + getCpuType() + "/libcocos2dcpp.so";
	}

	public int getUrlNum(){
		return urlList.size();
	}
	
	/**
	 * An index past the end returns an empty string instead of throwing; a negative index still
	 * throws from ArrayList.get.
	 */
	public String getUrl(int index){
		if(index < urlList.size()){
			return urlList.get(index) + getCpuType() + "/libcocos2dcpp.so";
		}else{
			return "";
		}
	}
	
	/**
	 * Creates the directory only on the first call, then returns the cached path.
	 */
	public String getSoPath(){
		if(this.path.equals("")){
			String dir          = MainApplication.getInstance().getWritablePath() + "/so/" + getCpuType();
			FileUtil.createDir(dir);
			this.path           = dir + "/libcocos2dcpp.so";
		}
		
		return this.path;
	}

	/**
	 * Not cached: each call rebuilds the path and calls createDir again.
	 */
	public String getSoCachePath(){
		
		String dir =  MainApplication.getInstance().getWritablePath() + "/cache/" + getCpuType();
		FileUtil.createDir(dir);
		String path = dir + "/libcocos2dcpp.so" ;
		return path;
	}
	
	/**
	 * Sits in the so directory itself, one level above the CPU folder that holds the library.
	 */
	public String getVersionPath(){
		if(this.versionPath.equals("")){
			String dir          = MainApplication.getInstance().getWritablePath() + "/so/";
			FileUtil.createDir(dir);
			this.versionPath    = dir + "SoVerion.xml";
		}
		
		return this.versionPath;
	}
	
	/**
	 * Returns 0 for an unknown CPU type; a missing or non-numeric size attribute makes parseInt
	 * throw NumberFormatException.
	 */
	public int getSize(String cpuType){
		if(sizeMap.containsKey(cpuType)){
			return Integer.parseInt(sizeMap.get(cpuType));
		}
		
		return 0;
	}
	
	public int getSize(){
		return getSize(getCpuType());
	}
	
	public String getMD5(String cpuType){
		if(md5Map.containsKey(cpuType)){
			return md5Map.get(cpuType);
		}
		
		return "";
	}
	
	public String getMD5(){
		return getMD5(getCpuType());
	}
	
	public String getTestSoUrl(){
		return testSoUrl;
	}
	
	public int getTestSoUrlNum(){
		return testSoUrlList.size();
	}
	
	public String getTestSoUrl(int index){
		if(index < testSoUrlList.size()){
			return testSoUrlList.get(index);
		}else{
			return "";
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure: cache file present, control-file
	 * size against the listed size, listed size against the downloaded size, then MD5. Each
	 * failure also sets the global failure message. NULL means every check passed. Example: sizes
	 * 100, 100 and 98 give SO_SIZE_SERVER_NOT_EQUAL_DOWN.
	 */
	public Constants.ErrorCode checkSo(long serverFileSize,long downFileSize){
		Constants.ErrorCode result = Constants.ErrorCode.NULL;
		
		File file = new File(getSoCachePath());
		// File.length returns 0 for a missing file, so this single test covers both a missing file
		// and an empty one.
		if(file == null || file.length() == 0){
			
			GlobalStatus.sCheckFailureErrorMessage =  "错误具体信息:  so文件不存在" + ":" + getSoCachePath();
			result = Constants.ErrorCode.SO_NOT_EXIST;
		}else{
			if(serverFileSize != getSize()){
				
				GlobalStatus.sCheckFailureErrorMessage =  "错误具体信息:  so文件大小不对。控制文件中文件大小:" +
					       serverFileSize + "   实际文件大小:" +  getSize();
				result = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
				
			}else if(getSize() != downFileSize){
				
				GlobalStatus.sCheckFailureErrorMessage =  "错误具体信息:  so文件大小不对。控制文件中文件大小:" +
					       downFileSize + "   实际文件大小:" +  getSize();
				result = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN;
				
			}else{
				// The whole file is hashed only after both cheap size checks pass.
				String clientMD5 = MD5Util.getFileMD5(file);
				String serverMD5 = getMD5();
				if(!clientMD5.equals(serverMD5)){
					GlobalStatus.sCheckFailureErrorMessage =  "错误具体信息:  文件MD5不对。控制文件中MD5:" +
							serverMD5 + "   实际文件MD5:" +  clientMD5;
					Tools.log("so md5 client  = " + clientMD5 + " server = " + serverMD5);
					result = Constants.ErrorCode.SO_MD5;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * With downFailure set, checks the installed copy using its real length. Otherwise it checks
	 * the cache copy using the reported download size. Both are compared with the size and MD5
	 * last saved in SharedPreference.
	 */
	public Constants.ErrorCode checkLastSo(boolean downFailure,long downFileSize){
		Constants.ErrorCode result = Constants.ErrorCode.NULL;
		
		String path = downFailure ? getSoPath() : getSoCachePath();
		Tools.log("so path = " + path);
		File file = new File(path);
		if(file == null || file.length() == 0 || !file.exists()){
			result = Constants.ErrorCode.SO_NOT_EXIST;
		}else{
			long fileSize = downFailure ? file.length() : downFileSize;
			Activity act = MainApplication.getInstance().getCurrentActivity();
			// Without a current activity the saved values cannot be read, so the result is
			// reported as an MD5 failure.
			if(act == null){
				result = Constants.ErrorCode.SO_MD5;
			}else{
				String lastFileSize = SharedPreference.getInstance().getSoSize(act);
				Tools.log("so size last = " + lastFileSize + " serverFileSize = " + fileSize);
				// A saved size of "0" is accepted as a pass, with no MD5 check.
				if(lastFileSize.equals("0")){
					result = Constants.ErrorCode.NULL;
				}else if(!String.valueOf(fileSize).equals(lastFileSize)){
					result = Constants.ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST;
				}else{
					String clientMD5 = MD5Util.getFileMD5(file);
					String lastMD5 = SharedPreference.getInstance().getSoMD5(act);
					Tools.log("so md5 client = " + clientMD5 + " last = " + lastMD5);
					if(!clientMD5.equals(lastMD5)){
						result = Constants.ErrorCode.SO_MD5;
					}
				}
			}
		
		}
		
		return result;
	}
	
	//进入游戏的时候 检测目前的so版本信息是否和本地的一致
	public boolean needUpgrade(){
		// Starts as true, so a missing file, no current activity or no saved version all ask for
		// an upgrade. It returns false only when the saved version is not behind the parsed one
		// and both size and MD5 match. Example: parsed version 5 and saved version 4 gives true.
		boolean result = true;
		
		File soFile = new File(getSoPath());
		if(soFile.exists()){
			Activity act = MainApplication.getInstance().getCurrentActivity();
			if(act != null){
				int serverVersion = getVersion();
				
				String clientStr = SharedPreference.getInstance().getSoVersion(act);
				if(clientStr != null){
					// A saved version that is not numeric throws here.
					int clientVersion = Integer.parseInt(clientStr);
					
					if(serverVersion > clientVersion){
						result = true;
						Tools.log("so version server = " + serverVersion + " client " + clientVersion );
					}else{
						long clientSize = soFile.length();
						long serverSize = getSize();
						if(clientSize != serverSize){
							Tools.log("so size server = " + getSize() + " client = " + soFile.length());
							result = true;
						}else{
							String clientMD5 = MD5Util.getFileMD5(soFile);
							String serverMD5 = getMD5();
							if(!clientMD5.equals(serverMD5)){
								Tools.log("so md5 server = " + serverMD5 + " client = " + clientMD5);
								result = true;
							}else{
								result = false;
							}
						}
					}
				}
			
			}
		}
		
		return result;
	}
	
	/**
	 * Tags soVerCode, soVerName, soUrl and testUrl are read by nextText. After the info start tag,
	 * every later start tag not named above becomes a CPU entry keyed by its name, with md5 and
	 * size attributes. The flag stays set until the end of the document.
	 */
	public void parseXML(File file){
		if(!isParsedXml){
			try (InputStream inStream = new FileInputStream(file)) {

				XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
		        xmlFactoty.setNamespaceAware(true);
		        XmlPullParser xmlParser = xmlFactoty.newPullParser();
		        xmlParser.setInput(inStream, "UTF-8");
		        int evenType = xmlParser.getEventType();
		        boolean isSize = false;
		        while(evenType != XmlPullParser.END_DOCUMENT){
		        	switch(evenType){
		        	case XmlPullParser.START_TAG:

		        		String tag = xmlParser.getName();
		        		if(tag.equals("soVerCode")){
		        			version = Integer.parseInt(xmlParser.nextText());
		        		}else if(tag.equals("soVerName")){
		        			name = xmlParser.nextText();
		        		}else if(tag.equals("soUrl")){
		        			url = xmlParser.nextText();
		        		}else if(tag.equals("testUrl")){
		        			testSoUrl = xmlParser.nextText();
		        		}else if(tag.equals("info")){
		        			isSize = true;
		        		}else if(isSize){
		        			String md5 = xmlParser.getAttributeValue(null, "md5");
		        			String size = xmlParser.getAttributeValue(null, "size");
		                    sizeMap.put(tag, size);
		                    md5Map.put(tag, md5);
		        			Tools.log(tag +" = " + md5 + "   " + size);
		        		}
		        		break;
		        	default :
		        		break;
		        	}
		        	// After nextText the parser sits on the element's END_TAG, so next() moves
		        	// past it without skipping a sibling.
		        	evenType = xmlParser.next();
		        }
		        
		        isParsedXml = true;
			} catch (XmlPullParserException e){
				e.printStackTrace();
			} catch (IOException e){
				e.printStackTrace();
			}
			
			// Reached even after a failed parse, which leaves isParsedXml false and lets a later
			// call run again. Clearing first keeps that rerun from appending duplicate URLs.
			urlList.clear();
			Tools.splitUrlToList(url,urlList);
			
			testSoUrlList.clear();
			Tools.splitUrlToList(testSoUrl, testSoUrlList);
		}
	}
}
