package com.dradeno.postgps.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 联网消息处理: runs on the main thread. Every message goes to call_comm; the request codes below
 * hand the message's data to the call_ (request started) or back_ (reply arrived) method that
 * the screens override.
 */
public class NetHandler extends Handler {

	public NetHandler(Context context) {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		call_comm(msg);
		Bundle b = msg.getData();
		switch (msg.what) {
		case 1: call_LOGIN_DO_LOGIN(b); break;
		case 2: back_LOGIN_DO_LOGIN(b); break;
		case 3: call_LOGIN_DO_LOGOUT(b); break;
		case 4: back_LOGIN_DO_LOGOUT(b); break;
		case 7: call_LOGIN_CHK_VERSION(b); break;
		case 8: back_LOGIN_CHK_VERSION(b); break;
		case 13: call_CLIENT_GET_POSTROADFORECASE(b); break;
		case 14: back_CLIENT_GET_POSTROADFORECASE(b); break;
		case 15: call_CLIENT_GET_CARCALL(b); break;
		case 16: back_CLIENT_GET_CARCALL(b); break;
		case 17: call_CLIENT_GET_POSTROADPTS(b); break;
		case 18: back_CLIENT_GET_POSTROADPTS(b); break;
		case 19: call_CLIENT_GET_CARLASTLOC(b); break;
		case 20: back_CLIENT_GET_CARLASTLOC(b); break;
		case 21: call_CLIENT_GET_CARINFO(b); break;
		case 22: back_CLIENT_GET_CARINFO(b); break;
		case 23: call_CLIENT_GET_CARGOODS(b); break;
		case 24: back_CLIENT_GET_CARGOODS(b); break;
		case 25: call_CLIENT_GET_CARTASK(b); break;
		case 26: back_CLIENT_GET_CARTASK(b); break;
		case 71: call_LOGIN_CPL_ORGANCODE(b); break;
		case 72: back_LOGIN_CPL_ORGANCODE(b); break;
		case 73: call_CLIENT_CPL_ORGANNO(b); break;
		case 74: back_CLIENT_CPL_ORGANNO(b); break;
		case 75: call_CLIENT_CPL_POSTROADNAME(b); break;
		case 76: back_CLIENT_CPL_POSTROADNAME(b); break;
		case 77: call_CLIENT_CPL_CARNO(b); break;
		case 78: back_CLIENT_CPL_CARNO(b); break;
		case 79: call_CLIENT_CPL_CARBYORGAN(b); break;
		case 80: back_CLIENT_CPL_CARBYORGAN(b); break;
		case 81: call_CLIENT_CPL_POSTROADBYORGAN(b); break;
		case 82: back_CLIENT_CPL_POSTROADBYORGAN(b); break;
		case 91: call_CLIENT_GET_ABNORMALS(b); break;
		case 92: back_CLIENT_GET_ABNORMALS(b); break;
		case 94: BACK_CLIENT_GET_TODAYALARMCOUNT(b); break;
		case 95: call_CLIENT_GET_PREDICT(b); break;
		case 96: back_CLIENT_GET_PREDICT(b); break;
		case 99: call_DATA_DISPOSE(b); break;
		case 100: back_DATA_DISPOSE(b); break;
		case 111: CALL_CLIENT_GET_MONITORTASKS(b); break;
		case 112: BACK_CLIENT_GET_MONITORTASKS(b); break;
		case 115: CALL_CLIENT_CANCELMONITORTASK(b); break;
		case 116: BACK_CLIENT_CANCELMONITORTASK(b); break;
		case 117: CALL_CLIENT_LATETASK(b); break;
		case 118: BACK_CLIENT_LATETASK(b); break;
		default:
			break;
		}
	}

	protected void call_comm(Message msg) {
	}

	protected void call_LOGIN_DO_LOGIN(Bundle b) {}
	protected void back_LOGIN_DO_LOGIN(Bundle b) {}
	protected void call_LOGIN_DO_LOGOUT(Bundle b) {}
	protected void back_LOGIN_DO_LOGOUT(Bundle b) {}
	protected void call_LOGIN_CHK_VERSION(Bundle b) {}
	protected void back_LOGIN_CHK_VERSION(Bundle b) {}
	protected void call_CLIENT_GET_POSTROADFORECASE(Bundle b) {}
	protected void back_CLIENT_GET_POSTROADFORECASE(Bundle b) {}
	protected void call_CLIENT_GET_CARCALL(Bundle b) {}
	protected void back_CLIENT_GET_CARCALL(Bundle b) {}
	protected void call_CLIENT_GET_POSTROADPTS(Bundle b) {}
	protected void back_CLIENT_GET_POSTROADPTS(Bundle b) {}
	protected void call_CLIENT_GET_CARLASTLOC(Bundle b) {}
	protected void back_CLIENT_GET_CARLASTLOC(Bundle b) {}
	protected void call_CLIENT_GET_CARINFO(Bundle b) {}
	protected void back_CLIENT_GET_CARINFO(Bundle b) {}
	protected void call_CLIENT_GET_CARGOODS(Bundle b) {}
	protected void back_CLIENT_GET_CARGOODS(Bundle b) {}
	protected void call_CLIENT_GET_CARTASK(Bundle b) {}
	protected void back_CLIENT_GET_CARTASK(Bundle b) {}
	protected void call_LOGIN_CPL_ORGANCODE(Bundle b) {}
	protected void back_LOGIN_CPL_ORGANCODE(Bundle b) {}
	protected void call_CLIENT_CPL_ORGANNO(Bundle b) {}
	protected void back_CLIENT_CPL_ORGANNO(Bundle b) {}
	protected void call_CLIENT_CPL_POSTROADNAME(Bundle b) {}
	protected void back_CLIENT_CPL_POSTROADNAME(Bundle b) {}
	protected void call_CLIENT_CPL_CARNO(Bundle b) {}
	protected void back_CLIENT_CPL_CARNO(Bundle b) {}
	protected void call_CLIENT_CPL_CARBYORGAN(Bundle b) {}
	protected void back_CLIENT_CPL_CARBYORGAN(Bundle b) {}
	protected void call_CLIENT_CPL_POSTROADBYORGAN(Bundle b) {}
	protected void back_CLIENT_CPL_POSTROADBYORGAN(Bundle b) {}
	protected void call_CLIENT_GET_ABNORMALS(Bundle b) {}
	protected void back_CLIENT_GET_ABNORMALS(Bundle b) {}
	protected void BACK_CLIENT_GET_TODAYALARMCOUNT(Bundle b) {}
	protected void call_CLIENT_GET_PREDICT(Bundle b) {}
	protected void back_CLIENT_GET_PREDICT(Bundle b) {}
	protected void call_DATA_DISPOSE(Bundle b) {}
	protected void back_DATA_DISPOSE(Bundle b) {}
	protected void CALL_CLIENT_GET_MONITORTASKS(Bundle b) {}
	protected void BACK_CLIENT_GET_MONITORTASKS(Bundle b) {}
	protected void CALL_CLIENT_CANCELMONITORTASK(Bundle b) {}
	protected void BACK_CLIENT_CANCELMONITORTASK(Bundle b) {}
	protected void CALL_CLIENT_LATETASK(Bundle b) {}
	protected void BACK_CLIENT_LATETASK(Bundle b) {}
}
