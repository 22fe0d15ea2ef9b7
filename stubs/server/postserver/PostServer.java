/*
 * Stand-in for the app's server, the one NetService talks to, which can't be
 * had: a small HTTP server on the JDK's com.sun.net.httpserver at 127.0.0.1 that answers
 * POST /postgps/<method> (form parameters, plus token after login) with
 * {"result": n, "msg": "...", "data": ...}. Every answer is computed from the request, the clock and
 * data.json beside this file (organs, users, cars, routes, tasks, alarms); logins, follows and what
 * each session has already been sent are kept in memory. Tests call PostServer.start(18901).
 */
package postserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostServer {
    /**
     * Prefix of a JVM-wide system property set per started port. The static server field is per
     * class loader, so a copy of this class loaded elsewhere still sees the port as started and
     * returns instead of failing to bind.
     */
    private static final String RUNNING = "postserver.running.";
    /**
     * F14 is the fourteen-digit year-to-second form used in most replies, and DAY is the d_rq
     * request format. SEC, MIN, HM and DHM are display forms.
     */
    private static final DateTimeFormatter F14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss"),
            DAY = DateTimeFormatter.ofPattern("yyyyMMdd"), SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), HM = DateTimeFormatter.ofPattern("HH:mm"),
            DHM = DateTimeFormatter.ofPattern("dd HH:mm");
    /**
     * Eight compass names, indexed by round(heading / 45) % 8. For example, fx 350 gives
     * round(7.78) = 8, which wraps to 0 (北), and fx 100 gives 2 (东).
     */
    private static final String[] DIRS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    /**
     * The only methods answered without a valid token; call answers every other method with the
     * not-logged-in failure.
     */
    private static final Set<String> OPEN = Set.of("doLogin", "cplOrganCode", "chkVersion");
    /**
     * Paths outside this set get 404 before call runs. A null reply from call also ends in 404.
     */
    private static final Set<String> METHODS = Set.of("doLogin", "doLogout", "chkVersion", "cplOrganCode",
            "cplOrganNo", "cplPostRoadName", "cplCarNo", "getCarList", "getPostRoadList", "monitorTask",
            "getMonitorTasks", "cancelMonitorTask", "getIncrementMonitorTask", "getCarInfo", "getCarGoods",
            "getCarTask", "getCarStatus", "getCarListByStatus", "getLostCarsCount", "getLostCarsDetails",
            "getAbnormals", "getTodayTaskCount", "getToDayAlarmCount", "getYqddGl", "getTodayAllMileage",
            "getYesterdayLateTaskCount", "getTodayCarMileages", "getCarCallByRoadId", "getCarCall",
            "getCarLastLoc", "getPostRoadPts", "getCarHistoryPositions", "getLateTask", "getYqddDetails",
            "getCarTaskEvents", "getPostRoadForecase", "getToDayAlarms");
    private static HttpServer server;

    /** A login: its user, and the alarms and events it has already been sent. */
    private static class Session {
        /**
         * The session's user decides its organ scope and, through n_yhdh, its followed routes.
         */
        final JSONObject user;
        /**
         * Set.add returns false for an id already present, so these sets both test and record what
         * this login has already been sent.
         */
        final Set<String> sentAlarms = new HashSet<>(), sentEvents = new HashSet<>();
        Session(JSONObject user) { this.user = user; }
    }

    /** One entry of a task's event list: a departure, an arrival at a station, or an alarm. */
    private record Event(String id, LocalDateTime time, String type, String name, String text, String place,
                         String pos, JSONObject task) {}

    /** The data's "now": the data's times are minutes from here. */
    private final LocalDateTime base = LocalDateTime.now().withNano(0);
    /**
     * Lookup tables from data.json, kept as parsed. config supplies version, lostMinutes and
     * toleranceMinutes.
     */
    private final JSONObject config, stations, mailClasses, alarmTypes;
    /**
     * Keyed by each record's id and kept in data order, since index fills a LinkedHashMap. Loops
     * over them therefore follow data.json's order.
     */
    private final Map<String, JSONObject> organs, cars, routes, tasks;
    private final List<JSONObject> users = new ArrayList<>(), alarms = new ArrayList<>();
    /**
     * Keyed by login token. Logout removes the entry, and nothing else expires one.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Keyed by user id, not token, so a user's followed routes outlive logout and are shared by
     * all logins of that user.
     */
    private final Map<String, Set<String>> follows = new HashMap<>();

    public static void main(String[] args) {
        // With no argument the server listens on 18901.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18901);
        System.out.println("PostServer listening on 127.0.0.1:" + server.getAddress().getPort());
        try {
            Thread.currentThread().join(); // the server's threads are daemons: keep this process up
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the server once per JVM (the JVM-wide system properties remember it across class loaders) and
     * returns; its threads are daemons, so it never holds a finished test JVM open.
     */
    public static synchronized void start(int port) {
        // Locks the single System properties object, which every class loader in the JVM shares,
        // unlike this method's class-level lock.
        synchronized (System.getProperties()) {
            if (server != null || System.getProperty(RUNNING + port) != null) return;
            try (InputStream in = PostServer.class.getResourceAsStream("data.json")) {
                if (in == null) throw new IllegalStateException("data.json is not on the class path beside PostServer");
                // The whole data file is parsed up front. A missing section makes the constructor
                // throw JSONException, which becomes the IllegalStateException below.
                PostServer api = new PostServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                // Binds to loopback only. A backlog of 0 leaves the queue length to the system
                // default.
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
                s.createContext("/", api::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "postserver");
                    t.setDaemon(true);
                    return t;
                }));
                // Thread.start is joined, so server and the property are set only after
                // HttpServer.start has returned.
                Thread starter = new Thread(s::start, "postserver-start"); // its dispatcher thread inherits daemon
                starter.setDaemon(true);
                starter.start();
                starter.join();
                // Recorded only after a successful start, so a failed attempt leaves later calls
                // free to try again.
                server = s;
                System.setProperty(RUNNING + port, "1");
            } catch (BindException e) {
                throw new IllegalStateException("port " + port + " is taken by something else", e);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted while starting", e);
            } catch (JSONException e) {
                throw new IllegalStateException("data.json: " + e.getMessage(), e);
            }
        }
    }

    private PostServer(JSONObject d) throws JSONException {
        config = d.getJSONObject("config");
        stations = d.getJSONObject("stations");
        mailClasses = d.getJSONObject("mailClasses");
        alarmTypes = d.getJSONObject("alarmTypes");
        organs = index(d.getJSONArray("organs"), "n_jgdh");
        cars = index(d.getJSONArray("cars"), "n_cldh");
        routes = index(d.getJSONArray("routes"), "n_yldh");
        tasks = index(d.getJSONArray("tasks"), "n_rwdh");
        // A duplicate id keeps the later object, at the first one's position in the map.
        users.addAll(index(d.getJSONArray("users"), "n_yhdh").values());
        alarms.addAll(index(d.getJSONArray("alarms"), "id").values());
    }

    private static Map<String, JSONObject> index(JSONArray a, String key) throws JSONException {
        Map<String, JSONObject> m = new LinkedHashMap<>();
        for (int i = 0; i < a.length(); i++) m.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
        return m;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        // Query parameters are read first and body parameters second, so a body value overrides a
        // query value of the same name. The method name is whatever follows /postgps/.
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            String method = path.startsWith("/postgps/") ? path.substring("/postgps/".length()) : "";
            JSONObject reply;
            // Every call runs under this one lock. The executor runs exchanges on many threads,
            // while the maps and session sets are plain collections.
            synchronized (this) {
                // The clock is read once per request, at whole seconds, and that now is used
                // throughout the call.
                reply = METHODS.contains(method) ? call(method, p, LocalDateTime.now().withNano(0)) : null;
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /**
     * Splits on & and then on the first =; a pair with no = gets the value "". For example,
     * "a=1&b&a=2" gives a=2 and b="", because later pairs overwrite earlier ones. URLDecoder also
     * turns + into a space.
     */
    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static JSONObject reply(int result, String msg, Object data) throws JSONException {
        // JSONObject.put with a null value removes the key, so null becomes JSONObject.NULL and
        // every reply keeps a "data" key.
        return obj("result", result, "msg", msg, "data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject ok(Object data) throws JSONException { return reply(1, "成功", data); }

    private static JSONObject fail(String msg) throws JSONException { return reply(0, msg, null); }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        // Arguments alternate key and value.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    // ---- the methods ----

    private JSONObject call(String m, Map<String, String> p, LocalDateTime now) throws JSONException {
        // A missing token reads as "", which matches no session, since tokens are UUID hex.
        Session s = sessions.get(arg(p, "token"));
        if (s == null && !OPEN.contains(m)) return fail("未登录或登录已超时");
        // The user's organ with all the organs under it. Without a session it is empty, which only
        // the open methods meet.
        Set<String> mine = s == null ? Set.of() : scope(s.user.getString("n_jgdh"));
        JSONArray rows = new JSONArray();
        switch (m) {
            case "doLogin": return doLogin(arg(p, "c_jgdm"), arg(p, "c_yhdm"), arg(p, "c_yhmm"));
            case "doLogout":
                sessions.remove(arg(p, "token"));
                return ok(null);
            // flag "0" tells the client no update is due.
            case "chkVersion": // the client sends no version of its own, so no build here is newer
                return ok(obj("flag", "0", "v", config.getString("version"), "url", ""));
            case "cplOrganCode":
            case "cplOrganNo":
                // A keyword may match an organ's code or its name. cplOrganCode answers with the
                // code as key, and cplOrganNo with the id.
                for (JSONObject o : organs.values())
                    if (match(p, o.getString("c_jgdm"), o.getString("c_jgmc")))
                        rows.put(obj("key", o.getString(m.equals("cplOrganCode") ? "c_jgdm" : "n_jgdh"),
                                "value", o.getString("c_jgmc")));
                return ok(rows);
            case "cplPostRoadName":
                for (JSONObject r : routes.values())
                    if (match(p, r.getString("c_ylmc"))) {
                        // The car comes from the route's running task; with none, str fills the
                        // car fields with "".
                        JSONObject car = car(routeTask(r.getString("n_yldh")));
                        rows.put(obj("n_yldh", r.getString("n_yldh"), "c_ylmc", r.getString("c_ylmc"),
                                "n_cldh", str(car, "n_cldh"), "c_cph", str(car, "c_cph")));
                    }
                return ok(rows);
            case "cplCarNo":
                for (JSONObject c : cars.values())
                    if (match(p, c.getString("c_cph"))) rows.put(obj("key", c.getString("n_cldh"), "value", c.getString("c_cph")));
                return ok(rows);
            case "getCarList":
                // Lists every car in scope; a car with no running task gets blank route fields.
                for (JSONObject c : carsIn(mine)) {
                    JSONObject r = route(carTask(c));
                    rows.put(obj("n_jgdh", c.getString("n_jgdh"), "c_jgmc", organName(c), "n_cldh", c.getString("n_cldh"),
                            "c_cph", c.getString("c_cph"), "n_yldh", str(r, "n_yldh"), "c_ylmc", str(r, "c_ylmc")));
                }
                return ok(rows);
            case "getPostRoadList":
                for (JSONObject r : routes.values())
                    if (mine.contains(r.getString("n_jgdh"))) {
                        JSONObject car = car(routeTask(r.getString("n_yldh")));
                        rows.put(obj("n_jgdh", r.getString("n_jgdh"), "c_jgmc", organName(r), "n_yldh", r.getString("n_yldh"),
                                "c_ylmc", r.getString("c_ylmc"), "n_cldh", str(car, "n_cldh"), "c_cph", str(car, "c_cph")));
                    }
                return ok(rows);
            case "monitorTask":
                // Following a route checks only that it exists, not that it is in the user's
                // scope. Adding it twice changes nothing.
                if (!routes.containsKey(arg(p, "n_yldh"))) return fail("邮路不存在");
                followed(s).add(arg(p, "n_yldh"));
                return ok(null);
            case "getMonitorTasks":
                // Routes come in the order they were followed. A route with no running task still
                // appears, with its task fields blank and c_rwzt 无在途任务.
                for (String id : followed(s)) {
                    JSONObject r = routes.get(id), t = routeTask(id), car = car(t);
                    rows.put(obj("n_rwdh", str(t, "n_rwdh"), "n_jgdh", r.getString("n_jgdh"), "c_jgmc", organName(r),
                            "n_yldh", id, "c_ylmc", r.getString("c_ylmc"), "n_cldh", str(car, "n_cldh"),
                            "c_clmc", str(car, "c_cph"), "c_rwzt", t == null ? "无在途任务" : "在途"));
                }
                return ok(rows);
            case "cancelMonitorTask":
                // ids is a comma list, each trimmed. A missing ids gives one empty id, which
                // removes nothing.
                for (String id : arg(p, "ids").split(",")) followed(s).remove(id.trim());
                return ok(null);
            case "getIncrementMonitorTask": {
                List<Event> news = new ArrayList<>();
                // Takes events of followed routes dated today or later that this session has not
                // yet been sent. The add marks them as sent, so the next call returns only newer
                // events.
                for (JSONObject t : tasks.values())
                    if (followed(s).contains(t.getString("n_yldh")))
                        for (Event e : events(t, now))
                            if (!e.time.toLocalDate().isBefore(now.toLocalDate()) && s.sentEvents.add(e.id)) news.add(e);
                // Events are gathered task by task, so they are sorted here to come out in time
                // order across tasks.
                news.sort(Comparator.comparing(Event::time));
                for (Event e : news) {
                    JSONObject r = route(e.task), car = car(e.task);
                    rows.put(obj("c_fssj", F14.format(e.time), "c_cph", car.getString("c_cph"), "n_cldh", car.getString("n_cldh"),
                            "c_ylmc", r.getString("c_ylmc"), "n_yldh", r.getString("n_yldh"), "n_jgdh", r.getString("n_jgdh"),
                            "c_jgmc", organName(r), "n_sjlx", e.type, "c_sjms", e.text, "c_jd", lon(e.pos),
                            "c_wd", lat(e.pos), "c_sjwz", e.place));
                }
                return ok(rows);
            }
            case "getCarStatus": {
                // Cars are counted as engine on or off by fdj, as jz by jz == 1, and as busy when
                // they have a running task.
                int on = 0, off = 0, in = 0, busy = 0;
                for (JSONObject c : carsIn(mine)) {
                    if (c.getInt("fdj") == 1) on++; else off++;
                    if (c.getInt("jz") == 1) in++;
                    if (carTask(c) != null) busy++;
                }
                return ok(obj("dh", on, "xh", off, "jzn", in, "rwzt", busy));
            }
            case "getCarListByStatus": {
                String zt = arg(p, "n_zt");
                if (!Set.of("1", "2", "3", "4").contains(zt)) return fail("车辆状态参数错误");
                for (JSONObject c : carsIn(mine)) {
                    JSONObject t = carTask(c), r = route(t);
                    // n_zt 1 selects fdj == 1, 2 selects fdj == 0, 3 selects jz == 1, and 4
                    // selects cars with a running task.
                    boolean in = zt.equals("1") ? c.getInt("fdj") == 1 : zt.equals("2") ? c.getInt("fdj") == 0
                            : zt.equals("3") ? c.getInt("jz") == 1 : t != null;
                    if (in) rows.put(obj("n_cldh", c.getString("n_cldh"), "c_cph", c.getString("c_cph"),
                            "n_sydwdh", c.getString("n_jgdh"), "c_sydwmc", organName(c), "d_wzsj", F14.format(lastPos(c)),
                            "n_fdjzt", engine(c), "c_szwz", carPlace(c), "c_jd", lon(pos(c)), "c_wd", lat(pos(c)),
                            "c_ylmc", str(r, "c_ylmc"), "n_dqrwdh", str(t, "n_rwdh"), "n_dqyldh", str(r, "n_yldh")));
                }
                return ok(rows);
            }
            case "getLostCarsCount":
            case "getLostCarsDetails":
                for (JSONObject c : carsIn(mine)) {
                    // Minutes since the car's last position. Only values over config lostMinutes
                    // are listed, and over 120 counts as long. For example, with lostMinutes 30,
                    // 45 minutes lists as 短时失步 and 150 as 长时失步.
                    long lost = Duration.between(lastPos(c), now).toMinutes();
                    if (lost > config.getInt("lostMinutes"))
                        rows.put(obj("c_jgmc", organName(c), "c_cph", c.getString("c_cph"), "o_wzsj", F14.format(lastPos(c)),
                                "c_sbxz", lost > 120 ? "长时失步" : "短时失步", "c_sbyy", c.optString("sbyy", "原因不明")));
                }
                // Both methods share the same filter; the count method answers with only the
                // number of rows.
                return ok(m.equals("getLostCarsCount") ? (Object) rows.length() : rows);
            case "getAbnormals": {
                // n_jgdh, when given, replaces the session's scope with that organ's own tree.
                // Alarms after now are held back, and each alarm goes to a session only once.
                Set<String> scope = arg(p, "n_jgdh").isEmpty() ? mine : scope(arg(p, "n_jgdh"));
                for (JSONObject a : alarms) {
                    JSONObject t = tasks.get(a.getString("rw")), car = car(t), r = route(t);
                    if (!alarmTime(a).isAfter(now) && scope.contains(car.getString("n_jgdh")) && s.sentAlarms.add(a.getString("id")))
                        rows.put(obj("alarmId", F14.format(alarmTime(a)) + String.format("%03d", a.getInt("id")),
                                "n_cldh", car.getString("n_cldh"), "c_cph", car.getString("c_cph"), "d_wzsj", F14.format(alarmTime(a)),
                                "n_bjlx", alarmTypes.getJSONArray(a.getString("lx")).getString(1),
                                "o_bjlx", alarmTypes.getJSONArray(a.getString("lx")).getString(0), "descrip", alarmText(a, now),
                                "c_jd", lon(alarmPos(a)), "c_wd", lat(alarmPos(a)), "n_rwdh", t.getString("n_rwdh"),
                                "n_yldh", r.getString("n_yldh"), "c_ylmc", r.getString("c_ylmc")));
                }
                return ok(rows);
            }
            case "getTodayTaskCount": {
                int n = 0;
                for (JSONObject c : carsIn(mine)) if (carTask(c) != null) n++;
                return ok(n);
            }
            case "getToDayAlarmCount": {
                // Indexed by alarm type 1 to 5; slot 0 is unused.
                int[] n = new int[6];
                for (JSONObject a : todayAlarms(mine, now)) n[a.getInt("lx")]++;
                return ok(obj("zdwd", n[1], "fcwd", n[2], "cs", n[3], "pl", n[4], "sb", n[5]));
            }
            // A task counts when it is running, has a target station in scope that it has not yet
            // reached, and is expected there no later than now plus seconds.
            case "getYqddGl":
            case "getYqddDetails": {
                long seconds;
                try {
                    seconds = Long.parseLong(arg(p, "seconds"));
                } catch (NumberFormatException e) {
                    return fail("参数错误：seconds");
                }
                int count = 0, kg = 0;
                for (JSONObject t : tasks.values()) {
                    int k = target(t, mine);
                    if (!running(t) || k < 0 || k < reached(t) || expected(t, k).isAfter(now.plusSeconds(seconds))) continue;
                    JSONObject car = car(t), r = route(t);
                    count++;
                    // Kilograms are summed here and reported in tonnes to three decimals: 2500
                    // gives "2.500".
                    kg += goods(car, 1);
                    rows.put(obj("n_jgdh", car.getString("n_jgdh"), "n_yldh", r.getString("n_yldh"), "n_cldh", car.getString("n_cldh"),
                            "c_ylmc", r.getString("c_ylmc"), "c_cph", car.getString("c_cph"), "c_jgmc", organName(car),
                            "c_jhdbjsj", DHM.format(planned(t, k)), "c_yjdbjsj", F14.format(expected(t, k)),
                            "n_ddqk", status(t, k), "c_dqwzms", carPlace(car), "n_yjzl", goods(car, 1), "n_yjds", goods(car, 2)));
                }
                if (m.equals("getYqddGl")) return ok(obj("zcsl", count, "zyjzl", String.format("%.3f", kg / 1000.0)));
                return ok(obj("ut", SEC.format(now), "fl", rows));
            }
            case "getTodayAllMileage": {
                int km = 0;
                for (JSONObject c : carsIn(mine)) km += c.getInt("lc");
                return ok(km);
            }
            case "getYesterdayLateTaskCount":
            // Takes finished tasks of cars in scope whose planned final arrival falls on d_rq
            // (yyyyMMdd) and whose route class matches n_gx. The final arrival must also be late
            // by more than toleranceMinutes. For example, with a tolerance of 10, a task planned
            // at 08:00 and arriving at 08:25 counts with n_wdsj 25.
            case "getLateTask": {
                LocalDate day;
                try {
                    day = LocalDate.parse(arg(p, "d_rq"), DAY);
                } catch (RuntimeException e) {
                    return fail("日期格式错误：" + arg(p, "d_rq"));
                }
                for (JSONObject t : tasks.values()) {
                    JSONObject car = car(t), r = route(t);
                    int last = stationCount(t) - 1;
                    if (!done(t) || !mine.contains(car.getString("n_jgdh")) || !planned(t, last).toLocalDate().equals(day)
                            || !classMatch(r, arg(p, "n_gx")) || late(t, last) <= config.getInt("toleranceMinutes")) continue;
                    rows.put(obj("n_jgdh", car.getString("n_jgdh"), "c_jgmc", organName(car), "n_yldh", r.getString("n_yldh"),
                            "c_ylmc", r.getString("c_ylmc"), "n_cldh", car.getString("n_cldh"), "c_cph", car.getString("c_cph"),
                            "n_ddsj", F14.format(actual(t, last)), "c_jhfbsj", F14.format(planned(t, 0)),
                            "c_sjfbsj", F14.format(actual(t, 0)), "c_jhsbsj", F14.format(planned(t, last)),
                            "c_sjsbsj", F14.format(actual(t, last)), "n_bzlc", r.getInt("lc"), "n_sjlc", t.getInt("sjlc"),
                            "n_wdsj", late(t, last)));
                }
                // The list method returns the rows; getYesterdayLateTaskCount returns only their
                // number.
                return ok(m.equals("getLateTask") ? rows : (Object) rows.length());
            }
            case "getTodayCarMileages": {
                List<JSONObject> list = new ArrayList<>(carsIn(mine));
                // Cars with no or zero mileage are dropped, and the rest are sorted from the
                // longest day's mileage down.
                list.removeIf(c -> c.optInt("lc") <= 0);
                list.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("lc")).reversed());
                for (JSONObject c : list)
                    rows.put(obj("n_cldh", c.getString("n_cldh"), "c_cph", c.getString("c_cph"),
                            "c_ylmc", str(route(carTask(c)), "c_ylmc"), "c_jgmc", organName(c), "n_jrzlc", c.getInt("lc")));
                return ok(rows);
            }
            case "getCarCallByRoadId": {
                if (!routes.containsKey(arg(p, "n_yldh"))) return fail("邮路不存在");
                JSONObject car = car(routeTask(arg(p, "n_yldh")));
                // A route with no running task gives an empty list, not a failure.
                if (car != null) rows.put(obj("n_cldh", car.getString("n_cldh"), "c_cph", car.getString("c_cph")));
                return ok(rows);
            }
            case "getPostRoadPts":
                if (!routes.containsKey(arg(p, "n_yldh"))) return fail("邮路不存在");
                return ok(routes.get(arg(p, "n_yldh")).getJSONArray("pts"));
            case "getCarTaskEvents": {
                JSONObject t = tasks.get(arg(p, "n_rwdh"));
                if (t == null) return fail("任务不存在");
                // The task's departure, arrivals and alarms up to now, in time order.
                for (Event e : events(t, now))
                    rows.put(obj("o_sjlx", e.name, "c_jlsj", SEC.format(e.time), "c_xcms", e.text, "c_dlwzms", e.place,
                            "c_jd", lon(e.pos), "c_wd", lat(e.pos)));
                return ok(rows);
            }
            case "getPostRoadForecase":
                return ok(obj("ut", SEC.format(now), "fl", forecast(p, mine, now)));
            case "getToDayAlarms":
                for (JSONObject a : todayAlarms(mine, now)) {
                    JSONObject t = tasks.get(a.getString("rw")), car = car(t), r = route(t);
                    int last = stationCount(t) - 1;
                    // An n_lx of "" or "0" takes every type, and n_gx filters route class the same
                    // way.
                    if ((all(arg(p, "n_lx")) || a.getString("lx").equals(arg(p, "n_lx"))) && classMatch(r, arg(p, "n_gx")))
                        rows.put(obj("n_jgdh", car.getString("n_jgdh"), "n_yldh", r.getString("n_yldh"),
                                "n_cldh", car.getString("n_cldh"), "c_ylmc", r.getString("c_ylmc"), "c_cph", car.getString("c_cph"),
                                "c_jgmc", organName(car), "c_jhfbsj", F14.format(planned(t, 0)), "c_sjfbsj", f14(actual(t, 0)),
                                "c_jhsbsj", F14.format(planned(t, last)), "c_sjsbsj", f14(actual(t, last)),
                                "c_yjzdsj", F14.format(expected(t, last)), "d_bjsj", F14.format(alarmTime(a)),
                                "n_rwzt", status(t, last), "c_loc", alarmPlace(a), "c_jd", lon(alarmPos(a)),
                                "c_wd", lat(alarmPos(a)), "c_bjms", alarmText(a, now)));
                }
                return ok(rows);
            default:
                break;
        }
        // the methods about one car
        JSONObject c = cars.get(arg(p, "n_cldh"));
        // With no n_cldh, getCarTask answers an empty task instead of the unknown-car failure that
        // every other car method gives.
        if (m.equals("getCarTask") && arg(p, "n_cldh").isEmpty()) return ok(taskDetail(null));
        if (c == null) return fail("车辆不存在");
        // t and r are null when the car has no running task.
        JSONObject t = carTask(c), r = route(t);
        switch (m) {
            case "getCarInfo":
                return ok(obj("c_cph", c.getString("c_cph"), "c_jgmc", organName(c), "c_xmzt", c.getString("xm"),
                        "c_yqzt", engine(c), "c_sd", c.getInt("sd") + "km/h", "c_fx", DIRS[(int) Math.round(c.getInt("fx") / 45.0) % 8],
                        "c_sxzt", c.getString("sx"), "d_wzsj", F14.format(lastPos(c)), "c_jd", lon(pos(c)), "c_wd", lat(pos(c))));
            case "getCarGoods": {
                JSONArray g = c.getJSONArray("goods");
                for (int i = 0; i < g.length(); i++) { // weights go out in tenths of a kilogram: the screens divide by 10
                    JSONArray one = g.getJSONArray(i);
                    rows.put(obj("c_yjzlbh", one.getString(0), "c_yjzlmc", mailClasses.getString(one.getString(0)),
                            "n_zbzl", one.getInt(1) * 10, "n_zbsl", one.getInt(2)));
                }
                // zzl is in tenths of a kilogram, like each row's weight, and zsl is the plain bag
                // count.
                return ok(obj("zzl", goods(c, 1) * 10, "zsl", goods(c, 2), "gl", rows));
            }
            case "getCarTask":
                return ok(taskDetail(t));
            case "getCarLastLoc":
                return ok(obj("c_jd", lon(pos(c)), "c_wd", lat(pos(c)), "d_zhwzsj", F14.format(lastPos(c)), "n_fx", c.getString("fx")));
            case "getCarCall": {
                // exec is "1" only while the car has a running task, and only then are the route
                // and forecast fields added.
                JSONObject o = obj("exec", t == null ? "0" : "1", "n_cldh", c.getString("n_cldh"), "c_cph", c.getString("c_cph"),
                        "n_jgdh", c.getString("n_jgdh"), "c_jgmc", organName(c), "c_jd", lon(pos(c)), "c_wd", lat(pos(c)),
                        "d_zhwzsj", F14.format(lastPos(c)), "n_fx", c.getString("fx"));
                if (t != null) {
                    // The station forecast is the last one belonging to n_jgdh's organ tree.
                    // Without n_jgdh, or when no station belongs to it, the final station is used.
                    int k = arg(p, "n_jgdh").isEmpty() ? -1 : target(t, scope(arg(p, "n_jgdh")));
                    if (k < 0) k = stationCount(t) - 1;
                    // A running task has reached at least its departure, so reached - 1 is a valid
                    // station index.
                    String passed = station(t, reached(t) - 1);
                    o.put("n_yldh", r.getString("n_yldh")).put("c_ylmc", r.getString("c_ylmc")).put("n_tgzd", passed)
                            .put("c_tgzd", stationName(passed)).put("c_yjrq", MIN.format(expected(t, k)))
                            .put("c_yjsj", F14.format(expected(t, k))).put("n_yljb", r.getString("n_gx")).put("n_ddqk", status(t, k));
                }
                return ok(o);
            }
            case "getCarHistoryPositions": {
                LocalDateTime from, to;
                // start and end are fourteen-digit times, and both ends of the range are included.
                try {
                    from = LocalDateTime.parse(arg(p, "start"), F14);
                    to = LocalDateTime.parse(arg(p, "end"), F14);
                } catch (RuntimeException e) {
                    return fail("时间格式错误");
                }
                List<Object[]> track = new ArrayList<>(); // [time, "lon|lat"] along each of the car's tasks
                for (JSONObject one : tasks.values()) {
                    // Skips other cars' tasks and tasks that have not departed.
                    if (!one.getString("n_cldh").equals(c.getString("n_cldh")) || reached(one) == 0) continue;
                    int n = pi(one);
                    // A finished task runs from departure to final arrival. A running one runs
                    // from departure to the car's last position time, over route points 0 to pi.
                    LocalDateTime t0 = actual(one, 0), t1 = done(one) ? actual(one, stationCount(one) - 1) : lastPos(c);
                    for (int i = 0; i <= n; i++) {
                        // Spreads the points evenly in time. For example, departure 10:00, end
                        // 11:00 and n = 4 put the points at 10:00, 10:15, 10:30, 10:45 and 11:00.
                        // With n = 0 the single point gets the departure time, which avoids
                        // dividing by zero.
                        LocalDateTime at = t0.plusSeconds(n == 0 ? 0 : Duration.between(t0, t1).getSeconds() * i / n);
                        if (!at.isBefore(from) && !at.isAfter(to)) track.add(new Object[] {at, pts(one).getString(i)});
                    }
                }
                // Points of several tasks are merged into one time order, and then only the
                // "lon|lat" strings are sent.
                track.sort(Comparator.comparing(x -> (LocalDateTime) x[0]));
                for (Object[] x : track) rows.put(x[1]);
                return ok(rows);
            }
            default:
                // A method in METHODS with no case here gives null, which handle answers with 404.
                return null;
        }
    }

    private JSONObject doLogin(String jgdm, String yhdm, String yhmm) throws JSONException {
        // All three fields must be non-empty after trimming. The organ is looked up by code, and
        // the user must belong to that organ.
        if (jgdm.isEmpty() || yhdm.isEmpty() || yhmm.isEmpty()) return fail("请输入机构、用户和密码");
        JSONObject organ = null, user = null;
        for (JSONObject o : organs.values()) if (o.getString("c_jgdm").equals(jgdm)) organ = o;
        if (organ == null) return fail("机构代码不存在");
        for (JSONObject u : users)
            if (u.getString("c_yhdm").equals(yhdm) && u.getString("n_jgdh").equals(organ.getString("n_jgdh"))) user = u;
        if (user == null) return fail("用户不存在");
        if (!user.getString("c_yhmm").equals(yhmm)) return fail("密码错误");
        // A new 32-hex-digit token for each login, so one user may hold several sessions at once.
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user));
        return ok(obj("n_yhdh", user.getString("n_yhdh"), "c_yhdm", yhdm, "c_yhmc", user.getString("c_yhmc"),
                "n_jgdh", organ.getString("n_jgdh"), "n_jglx", organ.getString("n_jglx"), "c_jgdm", jgdm,
                "c_jgmc", organ.getString("c_jgmc"), "token", token));
    }

    /** A car's running task with its stations; n_rwdh "" (and no stations) when there is none. */
    private JSONObject taskDetail(JSONObject t) throws JSONException {
        JSONArray tl = new JSONArray();
        // The same keys as a real task, all blank and with no stations, so the client can read it
        // the same way.
        if (t == null) return obj("n_rwdh", "", "c_jsymc", "", "c_lxdh", "", "c_qc", "", "n_qc", "", "d_jhddsj", "", "d_sjddsj", "", "tl", tl);
        int last = stationCount(t) - 1;
        for (int k = 0; k <= last; k++) {
            // Reached stations show their actual time and a blank forecast. Stations not yet
            // reached show the expected time and a blank actual time.
            boolean passed = k < reached(t);
            tl.put(obj("n_zddh", station(t, k), "n_zx", k + 1, "c_zdmc", stationName(station(t, k)), "c_yjsj", HM.format(planned(t, k)),
                    "c_ybsj", passed ? "" : F14.format(expected(t, k)), "n_ddqk", status(t, k),
                    "c_sjddsj", passed ? HM.format(actual(t, k)) : ""));
        }
        // The route's length fills both c_qc and n_qc.
        int lc = route(t).getInt("lc");
        return obj("n_rwdh", t.getString("n_rwdh"), "c_jsymc", t.getString("c_jsymc"), "c_lxdh", t.getString("c_lxdh"),
                "c_qc", lc, "n_qc", lc, "d_jhddsj", MIN.format(planned(t, last)),
                "d_sjddsj", actual(t, last) == null ? "" : MIN.format(actual(t, last)), "tl", tl);
    }

    /** Tasks bound for the organ (n_jgdh, or the session's), running or arriving there today, under each given condition. */
    private JSONArray forecast(Map<String, String> p, Set<String> mine, LocalDateTime now) throws JSONException {
        // n_jgdh, when given, replaces the session's scope; tasks with no station in the scope or
        // not yet departed are skipped.
        Set<String> scope = arg(p, "n_jgdh").isEmpty() ? mine : scope(arg(p, "n_jgdh"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tasks.values()) {
            int k = target(t, scope);
            if (k < 0 || reached(t) == 0) continue;
            JSONObject car = car(t), r = route(t);
            // Whether the expected arrival at the target falls on today's date, which n_dzsj "1"
            // requires.
            boolean today = expected(t, k).toLocalDate().equals(now.toLocalDate());
            String ylmc = arg(p, "c_ylmc"), cph = arg(p, "c_cph");
            if ((running(t) || today) && (arg(p, "n_ddqk").isEmpty() || arg(p, "n_ddqk").equals(status(t, k)))
                    && classMatch(r, arg(p, "n_gx")) && (!"1".equals(arg(p, "n_dzsj")) || today)
                    && (ylmc.isEmpty() || r.getString("c_ylmc").contains(ylmc))
                    && (cph.isEmpty() || car.getString("c_cph").contains(cph))) {
                // The last station reached, up to and including the target. For example, reached 3
                // with k = 1 gives station 1, and reached 2 with k = 4 also gives station 1.
                String passed = station(t, Math.min(reached(t), k + 1) - 1);
                // The route's length is shared out by route points. With lc 120, the target at
                // point 40, the car at point 10 and 60 segments, it gives 120 * 30 / 60 = 60. A
                // car already past the target gives 0.
                int pts = pts(t).length() - 1, left = Math.max(0, r.getInt("lc") * (stationIndex(t, k) - pi(t)) / pts);
                boolean lost = Duration.between(lastPos(car), now).toMinutes() > config.getInt("lostMinutes");
                list.add(obj("n_yldh", r.getString("n_yldh"), "c_ylmc", r.getString("c_ylmc"), "n_cldh", car.getString("n_cldh"),
                        "c_cph", car.getString("c_cph"), "n_tgzd", passed, "c_tgzd", stationName(passed),
                        "n_jlbj", k < reached(t) ? 0 : left, "c_yjrq", MIN.format(expected(t, k)), "n_yljb", r.getString("n_gx"),
                        "n_ddqk", status(t, k), "c_jhkssj", F14.format(planned(t, 0)), "c_sjkssj", f14(actual(t, 0)),
                        "c_jhddsj", F14.format(planned(t, k)), "c_sjddsj", f14(actual(t, k)), "c_yjsj", F14.format(expected(t, k)),
                        "c_sbzt", lost && running(t) ? "失步" : "正常", "n_yjzl", goods(car, 1), "n_yjds", goods(car, 2)));
            }
        }
        // Fixed-width fourteen-digit times sort as strings in time order, and a blank sorts first.
        list.sort(Comparator.comparing(o -> o.optString("c_yjsj")));
        return new JSONArray(list);
    }

    // ---- the data's helpers ----

    private static String arg(Map<String, String> p, String name) {
        // A missing parameter reads as "" and values are trimmed, so callers test isEmpty rather
        // than null.
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    /**
     * A null object or missing key gives "".
     */
    private static String str(JSONObject o, String key) { return o == null ? "" : o.optString(key); }

    private static String f14(LocalDateTime t) { return t == null ? "" : F14.format(t); }

    /**
     * "" and "0" both mean no filter.
     */
    private static boolean all(String v) { return v.isEmpty() || v.equals("0"); }

    private static boolean classMatch(JSONObject route, String gx) throws JSONException {
        return all(gx) || route.getString("n_gx").equals(gx);
    }

    /** rule "0": the keyword starts one of the texts; otherwise it appears anywhere in one. */
    private static boolean match(Map<String, String> p, String... texts) {
        // Case-insensitive, and an empty keyword matches every text, since every string starts
        // with and contains "".
        String kw = arg(p, "keyword").toLowerCase();
        for (String t : texts)
            if ("0".equals(arg(p, "rule")) ? t.toLowerCase().startsWith(kw) : t.toLowerCase().contains(kw)) return true;
        return false;
    }

    /**
     * Created empty on first use and kept in the order the routes were followed.
     */
    private Set<String> followed(Session s) throws JSONException {
        return follows.computeIfAbsent(s.user.getString("n_yhdh"), k -> new LinkedHashSet<>());
    }

    /** The organ and those under it. */
    private Set<String> scope(String jgdh) {
        // An unknown organ gives an empty scope, so nothing is in it. Otherwise the loop adds
        // every organ whose sj is already in the set and repeats until a pass adds none. With A, B
        // under A and C under B, this takes in all three whatever their order.
        Set<String> s = new LinkedHashSet<>();
        if (!organs.containsKey(jgdh)) return s;
        s.add(jgdh);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JSONObject o : organs.values()) if (s.contains(o.optString("sj")) && s.add(o.optString("n_jgdh"))) grew = true;
        }
        return s;
    }

    private List<JSONObject> carsIn(Set<String> scope) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : cars.values()) if (scope.contains(c.optString("n_jgdh"))) l.add(c);
        return l;
    }

    private String organName(JSONObject withOrgan) throws JSONException {
        return organs.get(withOrgan.getString("n_jgdh")).getString("c_jgmc");
    }

    /**
     * fdj 1 reads as 点火 and anything else as 熄火.
     */
    private static String engine(JSONObject car) throws JSONException { return car.getInt("fdj") == 1 ? "点火" : "熄火"; }

    /** which 1: kilograms, 2: bags, added up over the car's goods. */
    private static int goods(JSONObject car, int which) throws JSONException {
        // Each goods entry is [class, kilograms, bags], and which picks the column to sum.
        int n = 0;
        JSONArray g = car.getJSONArray("goods");
        for (int i = 0; i < g.length(); i++) n += g.getJSONArray(i).getInt(which);
        return n;
    }

    /** A time of the data: minutes from the start, or "<days>dHH:mm". */
    private LocalDateTime time(Object v) {
        // A number is minutes from base. A string such as "-1d23:30" is the day before base at
        // 23:30, and "0d08:00" is base's date at 08:00.
        if (v instanceof Number) return base.plusMinutes(((Number) v).longValue());
        String s = String.valueOf(v);
        int d = s.indexOf('d');
        return base.toLocalDate().plusDays(Integer.parseInt(s.substring(0, d))).atTime(LocalTime.parse(s.substring(d + 1)));
    }

    /** An alarm's time: minutes from the start, pulled into today (keeping their order) when the start is before 06:00. */
    private LocalDateTime alarmTime(JSONObject a) throws JSONException {
        // since is the seconds from midnight to base. When base is before 06:00, a negative offset
        // is scaled by since / 6 h so the alarm stays today. For example, with base 03:00 and t =
        // -120, -7200 * 10799 / 21600 = -3599 s, which gives 02:00:01. When since is 0, the alarm
        // lands at base itself.
        long t = a.getInt("t"), since = Duration.between(base.toLocalDate().atStartOfDay(), base).getSeconds();
        if (t >= 0 || since > 6 * 3600) return base.plusMinutes(t);
        return base.plusSeconds(t * 60 * Math.max(0, since - 1) / (6 * 3600));
    }

    /**
     * A car's last position time comes from its wz field, in time()'s format.
     */
    private LocalDateTime lastPos(JSONObject car) throws JSONException { return time(car.get("wz")); }

    private JSONObject route(JSONObject task) { return task == null ? null : routes.get(task.optString("n_yldh")); }

    private JSONObject car(JSONObject task) { return task == null ? null : cars.get(task.optString("n_cldh")); }

    private JSONArray pts(JSONObject task) throws JSONException { return route(task).getJSONArray("pts"); }

    /**
     * Each zd entry is [station id, route point index].
     */
    private int stationCount(JSONObject task) throws JSONException { return route(task).getJSONArray("zd").length(); }

    private String station(JSONObject task, int k) throws JSONException {
        return route(task).getJSONArray("zd").getJSONArray(k).getString(0);
    }

    private int stationIndex(JSONObject task, int k) throws JSONException {
        return route(task).getJSONArray("zd").getJSONArray(k).getInt(1);
    }

    private String stationName(String id) throws JSONException { return stations.getJSONArray(id).getString(0); }

    /** Stations reached so far (the first is the departure). */
    private int reached(JSONObject task) throws JSONException { return task.getJSONArray("sj").length(); }

    /**
     * Done once sj holds an actual time for every station, and running between departure and that
     * point.
     */
    private boolean done(JSONObject task) throws JSONException { return reached(task) >= stationCount(task); }

    private boolean running(JSONObject task) throws JSONException { return reached(task) > 0 && !done(task); }

    /**
     * A finished task is placed at the route's last point; otherwise the stored pi is used.
     */
    private int pi(JSONObject task) throws JSONException { return done(task) ? pts(task).length() - 1 : task.getInt("pi"); }

    private JSONObject carTask(JSONObject car) throws JSONException {
        // Returns the first running task of the car in data order, or null.
        if (car != null)
            for (JSONObject t : tasks.values()) if (t.getString("n_cldh").equals(car.getString("n_cldh")) && running(t)) return t;
        return null;
    }

    private JSONObject routeTask(String yldh) throws JSONException {
        for (JSONObject t : tasks.values()) if (t.getString("n_yldh").equals(yldh) && running(t)) return t;
        return null;
    }

    private LocalDateTime planned(JSONObject task, int k) throws JSONException { return time(task.getJSONArray("jh").get(k)); }

    /**
     * Null for a station not yet reached.
     */
    private LocalDateTime actual(JSONObject task, int k) throws JSONException {
        return k < reached(task) ? time(task.getJSONArray("sj").get(k)) : null;
    }

    private LocalDateTime expected(JSONObject task, int k) throws JSONException {
        LocalDateTime a = actual(task, k);
        // Unreached stations are expected at the plan plus the task's wd minutes, or plus 0
        // without one. For example, a 10:00 plan with wd 25 is expected at 10:25.
        return a != null ? a : planned(task, k).plusMinutes(task.optInt("wd"));
    }

    private long late(JSONObject task, int k) throws JSONException {
        // Negative when early.
        return Duration.between(planned(task, k), expected(task, k)).toMinutes();
    }

    /** Arrival at station k: "0" late, "1" early, "2" on time. */
    private String status(JSONObject task, int k) throws JSONException {
        // For example, with a tolerance of 5, 8 minutes late gives "0", 8 early gives "1", and 3
        // late gives "2".
        long d = late(task, k), tol = config.getInt("toleranceMinutes");
        return d > tol ? "0" : d < -tol ? "1" : "2";
    }

    /** The last station (after the first) of the task that belongs to the scope, or -1. */
    private int target(JSONObject task, Set<String> scope) throws JSONException {
        // Each stations entry holds [name, organ id]. Station 0, the departure, never counts as a
        // target.
        for (int k = stationCount(task) - 1; k >= 1; k--) if (scope.contains(stations.getJSONArray(station(task, k)).getString(1))) return k;
        return -1;
    }

    /** The car's position, "lon|lat": on its task's route, or where it stands. */
    private String pos(JSONObject car) throws JSONException {
        JSONObject t = carTask(car);
        // A car with no running task falls back to its stored loc.
        return t != null ? pts(t).getString(pi(t)) : car.getString("loc");
    }

    private static String lon(String pos) { return pos.split("\\|")[0]; }

    private static String lat(String pos) { return pos.split("\\|")[1]; }

    /** Where point i of the task's route lies: at a station, or between two. */
    private String place(JSONObject task, int i) throws JSONException {
        // k ends on the last station at or before point i. For example, with stations at points 0,
        // 20 and 50, point 30 gives k = 1, which is between stations 1 and 2, and point 20 gives
        // station 1's own name.
        int k = 0;
        while (k + 1 < stationCount(task) && stationIndex(task, k + 1) <= i) k++;
        String here = stationName(station(task, k));
        return stationIndex(task, k) == i || k + 1 >= stationCount(task) ? here : here + "至" + stationName(station(task, k + 1)) + "途中";
    }

    private String carPlace(JSONObject car) throws JSONException {
        JSONObject t = carTask(car);
        // A car with no running task falls back to its stored szwz.
        return t != null ? place(t, pi(t)) : car.optString("szwz");
    }

    private List<JSONObject> todayAlarms(Set<String> scope, LocalDateTime now) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        // Counts only alarms already due and dated today whose task's car belongs to the scope.
        for (JSONObject a : alarms)
            if (!alarmTime(a).isAfter(now) && alarmTime(a).toLocalDate().equals(now.toLocalDate())
                    && scope.contains(car(tasks.get(a.getString("rw"))).getString("n_jgdh"))) l.add(a);
        return l;
    }

    private String alarmPos(JSONObject a) throws JSONException {
        JSONObject t = tasks.get(a.getString("rw"));
        // An explicit loc wins. Type 5 uses the car's current position, and the other types use
        // route point pi.
        return a.has("loc") ? a.getString("loc") : a.getInt("lx") == 5 ? pos(car(t)) : pts(t).getString(a.getInt("pi"));
    }

    private String alarmPlace(JSONObject a) throws JSONException {
        return a.has("dd") ? a.getString("dd") : place(tasks.get(a.getString("rw")), a.getInt("pi"));
    }

    private String alarmText(JSONObject a, LocalDateTime now) throws JSONException {
        JSONObject t = tasks.get(a.getString("rw"));
        int last = stationCount(t) - 1;
        switch (a.getInt("lx")) {
            // Type 1 reads as actual lateness once the task is done and as forecast lateness
            // before that. Type 5 and any unknown type give minutes since the last position.
            case 1: return (done(t) ? "终点实际晚到" : "预计终点晚到") + late(t, last) + "分钟";
            case 2: return "发车晚点" + late(t, 0) + "分钟";
            case 3: return "在" + a.getString("dd") + "发生超速,当前速度为" + a.getInt("sd") + ",限速" + a.getInt("xs");
            case 4: return "在" + alarmPlace(a) + "偏离邮路";
            default: return "失去信号已" + Duration.between(lastPos(car(t)), now).toMinutes() + "分钟";
        }
    }

    /** The task's events up to now: its departure and arrivals (types 6 and 7), and its alarms (their types 1 to 5). */
    private List<Event> events(JSONObject t, LocalDateTime now) throws JSONException {
        List<Event> l = new ArrayList<>();
        long tol = config.getInt("toleranceMinutes");
        // One event for each station reached: departure as type 6 and each arrival as type 7. Each
        // is marked late, early or on time with the same tolerance as status.
        for (int k = 0; k < reached(t); k++) {
            String name = stationName(station(t, k)), how = late(t, k) > tol ? "，晚点" + late(t, k) + "分钟"
                    : late(t, k) < -tol ? "，提前" + -late(t, k) + "分钟" : "，准点";
            // Ids are task-k for stations and A plus the id for alarms, so the two kinds never
            // collide in a session's sentEvents.
            l.add(new Event(t.getString("n_rwdh") + "-" + k, actual(t, k), k == 0 ? "6" : "7", k == 0 ? "发车" : "到站",
                    (k == 0 ? "从" + name + "发车" : "到达" + name) + how, name, pts(t).getString(stationIndex(t, k)), t));
        }
        for (JSONObject a : alarms)
            if (a.getString("rw").equals(t.getString("n_rwdh")))
                l.add(new Event("A" + a.getString("id"), alarmTime(a), a.getString("lx"),
                        alarmTypes.getJSONArray(a.getString("lx")).getString(0), alarmText(a, now), alarmPlace(a), alarmPos(a), t));
        // Anything timed after now is dropped, so the list holds only what has already happened.
        l.removeIf(e -> e.time.isAfter(now));
        l.sort(Comparator.comparing(Event::time));
        return l;
    }
}
