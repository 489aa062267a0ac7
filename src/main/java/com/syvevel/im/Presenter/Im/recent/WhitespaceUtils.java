/*
 * The pattern's \t, \r and \n alternatives are already covered by \s, and its empty matches
 * replace nothing, so every \s character goes: " a\tb\n" gives "ab".
 */
package com.syvevel.im.Presenter.Im.recent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述： 去除空白字符（空格、换行、制表符），传入null时返回空字符串
 */
public class WhitespaceUtils {

    public static String removeWhitespace(String value){
        String result="";
        if(value!=null){
            Pattern pattern=Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher=pattern.matcher(value);
            result=matcher.replaceAll("");
        }
        return result;
    }
}
