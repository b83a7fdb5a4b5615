/*
 * Shared values for the editor: a quote color, the newline char, and one zero-width space given as
 * string, HTML entity and code point.
 */
package com.bridavik.lib.are;

/**
 * Constants
 *
 */
public class Constants {

    public static final int COLOR_QUOTE = 0xffcccccc;
    /**
     * Zero width space
     */
    public static final String ZERO_WIDTH_SPACE_STR = "\u200B";
    public static final char CHAR_NEW_LINE = '\n';
    public static final String ZERO_WIDTH_SPACE_STR_ESCAPE = "&#8203;";

    public static final int ZERO_WIDTH_SPACE_INT = 8203;
}
