package com.dradeno.postgps.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 公共工具: JSON values as text, date formats and sizes.
 */
public class PublicUtil {

	/**
	 * o's value under key as text; def when the key is missing, null or "".
	 */
	public static String GetValidDataStr(JSONObject o, String key, String def) {
		Object v = o.opt(key);
		if (v == null || JSONObject.NULL.equals(v) || "".equals(v.toString())) {
			return def;
		}
		return v.toString();
	}

	public static String getDateForYYYYMMDD(Date d) {
		return format(d, "yyyyMMdd");
	}

	public static String GetDateForYYYY_MM_DD_HH_MI_SS(Date d) {
		return format(d, "yyyy-MM-dd HH:mm:ss");
	}

	public static String GetDateForYYYY_MM_DD_HH_MI(Date d) {
		return format(d, "yyyy-MM-dd HH:mm");
	}

	public static String GetDateForYYYY_MM_DD_HH_MI_SSFromYYYYMMDDHHMISSStr(String s) {
		return reformat(s, "yyyy-MM-dd HH:mm:ss");
	}

	public static String GetDateForHHMMFromYYYYMMDDHHMISSStr(String s) {
		return reformat(s, "HH:mm");
	}

	public static String GetDateForHH_MMFromYYYYMMDDHHMISSStr(String s) {
		return reformat(s, "HH:mm");
	}

	public static String GetDateForDD_HH_MMFromYYYYMMDDHHMISSStr(String s) {
		return reformat(s, "dd HH:mm");
	}

	/**
	 * 字节数转换为带单位的大小: 512 gives "512b", 1536 "1.5K", 3145728 "3M".
	 */
	public static String Bit2Amount(int bytes) {
		String[] units = { "K", "M", "G" };
		if (bytes < 1024) {
			return bytes + "b";
		}
		double v = bytes / 1024.0;
		int i = 0;
		while (v >= 1024 && i < units.length - 1) {
			v /= 1024;
			i++;
		}
		return new DecimalFormat("#.##").format(v) + units[i];
	}

	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	/**
	 * Reads yyyyMMddHHmmss text (yyyyMMddHHmm also) into the pattern; any other text, such as
	 * "--" or "", comes back as it is.
	 */
	private static String reformat(String s, String pattern) {
		if (s == null || !s.matches("\\d{12}(\\d{2})?")) {
			return s;
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss".substring(0, s.length()), Locale.CHINA);
			in.setLenient(false);
			return format(in.parse(s), pattern);
		} catch (ParseException e) {
			return s;
		}
	}
}
