package com.syvevel.im.module.ciclefragment.data;

import android.util.Log;

import com.json.JsonHelper;
import com.syvevel.im.module.ciclefragment.CircleBean.UserInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleListUtil {

	/**
	 * Input must be a JSON array of objects; any other element fails the cast. Each object is
	 * re-serialized and its fields are read through JsonHelper.
	 */
	public static List<CircleItem> parseItems(String jsonstring)
			throws JSONException {
		List<CircleItem> res = new ArrayList<CircleItem>();

		JSONArray arr = new JSONArray(jsonstring);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = (JSONObject) arr.get(i);
			String temp = obj.toString();
			CircleItem item = new CircleItem();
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
			String user_name = JsonHelper.getString2(user_info, "user_name");
			String nick_name = JsonHelper.getString2(user_info, "nick_name");
			String mark_name = JsonHelper.getString2(user_info, "mark_name");
			String image = JsonHelper.getString2(user_info, "image");
            if(!image.startsWith("http")){
            	if(image.length()>0){
            		image = "http://"+image;
            	}
            	
            }
			UserInfoBean userinfo = new UserInfoBean();
			userinfo.setUser_name(user_name);
			userinfo.setNick_name(nick_name);
			userinfo.setMark_name(mark_name);
			userinfo.setImage(image);
			
			Log.i("jackjiao", "userinfo:"+userinfo.toString());
			
			item.setBlogUrl(blog_url);
			item.setContent(content);
			item.setCreateTime(create_time);
			item.setHongbaoId(hongbao_id);
			item.setId(id);
			String img_list = JsonHelper.getString2(temp, "img_list");
			String s_img_list = JsonHelper.getString2(temp, "small_img_list");
			List<String> imglist = parseStringList(img_list);
			List<String> simglist = parseStringList(s_img_list);
			item.setImgList(imglist);
			item.setSmallImgList(simglist);
			item.setIsLove(is_love);
			item.setLoveCnt(love_cnt);
			item.setReviewCnt(review_cnt);
			item.setStatus(status);
			item.setTitle(title);
			item.setUserInfo(userinfo);
			item.setUserId(user_id);
			item.setRewardCnt(reward_cnt);
			item.setRemark(remark);
			item.setType(type1);
			item.setLoveType(love_type);
			item.setIsHongbao(is_hongbao);
			res.add(item);
		}

		return res;
	}

	/**
	 * Same scheme as CircleFeed.listToJson: [] for an empty list, otherwise item texts joined by
	 * commas with the trailing comma deleted.
	 */
	public static String toJsonString(List<CircleItem> list) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		if (list.size() == 0) {
			buffer.append("]");
			return buffer.toString();
		}		
		for (int i = 0; i < list.size(); i++) {

			buffer.append(list.get(i).toString());
			buffer.append(",");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * 对两个列表进行合并和排序，按love_count排序
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static List<CircleItem> mergeAndSortByLoveCount(
			List<CircleItem> list1, List<CircleItem> list2) {
		// Love counts must parse as int, or sorting throws NumberFormatException. Larger counts
		// come first, for example 12, 5, 5, 0. Collections.sort is stable, so ties keep the merge
		// order, which comes from a HashMap.
		List<CircleItem> list = mergeById(list1, list2);
		Collections.sort(list, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {

				return compareByLoveCount((CircleItem) o1, (CircleItem) o2);

			}

			public int compareByLoveCount(CircleItem item1, CircleItem item2) {
				return Integer.parseInt(item1.getLoveCnt()) > Integer
						.parseInt(item2.getLoveCnt()) ? -1 : (Integer
						.parseInt(item1.getLoveCnt()) == Integer
						.parseInt(item2.getLoveCnt()) ? 0 : 1);
			}
		});

		return list;
	}

	/**
	 * 根据feed_id对两个数组进行merge操作
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static List<CircleItem> mergeById(List<CircleItem> list1,
			List<CircleItem> list2) {
		// A later put replaces an earlier one with the same id, so list2 wins over list1, and
		// within one list the last duplicate wins. The result follows HashMap order rather than
		// input order, and both merge-and-sort methods sort it afterwards.
		Map<String, CircleItem> map = new HashMap<String, CircleItem>();
		for (int i = 0; i < list1.size(); i++) {
			map.put(list1.get(i).getId(), list1.get(i));
		}
		for (int i = 0; i < list2.size(); i++) {
			map.put(list2.get(i).getId(), list2.get(i));
		}
		List<CircleItem> res = new ArrayList<CircleItem>(map.values());
		return res;
	}

	/**
	 * 按照feed_id排序并合并
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static List<CircleItem> mergeAndSortById(List<CircleItem> list1,
			List<CircleItem> list2) {
		List<CircleItem> list = mergeById(list1, list2);

		// Uses CircleItem.compareTo, which puts the largest numeric id first.
		Collections.sort(list);

		return list;
	}

	/**
	 * 变成String list
	 * 
	 * @param str
	 * @return
	 */
	public static List<String> parseStringList(String str) {
		String temp1 = str.replace("[", "");
		String temp2 = temp1.replace("]", "");
		temp2 = temp2.replaceAll("\\\"", "");
		String[] a = temp2.split(",");
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < a.length; i++) {
			if(!a[i].startsWith("http")){
            	if(a[i].length()>0){
            		a[i] = "http://"+a[i];
            		// Backslashes are removed only from entries that received the prefix, so a
            		// JSON-escaped a\/b becomes a/b there.
            		a[i] = a[i].replaceAll("\\\\", "");
            		
            	}
            	
            }
			res.add(a[i]);
		}
		return res;
	}
}
