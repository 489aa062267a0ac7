/*
 * Holds the emoji table for chat text. loadEmojis reads lines from the "emoji" asset, maps each
 * bracketed code such as "[smile]" to a drawable name, and splits the emojis that resolve into
 * pages for a picker grid. toSpannable scans message text for bracketed tokens and overlays the
 * matching drawables as image spans, while buildIconSpan covers a whole string with one icon. The
 * map, list and pages are filled only by loadEmojis, so toSpannable leaves text unchanged until it
 * has run, and a second load adds to the existing entries rather than replacing them.
 */
package com.syvevel.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.syvevel.im.R;
import com.syvevel.im.bean.StatusInfo;
import com.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager
{
	/**
	 * Maps an emoji code (the second field of an asset line) to a drawable name without its
	 * extension.
	 */
	private HashMap<String, String> emojiNameMap;
	private static EmojiManager instance;
	/**
	 * Emoji cells per page; each page then gets one extra delete-button cell, making 18 entries.
	 */
	private int columnCount;
	/**
	 * Only emojis whose drawable resolves, in asset order.
	 */
	private List<StatusInfo> emojis;

	/**
	 * Pages built by parseEmojiList and read directly by callers.
	 */
	public List<List<StatusInfo>> pages;

	public static EmojiManager getInstance()
	{
		if (instance == null) {
			instance = new EmojiManager();
		}
		return instance;
	}

	private EmojiManager()
	{
		columnCount = 17;
		emojiNameMap = new HashMap<String, String>();
		emojis = new ArrayList<StatusInfo>();
		pages = new ArrayList<List<StatusInfo>>();
	}

	public SpannableString toSpannable(Context context, String content)
	{
		SpannableString spanStr = new SpannableString(content);
		// Matches any "[...]" run of at least one character with no closing bracket inside, e.g.
		// "[smile]" in "hi[smile]!".
		Pattern p = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		try {
			// A failure such as a bitmap decode error is only logged; the text is returned with
			// whatever spans were set before it.
			replaceMatches(context, spanStr, p, 0);
		} catch (Exception e) {
			Logger.log("dealExpression", e.getMessage());
		}
		return spanStr;
	}

	/**
	 * Returns null for null or empty content. Otherwise the resource is scaled to 78x78 pixels and
	 * spans the whole string, so the icon is drawn in place of all the text.
	 */
	public SpannableString buildIconSpan(Context ctx, int resId, String content)
	{
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId);

		bitmap = Bitmap.createScaledBitmap(bitmap, 78, 78, true);

		ImageSpan imgSpan = new ImageSpan(ctx, bitmap);

		SpannableString spanStr = new SpannableString(content);

		spanStr.setSpan(imgSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanStr;
	}

	/**
	 * Sets a span on the first known token at or after start, recurses from just past it, then
	 * stops this loop, so each call handles one emoji. Because each recursive call rescans from
	 * the beginning, matches before start are skipped.
	 */
	private void replaceMatches(Context context, SpannableString content, Pattern pattern, int start)
	{
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			String emojiContent = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			// Unknown codes, and codes whose drawable name does not resolve to a resource, stay
			// plain text.
			String iconName = emojiNameMap.get(emojiContent);
			if (TextUtils.isEmpty(iconName)) {
				continue;
			}

			int icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
			if (icon == 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
			// Inline emojis are scaled to 156x156, twice the size buildIconSpan uses.
			bitmap = Bitmap.createScaledBitmap(bitmap, 156, 156, true);
			ImageSpan span = new ImageSpan(bitmap);
			// Example: in "a[smile]b" the match starts at 1 with length 7, so the span covers
			// 1..8, and recursion continues from 8 because 8 < 9.
			int end = matcher.start() + emojiContent.length();
			content.setSpan(span, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (end < content.length()) {
				// 如果整个字符串还未验证完，则继续。。
				replaceMatches(context, content, pattern, end);
			}
			// Later matches belong to the recursive call, so the loop stops here instead of
			// spanning them twice.
			break;
		}
	}

	public void loadEmojis(Context context)
	{
		List<String> dataList = FileUtils2.readEmojiAssets(context);
		parseEmojiList(dataList, context);
	}

	/**
	 * Each line is "file.ext,code", and the name before the last dot becomes the drawable key. A
	 * line without a dot or a comma throws, and the catch ends parsing, so later lines and the
	 * paging step are skipped.
	 */
	private void parseEmojiList(List<String> list, Context context)
	{
		if (list == null) {
			return;
		}

		try {
			for (String line : list) {
				String[] datas = line.split(",");
				String key = datas[0].substring(0, datas[0].lastIndexOf("."));
				// The code is mapped even when its drawable is missing, but such entries are left
				// out of the picker list.
				emojiNameMap.put(datas[1], key);
				int re = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
				if (re == 0) {
					continue;
				}
				StatusInfo statusInfo = new StatusInfo();
				statusInfo.setCode(re);
				statusInfo.setMessage(datas[1]);
				statusInfo.setDetail(key);
				emojis.add(statusInfo);
			}
			// Rounds up: 40 emojis at 17 per page give 3 pages.
			int countPage = (int) Math.ceil(emojis.size() / (double) columnCount);
			for (int i = 0; i < countPage; i++) {
				pages.add(getPage(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies one slice of emojis, pads it with blank StatusInfo entries up to columnCount, then
	 * appends a delete-button entry. For example, page 2 of 40 emojis holds items 34..39, 11
	 * blanks and the delete entry.
	 */
	private List<StatusInfo> getPage(int page)
	{
		int start = page * columnCount;
		int end = start + columnCount;
		if (end > emojis.size()) {
			end = emojis.size();
		}
		List<StatusInfo> list = new ArrayList<StatusInfo>();
		list.addAll(emojis.subList(start, end));
		if (list.size() < columnCount) {
			for (int i = list.size(); i < columnCount; i++) {
				list.add(new StatusInfo());
			}
		}
		// After padding, the size always equals columnCount here, so every page ends with the
		// delete entry.
		if (list.size() == columnCount) {
			StatusInfo delBtn = new StatusInfo();
			delBtn.setCode(R.drawable.face_del_icon);
			list.add(delBtn);
		}
		return list;
	}
}
