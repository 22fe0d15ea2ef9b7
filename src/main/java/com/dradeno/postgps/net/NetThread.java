package com.dradeno.postgps.net;

import java.util.Map;

/**
 * 联网线程: subclasses make their request in run() and post the reply to a NetHandler.
 */
public class NetThread extends Thread {
	protected Map<String, Object> map;

	public NetThread(Map<String, Object> map) {
		this.map = map;
	}
}
