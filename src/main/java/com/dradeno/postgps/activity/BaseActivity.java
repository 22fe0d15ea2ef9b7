package com.dradeno.postgps.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.dradeno.postgps.MyApplication;

import java.util.Map;

/**
 * 界面基类: the shared application, the progress dialog and the ways to switch screens.
 */
public class BaseActivity extends Activity {
	protected MyApplication app;
	/** Shown by the subclasses' onCreateDialog with their own message. */
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		progressDialog = new ProgressDialog(this);
	}

	private Intent switchIntent(Activity from, Class<?> to, Map<String, String> params) {
		Intent intent = new Intent(from, to);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
		}
		return intent;
	}

	/**
	 * 跳转界面, each param as a String extra. anim 0 keeps the plain transition.
	 */
	public void startSwitchActivity(Activity from, Class<?> to, Map<String, String> params, boolean finish, int anim) {
		from.startActivity(switchIntent(from, to, params));
		if (finish) {
			from.finish();
		}
	}

	public void startSwitchActivityForResult(Activity from, Class<?> to, Map<String, String> params, boolean finish,
			int requestCode, int anim) {
		from.startActivityForResult(switchIntent(from, to, params), requestCode);
		if (finish) {
			from.finish();
		}
	}

	/**
	 * 确认对话框; a null label leaves its button out.
	 */
	public void showConfirmDialog(String title, String message, String positive,
			DialogInterface.OnClickListener onPositive, String neutral, DialogInterface.OnClickListener onNeutral,
			String negative, DialogInterface.OnClickListener onNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
		if (positive != null) {
			builder.setPositiveButton(positive, onPositive);
		}
		if (neutral != null) {
			builder.setNeutralButton(neutral, onNeutral);
		}
		if (negative != null) {
			builder.setNegativeButton(negative, onNegative);
		}
		builder.show();
	}

	public void showCenterToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
