/*
 * Holds the same kind of release record for a test build of the native library, kept under a
 * separate testSo folder inside the writable path. parseXML fills the version, name, base URL and
 * the per-CPU size and MD5 maps. checkTestSo validates the downloaded file, and isUpgradeTestSo
 * decides whether the installed copy is stale against the version saved in SharedPreference.
 * Download and install share the one path from getSoPath. There is no test URL list.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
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

public class TestSoInfo {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static TestSoInfo	   instance      = null;
	
	private int			  	   version       = 0;
	private String			   name          = ""; 
	private String			   url           = ""; 
	/**
	 * Becomes true only after a parse with no exception.
	 */
	private boolean			   isParsedXml   = false;
	
	private String			   path          = "";
	private String			   versionPath	 = "";
	private String			   cpuType		 = "armeabi-v7a";
	/**
	 * Has both a leading and a trailing slash, because getSoPath appends the CPU type directly and
	 * getVersionPath appends the file name directly.
	 */
	private String             dir           = "/testSo/";
	
	/**
	 * Keyed by the tag names found inside the info section, with raw attribute strings as values.
	 */
	private Map<String, String>      sizeMap = new HashMap<String, String>();
	private Map<String, String>      md5Map  = new HashMap<String, String>();
	private ArrayList<String>        urlList = new ArrayList<String>();
	
	private TestSoInfo(){		
	}
	
	public static TestSoInfo getInstance(){
		if(instance == null){
			instance = new TestSoInfo();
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
	
	
	public String getUrl() {
		return url + getCpuType() + "/libcocos2dcpp.so";
	}
	
	public int getUrlNum(){
		return urlList.size();
	}
	
	/**
	 * An index past the end yields an empty string rather than an exception.
	 */
	public String getUrl(int index){
		if(index < urlList.size()){
			return urlList.get(index) + getCpuType() + "/libcocos2dcpp.so";
		}else{
			return "";
		}
	}
	
	/**
	 * Example: a writable path W gives W/testSo/armeabi-v7a/libcocos2dcpp.so. The directory is
	 * created and the result cached on the first call.
	 */
	public String getSoPath(){
		if(this.path.equals("")){
			String disk         = MainApplication.getInstance().getWritablePath();
			String dir          = disk + this.dir + getCpuType();
			FileUtil.createDir(dir);
			this.path           = dir + "/libcocos2dcpp.so";
		}
		
		return this.path;
	}
	
	public String getVersionPath(){
		if(this.versionPath.equals("")){
			String disk         = MainApplication.getInstance().getWritablePath();
			String dir          = disk + this.dir;
			FileUtil.createDir(dir);
			this.versionPath    = dir + "SoVerion.xml";
		}
		
		return this.versionPath;
	}
	
	/**
	 * A missing key gives 0; a non-numeric stored value makes parseInt throw.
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
	
	/**
	 * Same order as the main check, but it only tests that the file exists, not its length, and it
	 * sets no global message. NULL means all checks passed.
	 */
	public Constants.ErrorCode checkTestSo(long serverFileSize,long downFileSize){
		Constants.ErrorCode result = Constants.ErrorCode.NULL;
		
		File file = new File(getSoPath());
		Tools.log("test so path = " + file.getPath());
		if(file == null || !file.exists()){
			result = Constants.ErrorCode.TEST_SO_NOT_EXIST;
		}else{
			
			// getInstance() returns this same object, since the private constructor is called only
			// from getInstance.
			if(serverFileSize != getInstance().getSize()){
				result = Constants.ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST;
				
			}else if(getInstance().getSize() != downFileSize){
				result = Constants.ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN;
				
			}else{
				// The file is hashed only once both size comparisons agree.
				String clientMD5 = MD5Util.getFileMD5(file);
				String serverMD5 = getMD5();
				if(!clientMD5.equals(serverMD5)){
					Tools.log("so md5 client  = " + clientMD5 + " server = " + serverMD5);
					result = Constants.ErrorCode.TEST_SO_MD5;
				}
			}
		}
		
		return result;
	}
	
	
	//进入游戏的时候 检测目前的so版本信息是否和本地的一致
	public boolean isUpgradeTestSo(Activity act){
		// The caller supplies the activity used to read the saved version. Starts as true, so a
		// missing file or no saved version asks for an upgrade. It returns false only when the
		// saved version is not behind and size and MD5 both match.
		boolean result = true;
		
		File soFile = new File(getSoPath());
		if(soFile.exists()){
			int serverVersion = getVersion();
			
			String clientStr = SharedPreference.getInstance().getTestSoVersion(act);
			if(clientStr != null){
				// Throws if the saved version string is not numeric.
				int clientVersion = Integer.parseInt(clientStr);
				
				if(serverVersion > clientVersion){
					result = true;
					Tools.log("test so version server = " + serverVersion + " client = " + clientVersion );
				}else{
					long clientSize = soFile.length();
					long serverSize = getSize();
					if(clientSize != serverSize){
						Tools.log("test so size server = " + getSize() + " client = " + soFile.length());
						result = true;
					}else{
						String clientMD5 = MD5Util.getFileMD5(soFile);
						String serverMD5 = getMD5();
						if(!clientMD5.equals(serverMD5)){
							Tools.log("test so md5 server = " + serverMD5 + " client = " + clientMD5);
							result = true;
						}else{
							result = false;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reads soVerCode, soVerName and soUrl by nextText. After the info tag, every other start tag
	 * is recorded as a CPU entry with its md5 and size attributes.
	 */
	public void parseXML(File file){
		if(!isParsedXml){
			try (InputStream inStream = new FileInputStream(file)) {

				XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
		        xmlFactoty.setNamespaceAware(true);
		        XmlPullParser xmlParser = xmlFactoty.newPullParser();
		        xmlParser.setInput(inStream, "UTF-8");
		        int evenType = xmlParser.getEventType();
		        boolean isInfo = false;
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
		        		}else if(tag.equals("info")){
		        			isInfo = true;
		        		}else if(isInfo){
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
		        	// nextText already consumed up to the END_TAG, so next() advances cleanly to
		        	// the following event.
		        	evenType = xmlParser.next();
		        }
		        
		        isParsedXml = true;
			} catch (XmlPullParserException e){
				Tools.printExceptionInfo(e);
			} catch (IOException e){
				Tools.printExceptionInfo(e);
			}
			
			// Runs whether or not the parse succeeded, appending to urlList without clearing it
			// first.
			Tools.splitUrlToList(url,urlList);
		}
	}
}
