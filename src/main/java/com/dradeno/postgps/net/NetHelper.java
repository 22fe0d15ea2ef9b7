package com.dradeno.postgps.net;

import com.dradeno.postgps.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网帮助类: posts a form to the server and reads its {"result", "msg", "data"} reply.
 */
public class NetHelper {
	private final MyApplication app;
	private final String serverUrl;

	public NetHelper(MyApplication app, String serverUrl) {
		this.app = app;
		this.serverUrl = serverUrl;
	}

	/**
	 * Posts the name/value pairs (and the token once logged in) to serverUrl + method. Never
	 * throws: no connection gives result -1, an unreadable reply -2, each with a message.
	 */
	public Map<String, Object> post(String method, String... params) {
		Map<String, Object> rmap = new HashMap<String, Object>();
		String text;
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < params.length; i += 2) {
				appendParam(body, params[i], params[i + 1]);
			}
			if (app.Token != null) {
				appendParam(body, "token", app.Token);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + method).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				rmap.put("result", -2);
				rmap.put("msg", "服务器返回错误：" + code);
				return rmap;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				buf.write(b, 0, len);
			}
			in.close();
			text = buf.toString("UTF-8");
		} catch (IOException e) {
			rmap.put("result", -1);
			rmap.put("msg", "无法连接服务器，请检查网络");
			return rmap;
		}
		try {
			JSONObject o = new JSONObject(text);
			rmap.put("result", o.getInt("result"));
			rmap.put("msg", o.optString("msg"));
			rmap.put("data", o.opt("data"));
		} catch (JSONException e) {
			rmap.put("result", -2);
			rmap.put("msg", "服务器返回数据无法解析");
		}
		return rmap;
	}

	private void appendParam(StringBuilder body, String name, String value) throws IOException {
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}
}
