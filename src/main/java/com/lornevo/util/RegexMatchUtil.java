/*
 * Static helpers that check input strings against fixed patterns, normalize phone numbers and find
 * links in text. Each validator compiles its own pattern per call and uses matches(), so the whole
 * string must fit. The link methods share a scan loop of find calls, each changing or collecting
 * every match in order.
 */
package com.lornevo.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexMatchUtil {
	public static Boolean uidMatcher(String uid) {
		Boolean result = false;
		// Accepts exactly 11 digits: a three-digit prefix from the listed groups followed by 8
		// digits. In the 15 group, the third character is any digit except 4.
		String regex = "^((13[0-9])|(15[^4,\\D])|(18[05-9])|(18[25-9]))\\d{8}$";

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(uid);
		result = matcher.matches();
		return result;
	}
	
	//注册的昵称
	public static Boolean nameMatcher(String name) {
		Boolean result = false;
		// Allows 1 to 10 characters that are ASCII letters, digits or CJK unified ideographs; the
		// trailing $ adds nothing under matches().
		String regex = "[A-Za-z0-9\u4e00-\u9fa5]{1,10}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(name);
		result = matcher.matches();
		return result;
	}
	public static Boolean pwdMatcher(String pwd) {
		Boolean result = false;
		// Allows 6 to 20 ASCII letters or digits, nothing else.
		String regex = "[A-Za-z0-9]{6,20}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(pwd);
		result = matcher.matches();
		return result;
	}
	
	//搜索时空格隔开的多个人名的匹配
	public static Boolean spaceNameMatcher(String name) {
		Boolean result = false;
		//有空格隔开的多个人名匹配
		String regex = "[\\s\\S]{1,10}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(name);
		result = matcher.matches();
		return result;
	}

	public static String getFomattedPhone(String phone) {
		// Steps run once each in order: hyphens, then "+86", then one of two five-digit prefixes.
		// For example, "+86-12593-1380" becomes "1380".
		if (phone.contains("-")) {
			phone = phone.replaceAll("-", "");
		}
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		}
		if (phone.startsWith("12593")) {
			 phone = phone.substring(5);
		}
		
		if (phone.startsWith("12520")){
			 phone = phone.substring(5);
		}
		return phone;
	}
	
	public static boolean replaceLinkNodeUnContainHtml(String str) {
		boolean flag = false;
		boolean isbool = false;
		// HTTP or WWW
		String regex1 = "((https?|ftp|file)://|www\\.|ftp\\.)(([-A-Z0-9+&@#/%=~_|$?!:,.]*[A-Z0-9+&@#/%=~_|$](/[0-9a-zA-Z_!~*\\'/().;?:@&=+$,%#\\-]+))|([\\w-.]{2,}(/[0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]+)?))";

		Pattern p = Pattern.compile(regex1, Pattern.MULTILINE);
		ArrayList<String> list = new ArrayList<String>();
		Matcher matcher = p.matcher(str);
		String temp = str.toString();

		// Returns true as soon as one link is found; the loop body always breaks on its first
		// pass.
		isbool = matcher.find();
		while (isbool) {
			flag = true;
			break;
		}
		return flag;
	}

	public static String replaceLinkNode(String str) {
		String regex1 = "((https?|ftp|file)://|(www\\.)|(tt139\\.)|(im\\.ttvave\\.)|(ttvave\\.))(([-A-Z0-9+&@#/%=~_|$?!:,.]*[A-Z0-9+&@#/%=~_|$](/[0-9a-zA-Z_!~*\\'/().;?:@&=+$,%#\\-]+))|([0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]+(/[0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]+)?))";

		Pattern p = Pattern.compile(regex1, Pattern.MULTILINE);
		ArrayList<String> list = new ArrayList<String>();
		Matcher matcher = p.matcher(str);
		StringBuffer sb = new StringBuffer();

		String temp = str.toString();

		boolean isbool = matcher.find();
		while (isbool) {
			String temp1;

			temp1 = matcher.group();

			String match = temp1.toString();
			// Each match is wrapped at its own position in the text, so a longer link that
			// begins with the same characters is left intact.
			if (!list.contains(temp1)) {
				list.add(temp1);
			}
			String replace = null;
			if (temp1.startsWith("www"))
				replace = "<a href=\"http://" + temp1 + "\">http://" + temp1
						+ "</a>";
			else {
				replace = "<a href=\"" + temp1 + "\">" + temp1 + "</a>";
			}
			// quoteReplacement stops "$" or "\" in a link from being read as group references by
			// appendReplacement.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replace));
			isbool = matcher.find();
		}
		// appendTail copies the text after the last match; without it, the end of the string would
		// be lost.
		matcher.appendTail(sb);
		temp = sb.toString();
		return temp;
	}

	/**
	 * 提取出文本中的链接，补全协议头后返回字符串
	 * @param str 文本
	 * @return 链接补全后的文本
	 */
	public static String replaceLinkNodeDetail(String str) {

		String regex1 = "((https?|ftp|file)://|www\\.|ftp\\.)(([-A-Z0-9+&@#/%=~_|$?!:,.\\n\\r]*[A-Z0-9+&@#/%=~_|$\\n\\r](/[0-9a-zA-Z_!~*\\'/().;?:@&=+$,%#\\-]+\\n\\r))|([0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]{2,}(/[0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]+\\n\\r)?))";
		Pattern p = Pattern.compile(regex1, Pattern.MULTILINE);
		ArrayList<String> list = new ArrayList<String>();
		Matcher matcher = p.matcher(str);
		StringBuffer sb = new StringBuffer();

		String temp = str.toString();

		boolean isbool = matcher.find();
		while (isbool) {
			String temp1;

			temp1 = matcher.group();

			String match = temp1.toString();
			if (!list.contains(temp1)) {
				list.add(temp1);
			}
			String replace = null;
			if (!temp1.startsWith("http"))
				replace = "http://" + temp1 + " ";
			else {
				replace = temp1 + " ";
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replace));
			isbool = matcher.find();
		}
		matcher.appendTail(sb);
		temp = sb.toString();
		return temp;
	}

	public static ArrayList<String> replaceLinkNodeList(String str) {
		String regex1 = "((https?|ftp|file)://|www\\.|ftp\\.)(([-A-Z0-9+&@#/%=~_|$?!:,.\\n\\r]*[A-Z0-9+&@#/%=~_|$\\n\\r](/[0-9a-zA-Z_!~*\\'/().;?:@&=+$,%#\\-]+\\n\\r))|([\\w-.]{2,}(/[0-9a-zA-Z_!~*\\\\'/().;?:@&=+$,%#\\-]+\\n\\r)?))";
		Pattern p = Pattern.compile(regex1, Pattern.MULTILINE);
		ArrayList<String> list = new ArrayList<String>();
		Matcher matcher = p.matcher(str);

		boolean isbool = matcher.find();
		while (isbool) {
			String temp1;

			temp1 = matcher.group();

			String match = temp1.toString();
			// Unlike the other methods, duplicates are kept, so each occurrence appears in the
			// list in text order.
			list.add(match);

			isbool = matcher.find();
		}
		return list;
	}
}
