/*
 * Validates and rewrites names against a fixed set of forbidden characters; null or blank names
 * count as invalid.
 */
package com.bridavik.print;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameUtil {

    final static String ILLEGAL_EXP = "[:\\\\/%*?:|\"<>]";

    public static boolean isValidFileName(String fileName) {
        if (fileName == null || fileName.trim().length() == 0) {
            return false;
        }

        Pattern pattern = Pattern.compile(ILLEGAL_EXP);
        Matcher matcher = pattern.matcher(fileName);

        return !matcher.find();
    }


    /**
     * replaceStr goes to String.replaceAll, so a '$' or backslash in it is read as replacement
     * syntax, not literal text.
     */
    public static String makeValidFileName(String name, String replaceStr) {
        if (name == null || name.trim().length() == 0 || replaceStr == null) {
            return "";
        }

        return name.replaceAll(ILLEGAL_EXP, replaceStr);
    }
}
