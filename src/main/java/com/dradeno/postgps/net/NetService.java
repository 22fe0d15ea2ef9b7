package com.dradeno.postgps.net;

import com.dradeno.postgps.MyApplication;

import java.util.Map;

/**
 * 联网服务层: one method per server call. Each returns a mutable map with "result" (Integer, 1 is
 * success), "msg" and "data" (the reply's JSON value).
 */
public class NetService {
	private NetHelper netHelper = null;

	public NetService(MyApplication app, String serverUrl) {
		netHelper = new NetHelper(app, serverUrl);
	}

	public Map<String, Object> doLogin(String c_jgdm, String c_yhdm, String c_yhmm) {
		return netHelper.post("doLogin", "c_jgdm", c_jgdm, "c_yhdm", c_yhdm, "c_yhmm", c_yhmm);
	}

	public Map<String, Object> doLogout() {
		return netHelper.post("doLogout");
	}

	public Map<String, Object> chkVersion() {
		return netHelper.post("chkVersion");
	}

	public Map<String, Object> cplOrganCode(String keyword, String rule) {
		return netHelper.post("cplOrganCode", "keyword", keyword, "rule", rule);
	}

	public Map<String, Object> cplOrganNo(String keyword, String rule) {
		return netHelper.post("cplOrganNo", "keyword", keyword, "rule", rule);
	}

	public Map<String, Object> cplPostRoadName(String keyword, String rule) {
		return netHelper.post("cplPostRoadName", "keyword", keyword, "rule", rule);
	}

	public Map<String, Object> cplCarNo(String keyword, String rule) {
		return netHelper.post("cplCarNo", "keyword", keyword, "rule", rule);
	}

	public Map<String, Object> getCarList(String type) {
		return netHelper.post("getCarList", "type", type);
	}

	public Map<String, Object> getPostRoadList(String type) {
		return netHelper.post("getPostRoadList", "type", type);
	}

	public Map<String, Object> monitorTask(String n_yldh) {
		return netHelper.post("monitorTask", "n_yldh", n_yldh);
	}

	public Map<String, Object> getMonitorTasks() {
		return netHelper.post("getMonitorTasks");
	}

	public Map<String, Object> cancelMonitorTask(String ids) {
		return netHelper.post("cancelMonitorTask", "ids", ids);
	}

	public Map<String, Object> getIncrementMonitorTask() {
		return netHelper.post("getIncrementMonitorTask");
	}

	public Map<String, Object> getCarInfo(String n_cldh) {
		return netHelper.post("getCarInfo", "n_cldh", n_cldh);
	}

	public Map<String, Object> getCarGoods(String n_cldh) {
		return netHelper.post("getCarGoods", "n_cldh", n_cldh);
	}

	public Map<String, Object> getCarTask(String n_cldh) {
		return netHelper.post("getCarTask", "n_cldh", n_cldh);
	}

	public Map<String, Object> getCarStatus() {
		return netHelper.post("getCarStatus");
	}

	public Map<String, Object> getCarListByStatus(String n_zt) {
		return netHelper.post("getCarListByStatus", "n_zt", n_zt);
	}

	public Map<String, Object> getLostCarsCount() {
		return netHelper.post("getLostCarsCount");
	}

	public Map<String, Object> getLostCarsDetails() {
		return netHelper.post("getLostCarsDetails");
	}

	public Map<String, Object> getAbnormals(String n_jgdh) {
		return netHelper.post("getAbnormals", "n_jgdh", n_jgdh);
	}

	public Map<String, Object> getTodayTaskCount() {
		return netHelper.post("getTodayTaskCount");
	}

	public Map<String, Object> getToDayAlarmCount() {
		return netHelper.post("getToDayAlarmCount");
	}

	public Map<String, Object> getYqddGl(int seconds) {
		return netHelper.post("getYqddGl", "seconds", String.valueOf(seconds));
	}

	public Map<String, Object> getTodayAllMileage() {
		return netHelper.post("getTodayAllMileage");
	}

	public Map<String, Object> getYesterdayLateTaskCount(String d_rq) {
		return netHelper.post("getYesterdayLateTaskCount", "d_rq", d_rq);
	}

	public Map<String, Object> getTodayCarMileages() {
		return netHelper.post("getTodayCarMileages");
	}

	public Map<String, Object> getCarCallByRoadId(String n_yldh) {
		return netHelper.post("getCarCallByRoadId", "n_yldh", n_yldh);
	}

	public Map<String, Object> getCarCall(String n_cldh, String n_jgdh) {
		return netHelper.post("getCarCall", "n_cldh", n_cldh, "n_jgdh", n_jgdh);
	}

	public Map<String, Object> getCarLastLoc(String n_cldh) {
		return netHelper.post("getCarLastLoc", "n_cldh", n_cldh);
	}

	public Map<String, Object> getPostRoadPts(String n_yldh) {
		return netHelper.post("getPostRoadPts", "n_yldh", n_yldh);
	}

	public Map<String, Object> getCarHistoryPositions(String n_cldh, String start, String end) {
		return netHelper.post("getCarHistoryPositions", "n_cldh", n_cldh, "start", start, "end", end);
	}

	public Map<String, Object> getLateTask(String d_rq, String n_gx) {
		return netHelper.post("getLateTask", "d_rq", d_rq, "n_gx", n_gx);
	}

	public Map<String, Object> getYqddDetails(String seconds) {
		return netHelper.post("getYqddDetails", "seconds", seconds);
	}

	public Map<String, Object> getCarTaskEvents(String n_rwdh) {
		return netHelper.post("getCarTaskEvents", "n_rwdh", n_rwdh);
	}

	public Map<String, Object> getPostRoadForecase(String n_ddqk, String n_gx, String n_dzsj, String n_jgdh, String c_ylmc, String c_cph) {
		return netHelper.post("getPostRoadForecase", "n_ddqk", n_ddqk, "n_gx", n_gx, "n_dzsj", n_dzsj, "n_jgdh", n_jgdh, "c_ylmc", c_ylmc, "c_cph", c_cph);
	}

	public Map<String, Object> getToDayAlarms(String n_lx, String n_gx) {
		return netHelper.post("getToDayAlarms", "n_lx", n_lx, "n_gx", n_gx);
	}
}
