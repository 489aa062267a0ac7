/*
 * Reads the bundled asset named emoji as UTF-8 text and returns its lines in order, one list entry
 * per line.
 */
package com.syvevel.im;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiFileReader {
    public static List<String> readEmojiLines(Context context) {
        ArrayList list;
        try {
            list = new ArrayList();
            try (InputStream is = context.getResources().getAssets().open("emoji");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {

                String line;
                while ((line = reader.readLine()) != null) {
                    list.add(line);
                }
                return list;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when opening or reading the asset throws, so callers get null instead of a
        // partial list; an empty file yields an empty list.
        return null;
    }
}
