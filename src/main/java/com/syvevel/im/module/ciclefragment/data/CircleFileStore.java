/*
 * Caches circle feed JSON on disk, in one folder per phone under a root made by getCacheDir, with
 * four fixed file names for the hot, all, friend and my feeds. The save methods build the path and
 * pass the text to writeFile, which replaces the file. The static loaders return an empty list
 * when the file is absent; otherwise they read it with readFile and parse it with
 * CircleListUtil.parseItems. The instance method loadCircleItems picks its file by a number and
 * parses the fields itself.
 */
package com.syvevel.im.module.ciclefragment.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.module.ciclefragment.CircleBean.UserInfoBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理json的文件操作
 */
public class CircleFileStore {

	/**
	 * 朋友圈缓存目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getCacheDir(Context context) {
		// Uses external storage when it is mounted and the app's private files folder otherwise.
		// It creates the folder when needed, so callers can add the phone and file name directly.
		// The returned path has no trailing separator, so callers add File.separator.
		String cacheDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "YJB"
					+ File.separator
					+ "cicle";
		} else {
			cacheDir = context.getFilesDir().getAbsolutePath() + File.separator
					+ "YJB" + File.separator + "cicle";
		}
		File dir = new File(cacheDir);
		if (!dir.exists())
			dir.mkdirs();
		return cacheDir;
	}

	/**
	 * Lines are appended with no separator, so line breaks in the file are dropped. Any exception,
	 * including a missing file, is printed, and the method then returns the empty string rather
	 * than partial text.
	 */
	public static String readFile(String filename) {
		String res = "";
		try {
			File file = new File(filename);
			BufferedReader br = new BufferedReader(new FileReader(file));
			String temp = null;
			StringBuffer sb = new StringBuffer();
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}
			br.close();
			temp = sb.toString();
			res = temp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 解析图片列表
	 * 
	 * @param str
	 * @return
	 */
	public  List<String> parseStringList(String str) {
		// Strips every [, ] and double quote, then splits on commas, so ["a","b"] becomes a and b.
		// The empty list [] becomes one empty string, because splitting empty text yields a single
		// element.
		String temp1 = str.replace("[", "");
		String temp2 = temp1.replace("]", "");
		temp2 = temp2.replaceAll("\\\"", "");
		String[] a = temp2.split(",");
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < a.length; i++) {
			res.add(a[i]);
		}
		return res;
	}
	
	/**
	 * 从本地文件中加载数据
	 * @param context
	 * @param phone
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public List<CircleItem> loadCircleItems(Context context,String phone,int type) throws JSONException {
		// Reads the file without checking that it exists. A missing file therefore gives empty
		// text, and new JSONArray throws JSONException; the static loaders below return an empty
		// list instead.
		List<CircleItem> res = new ArrayList<CircleItem>();
		String filename =null; 
		String cacheDir = getCacheDir(context) + File.separator + phone + File.separator;
		// Type 1 picks hotdata, 2 picks alldata, 3 picks frienddata, and any other value picks
		// mydata.
		if (type == 1) 
			filename = cacheDir + "hotdata.json";
		else if (type == 2) 
			filename = cacheDir + "alldata.json";
		else if (type == 3)
			filename = cacheDir + "frienddata.json";
		else
			filename = cacheDir + "mydata.json";
		// 读文件
		String fileText = readFile(filename);		
		// 开始解析
		JSONArray json = new JSONArray(fileText);
		for(int i=0; i<json.length(); i++) {
			CircleItem item = new CircleItem();			
			// Each element must be a JSON object or the cast throws ClassCastException. Its fields
			// are then read from its re-serialized text through JsonHelper.
			JSONObject obj = (JSONObject) json.get(i);
			String temp = obj.toString();
			String id = JsonHelper.getString2(temp, "id");
			String user_id = JsonHelper.getString2(temp, "user_id");
			String title = JsonHelper.getString2(temp, "title");
			String content = JsonHelper.getString2(temp, "content");
			String blog_url = JsonHelper.getString2(temp, "blog_url");
			String hongbao_id = JsonHelper.getString2(temp, "hongbao_id");
			String status = JsonHelper.getString2(temp, "status");			
			String create_time = JsonHelper.getString2(temp, "create_time");
			String love_cnt = JsonHelper.getString2(temp, "love_cnt");
			String review_cnt = JsonHelper.getString2(temp, "review_cnt");
			String reward_cnt = JsonHelper.getString2(temp, "reward_cnt");
			int is_love = JsonHelper.getInt2(temp, "is_love");
			String remark = JsonHelper.getString2(temp, "remark");
			String type1 = JsonHelper.getString2(temp, "type");
			int love_type = JsonHelper.getInt2(temp, "love_type");
			int is_hongbao = JsonHelper.getInt2(temp, "is_hongbao");
			String user_info = JsonHelper.getString2(temp, "user_info");
			// user_info is taken as text and queried again for the four user fields.
			String user_name = JsonHelper.getString2(user_info, "user_name");
			String nick_name = JsonHelper.getString2(user_info, "nick_name");
			String image = JsonHelper.getString2(user_info, "image");
			String mark_name = JsonHelper.getString2(user_info, "mark_name");
			String img_list = JsonHelper.getString2(temp, "img_list");
			String s_img_list = JsonHelper.getString2(temp, "small_img_list");
			// 开始解析图片列表
			List<String> imglist = parseStringList(img_list);
			List<String> simglist = parseStringList(s_img_list);
			item.setSmallImgList(simglist);
			item.setImgList(imglist);
			UserInfoBean userinfo = new UserInfoBean();
			userinfo.setImage(image);
			userinfo.setMark_name(mark_name);
			userinfo.setNick_name(nick_name);
			userinfo.setUser_name(user_name);
			// 开始设置item的其他属性
			item.setHongbaoId(hongbao_id);
			item.setReviewCnt(review_cnt);
			item.setRemark(remark);
			item.setBlogUrl(blog_url);
			item.setContent(content);
			item.setCreateTime(create_time);
			item.setId(id);
			item.setIsHongbao(is_hongbao);
			item.setIsLove(is_love);
			item.setLoveCnt(love_cnt);
			item.setLoveType(love_type);
			item.setUserInfo(userinfo);
			item.setType(type1);
			item.setUserId(user_id);
			item.setTitle(title);
			item.setStatus(status);
			item.setRewardCnt(reward_cnt);
			res.add(item);
		}
		return res;
	}
	
	/**
	 * 创建文件夹
	 * @param filename
	 * @throws IOException 
	 */
	public static void createFile(String filename) throws IOException {
		// Builds a folder, as its doc says. mkdirs creates the whole path, including the last
		// part, as directories, so the following createNewFile finds the path present and creates
		// no file.
		File file = new File(filename);
		if (!file.exists()) {
			file.mkdirs();
			file.createNewFile();
		}
	}
	
	/**
	 * 写json文件
	 * 
	 * @param content
	 * @param filename
	 * @throws IOException
	 */
	public static void writeFile(String content,String filename) throws IOException {
		// Deleting first means the FileWriter, opened in append mode, starts on an empty file, so
		// content becomes the whole file. Parent folders are created as needed, so the per-phone
		// folder need not exist beforehand.
		File file = new File(filename);
		if(file.exists()){
			file.delete();
		}
		if (!file.exists()){
				file.getParentFile().mkdirs();
			file.createNewFile();
		}
		FileWriter fw = new FileWriter(file, true);
		BufferedWriter write = new BufferedWriter(fw);
		write.write(content);
		write.flush();
		// Closing the BufferedWriter also closes fw, so the later fw.close() has no further
		// effect.
		write.close();
		fw.close();
	}
	
	/**
	 * 写mydata.json
	 * 
	 * @param content
	 * @param phone
	 * @throws IOException
	 */
	public static void saveMyData(Context context,String content, String phone) throws IOException {
		// Every save and load method joins root, phone and file name the same way, so a change to
		// this layout must be made in all of them, loadCircleItems included.
		String cacheDir = getCacheDir(context) + File.separator + phone
				+ File.separator;		
		String filename = cacheDir + "mydata.json";		
		writeFile(content, filename);
	}
	
	/**
	 * 写frienddata
	 * @param context
	 * @param content
	 * @param phone
	 * @throws IOException
	 */
	public static void saveFriendData(Context context,String content,String phone)throws IOException {
		String filename = getCacheDir(context)+File.separator+phone+File.separator+"frienddata.json";
		writeFile(content, filename);
	}
	/**
	 * 写alldata.json
	 * 
	 * @param content
	 * @param phone
	 * @throws IOException
	 */
	public static void saveAllData(Context context, String content, String phone)
			throws IOException {
		String cacheDir = getCacheDir(context)
				+ File.separator + phone + File.separator;

		String filename = cacheDir + "alldata.json";

		writeFile(content, filename);
	}

	/**
	 * 写hotdata.json
	 * 
	 * @param context
	 * @param content
	 * @param phone
	 */
	public static void saveHotData(Context context, String content, String phone) {
		// Unlike the other savers this one throws nothing. Null or empty content is skipped so the
		// previous cache stays, and write errors are only printed.
		String cacheDir = getCacheDir(context) + File.separator+ phone + File.separator;
		String filename = cacheDir + "hotdata.json";
		try {
			if (content == null || content.length() == 0) {
				return;
			}
			writeFile(content, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载hotdata.json
	 * 
	 * @param context
	 * @param phone
	 * @return
	 * @throws JSONException
	 */
	public static List<CircleItem> loadHotData(Context context,String phone) throws JSONException {
		// A missing file gives an empty list. A file that exists but reads as empty text still
		// reaches parseItems, which throws JSONException.
		String cacheDir = getCacheDir(context) + File.separator
				+ phone + File.separator;
		String filename = cacheDir + "hotdata.json";
		File file = new File(filename);
		List<CircleItem> res;
		if (!file.exists()){
			res = new ArrayList<CircleItem>();
		}
		else {
			String fileText  = readFile(filename);
			Log.i("jackjiao", "fileText:"+fileText);
			res = CircleListUtil.parseItems(fileText);
		}		
		return res;
	}
	
	/**
	 * 加载alldata.json
	 * 
	 * @param context
	 * @param phone
	 * @return
	 * @throws JSONException
	 */
	public static List<CircleItem> loadAllData(Context context, String phone)
			throws JSONException {

		// Same lookup as loadHotData, on alldata.json, without the log line.
		String cacheDir = getCacheDir(context)
				+ File.separator + phone + File.separator;
		String filename = cacheDir + "alldata.json";
		File file = new File(filename);
		List<CircleItem> res;
		if (!file.exists())
			res = new ArrayList<CircleItem>();
		else {
			String fileText = readFile(filename);
			res = CircleListUtil.parseItems(fileText);
		}
		return res;
	}

	/**
	 * 加载mydata.json
	 * 
	 * @param context
	 * @param phone
	 * @throws JSONException
	 */
	public static List<CircleItem> loadMyData(Context context, String phone) throws JSONException {

		// Same lookup as loadHotData, on mydata.json.
		String cacheDir = getCacheDir(context)
				+ File.separator + phone + File.separator;
		String filename = cacheDir + "mydata.json";
		File file = new File(filename);
		List<CircleItem> res;
		if (!file.exists())
			res = new ArrayList<CircleItem>();
		else {
			String fileText = readFile(filename);
			res = CircleListUtil.parseItems(fileText);
		}
		return res;
	}

}
