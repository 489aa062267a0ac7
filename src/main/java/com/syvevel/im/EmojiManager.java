/*
 * Loads the emoji table from an asset, splits it into picker pages and turns bracketed tokens in
 * text into image spans. loadEmojis must run first: it fills the token map that convertExpressions
 * reads and the item list that buildPage slices. buildImageText stands apart and covers a whole
 * text with one scaled drawable. All of this state sits in one lazily created shared instance.
 */
package com.syvevel.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

    /**
     * Emojis per page; buildPage adds one delete cell on top, so each page holds pageSize + 1
     * entries.
     */
    private int pageSize = 20;
    private static EmojiManager instance = null;
    /**
     * Keyed by the second field of each asset line and valued by the first field minus its
     * extension; lookups use the full match, brackets included.
     */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    private List<EmojiItem> emojiItems = new ArrayList<EmojiItem>();
    public List<List<EmojiItem>> pages = new ArrayList<List<EmojiItem>>();

    private EmojiManager() {
    }

    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    public  SpannableString convertExpressions(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        // Matches a bracket pair around at least one non-bracket character: in 'hi [ok]!' it
        // matches '[ok]', while '[]' is never matched.
        Pattern pattern = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            replaceEmojis(context, spannable, pattern, 0);
        } catch (Exception e) {
            Logger.log("dealExpression", e.getMessage());
        }
        return spannable;
    }

    public SpannableString buildImageText(Context context,int drawable ,String text){
        if (TextUtils.isEmpty (text)) {
            return null;
        }
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), drawable);
        b = Bitmap.createScaledBitmap (b, 35, 35, true);
        ImageSpan imageSpan = new ImageSpan (context, b);
        SpannableString spanString = new SpannableString (text);
        spanString.setSpan (imageSpan, 0, text.length (), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    // 从 startIndex 起替换第一个匹配的表情，其余部分递归处理
    private  void replaceEmojis(Context context, SpannableString spannable, Pattern pattern, int startIndex) {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            String temp = matcher.group();
            if (matcher.start() < startIndex)
                continue;

            String name = emojiMap.get(temp);
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }

            Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
            b = Bitmap.createScaledBitmap(b, 50, 50, true);
            ImageSpan imageSpan = new ImageSpan(b);
            int start = matcher.start();
            int end = start + temp.length();

            spannable.setSpan(imageSpan, start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // Once one span is set, the rest is handled by a recursive call from end, which
            // restarts matching at 0 and skips earlier matches, and this loop stops; for
            // 'a[x]b[y]' the spans cover 1 to 4, then 5 to 8. A match ending at the text's end
            // needs no further call.
            if (end < spannable.length()) {
                replaceEmojis(context, spannable, pattern, end);
            }
            break;
        }
    }

    public void loadEmojis(Context context) {
        List<String> lines = EmojiFileReader.readEmojiLines(context);
        parseEmojiLines(lines, context);
    }

    private void parseEmojiLines(List<String> lines, Context context) {
        if (lines != null) {
            try {
                Iterator iterator = lines.iterator();

                while (iterator.hasNext()) {
                    String line = (String) iterator.next();
                    String[] parts = line.split(",");
                    // Cuts at the last dot, so 'a.b.png' gives 'a.b'; a line with no dot in its
                    // first field or no comma throws, and the catch below then ends the whole
                    // load, pages included.
                    String fileName = parts[0].substring(0, parts[0].lastIndexOf("."));
                    // Stored before the drawable check, so a token can map to a missing drawable;
                    // replaceEmojis repeats the lookup and skips it.
                    this.emojiMap.put(parts[1], fileName);
                    int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
                    if (resId != 0) {
                        EmojiItem item = new EmojiItem();
                        item.setResId(resId);
                        item.setName(parts[1]);
                        item.setFile(fileName);
                        this.emojiItems.add(item);
                    }
                }

                // The division is done in floating point before rounding up. For example, 45 items
                // give ceil(2.25) = 3 pages and 40 items give 2. 0 items give one blank page.
                int pageCount = Math.max(1, (int) Math.ceil(this.emojiItems.size() / (double) this.pageSize));

                for (int i = 0; i < pageCount; ++i) {
                    this.pages.add(this.buildPage(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Slices items from index * 20 up to 20 more, clamped to the list size, pads with blank items
     * to 20, then always appends the delete item, so every page has 21 entries; the last page of
     * 45 items holds 5 emojis, 15 blanks and the delete cell.
     */
    private List<EmojiItem> buildPage(int index) {
        int start = index * this.pageSize;
        int end = start + this.pageSize;
        if (end > this.emojiItems.size()) {
            end = this.emojiItems.size();
        }
        ArrayList<EmojiItem> page = new ArrayList<EmojiItem>();
        page.addAll(this.emojiItems.subList(start, end));
        if (page.size() < this.pageSize) {
            for (int i = page.size(); i < this.pageSize; ++i) {
                EmojiItem blank = new EmojiItem();
                page.add(blank);
            }
        }
        if (page.size() == this.pageSize) {
            EmojiItem deleteItem = new EmojiItem();
            deleteItem.setResId(R.drawable.face_del_icon);
            page.add(deleteItem);
        }
        return page;
    }

}
