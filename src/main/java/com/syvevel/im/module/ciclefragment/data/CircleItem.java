/*
 * Models one circle post and writes it back as JSON text by hand in toString, under the same keys
 * the loaders in CircleFileStore and CircleListUtil read. Ordering compares ids numerically, with
 * the largest first. The two image-list getters do not return the stored lists: they render the
 * item with toString, pull the list back out with JsonHelper and split it. Because of that,
 * userInfo, imgList and smallImgList must all be set before either getter runs.
 */
package com.syvevel.im.module.ciclefragment.data;

import com.json.JsonHelper;
import com.syvevel.im.module.ciclefragment.CircleBean.UserInfoBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈的每条信息
 */
public class CircleItem implements Comparable {
	/**
	 * Ids and counts are held as strings, exactly as read; isLove, loveType and isHongbao are
	 * ints.
	 */
	protected String id;
	protected String userId;
	protected String title;
	protected String content;
	protected String blogUrl;
	protected String hongbaoId;
	protected String status;
	protected String createTime;
	protected List<String> smallImgList;
	protected List<String> imgList;
	protected UserInfoBean userInfo;
	protected String loveCnt;
	protected String reviewCnt;
	protected String rewardCnt;
	protected int isLove;
	protected String remark;
	protected String type;
	protected int loveType;
	protected int isHongbao;

	

	/**
	 * This is a raw Comparable, and the argument is cast to CircleItem, so comparing with any
	 * other type throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {

		return compareById((CircleItem) o);
	}

	/**
	 * 由字符串列表返回json
	 * 
	 * @param list
	 * @return
	 */
	public String stringListToJson(List<String> list) {
		// Example: a and b give ["a","b"], with each value wrapped in quotes; an empty list gives
		// [].
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		if (list.size() == 0) {
			buffer.append("]");
			return buffer.toString();
		}
		for (String s : list) {
			buffer.append("\"");
			buffer.append(s);
			buffer.append("\"");
			buffer.append(",");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append("]");
		return buffer.toString();
	}

	public String toString() {
		String imgString = stringListToJson(imgList);
		String smallimgString = stringListToJson(smallImgList);

		// Only content and title pass through escapeJson; other strings go between quotes as they
		// are, and a null string field prints as the text null. It calls toString on userInfo and
		// size on both image lists, so none of them may be null.
		String temp = "{\n" + "    \"user_info\": "
				+ userInfo.toString() + ",\n" + "    \"remark\": " + "\""
				+ remark + "\",\n" + "    \"status\": " + "\"" + status
				+ "\",\n" + "    \"blog_url\": " + "\"" + blogUrl + "\",\n"
				+ "    \"type\": " + "\"" + type + "\",\n"
				+ "    \"love_type\": " + loveType + ",\n"
				+ "    \"is_hongbao\": " + isHongbao + ",\n"
				+ "    \"content\": " + "\"" + escapeJson(content) + "\",\n"
				+ "    \"id\": " + "\"" + id + "\",\n" + "    \"is_love\": "
				+ isLove + ",\n" + "    \"title\": " + "\"" + escapeJson(title) + "\",\n"
				+ "    \"img_list\":" + imgString + ",\n"
				+ "    \"review_cnt\": " + "\"" + reviewCnt + "\",\n"
				+ "    \"hongbao_id\": " + "\"" + hongbaoId + "\",\n"
				+ "    \"create_time\": " + "\"" + createTime + "\",\n"
				+ "    \"small_img_list\": " + smallimgString + ",\n"
				+ "    \"user_id\": " + "\"" + userId + "\",\n"
				+ "    \"reward_cnt\": " + "\"" + rewardCnt + "\",\n"
				+ "    \"love_cnt\": " + "\"" + loveCnt + "\"\n" + "}";
		return temp;
	}

	/**
	 * Example: a"b is quoted to "a\"b" and then trimmed to a\"b. Null is returned as null.
	 */
	private static String escapeJson(String s) {
		// JSONObject.quote escapes the text and adds quotes, which the caller writes itself.
		if (s == null) {
			return null;
		}
		String quoted = JSONObject.quote(s);
		return quoted.substring(1, quoted.length() - 1);
	}

	public List<String> getSmallImgList() {
		// Whatever text JsonHelper returns for small_img_list is stripped of brackets and quotes
		// and split on commas. Blank text gives an empty list rather than one empty string, unlike
		// CircleFileStore.parseStringList.
		String sring = JsonHelper.getString2(toString(), "small_img_list");
		String temp1 = sring.replace("[", "");
		String temp2 = temp1.replace("]", "");
		temp2 = temp2.replaceAll("\\\"", "");
		String[] a = temp2.trim().length() == 0 ? new String[0] : temp2.split(",");
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < a.length; i++) {
			String url = a[i];

			res.add(url);
		}
		return res;

	}

	/**
	 * getter and setter
	 */

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public void setBlogUrl(String blogUrl) {
		this.blogUrl = blogUrl;
	}

	public String getHongbaoId() {
		return hongbaoId;
	}

	public void setHongbaoId(String hongbaoId) {
		this.hongbaoId = hongbaoId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<String> getImgList() {
		// Same round trip through toString as getSmallImgList, on the img_list key.
		String sring = JsonHelper.getString2(toString(), "img_list");
		String temp1 = sring.replace("[", "");
		String temp2 = temp1.replace("]", "");
		temp2 = temp2.replaceAll("\\\"", "");
		String[] a = temp2.trim().length() == 0 ? new String[0] : temp2.split(",");
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < a.length; i++) {
			String url = a[i];

			res.add(url);
		}
		return res;
	}

	public void setSmallImgList(List<String> smallImgList) {
		this.smallImgList = smallImgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public String getLoveCnt() {
		return loveCnt;
	}

	public void setLoveCnt(String loveCnt) {
		this.loveCnt = loveCnt;
	}

	public String getReviewCnt() {
		return reviewCnt;
	}

	public void setReviewCnt(String reviewCnt) {
		this.reviewCnt = reviewCnt;
	}

	public String getRewardCnt() {
		return rewardCnt;
	}

	public void setRewardCnt(String rewardCnt) {
		this.rewardCnt = rewardCnt;
	}

	public int getIsLove() {
		return isLove;
	}

	public void setIsLove(int isLove) {
		this.isLove = isLove;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLoveType() {
		return loveType;
	}

	public void setLoveType(int loveType) {
		this.loveType = loveType;
	}

	public int getIsHongbao() {
		return isHongbao;
	}

	public void setIsHongbao(int isHongbao) {
		this.isHongbao = isHongbao;
	}

	/**
	 * Both ids must parse as long, or NumberFormatException is thrown. Example: ids 20 and 7 give
	 * -1, so sorting puts 20 first.
	 */
	public int compareById(CircleItem item) {
		Long id1 = Long.parseLong(id);
		Long id2 = Long.parseLong(item.id);
		// The equal case compares longValue because == on two Long objects compares references,
		// which fails for equal values outside the small cached range.
		int ret = (id1 > id2 ? -1 : (id1.longValue() == id2.longValue() ? 0 : 1));
		return ret;
	}

}
