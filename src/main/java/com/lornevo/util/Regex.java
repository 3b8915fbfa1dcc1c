package com.lornevo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular-expression helpers UrlUtils reads web pages with. Patterns match across lines and
 * ignore case.
 */
public class Regex {

    /** Runs of white space become one space; the ends are trimmed. */
    public static String extendedTrim(String content) {
        return content == null ? "" : content.replaceAll("\\s+", " ").trim();
    }

    /** The group of the first match, or "" when nothing matches. */
    public static String pregMatch(String content, String pattern, int group) {
        if (content == null) {
            return "";
        }
        Matcher m = compile(pattern).matcher(content);
        return m.find() && m.group(group) != null ? m.group(group) : "";
    }

    /** The group of every match, in order. */
    public static List<String> pregMatchAll(String content, String pattern, int group) {
        List<String> matches = new ArrayList<String>();
        if (content == null) {
            return matches;
        }
        Matcher m = compile(pattern).matcher(content);
        while (m.find()) {
            matches.add(m.group(group) != null ? m.group(group) : "");
        }
        return matches;
    }

    private static Pattern compile(String pattern) {
        return Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }
}
