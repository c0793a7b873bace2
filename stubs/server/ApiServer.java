// Stand-in for the app's REST API server (ZytClient and the image upload), the QQ online-check web
// service and the update download: written from this app's calls; state in memory, seeded from data.json.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {
    static final String BASE = "http://api.service.example:8181";
    static final String TEST_PHONE = "13900000000", TEST_CODE = "111111";
    static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    static final SecureRandom RND = new SecureRandom();
    static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList(
            "/customer/sendVerifyCode.json", "/customer/vclogin.json", "/software/checkVersion.json", "/showPic/list.json",
            "/service/getIdleAssistant.json", "/doctor/listHotDoctor.json", "/doctor/queryDoctor.json",
            "/doctor/queryInquiryDoctor.json", "/doctor/getDoctor.json", "/appointment/listSchedule.json",
            "/disease/listDepartment.json", "/disease/listDisease.json", "/forum/queryZone.json", "/forum/queryMessage.json",
            "/forum/listHotMessage.json", "/forum/getMessage.json", "/forum/queryComment.json"));

    static JSONObject db;
    static final Map<String, Integer> tokens = new HashMap<String, Integer>();
    static final Map<String, String> codes = new HashMap<String, String>();
    static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    static final Map<String, String> fileTypes = new HashMap<String, String>();

    static class Part {
        String fileName, type;
        byte[] bytes;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // All server state comes from the JSON file named by the first argument and lives only in
        // memory: sign-ups, appointments, posts, uploads and tokens are never written back, so
        // they are lost when the process stops.
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (String k : db.keySet()) {
            if (db.get(k) instanceof JSONArray) {
                for (JSONObject e : list(k)) {
                    if (e.has("hoursAgo")) e.put("time", now - (long) (e.getDouble("hoursAgo") * HOUR));
                }
            }
        }
        for (JSONObject s : list("schedules")) {
            String[] hm = s.getString("time").split(":");
            long from = midnight + s.getInt("day") * DAY + Integer.parseInt(hm[0]) * HOUR + Integer.parseInt(hm[1]) * MINUTE;
            s.put("fromTime", from).put("toTime", from + s.getInt("minutes") * MINUTE);
        }
        for (JSONObject c : list("customers")) {
            if (!c.has("secret")) c.put("secret", hex(8));
        }
        InetAddress lo = InetAddress.getLoopbackAddress();
        // Both servers bind only to the loopback address, so only clients on the same machine can
        // reach the API (port 8181) and the QQ check (port 80).
        HttpServer api = HttpServer.create(new InetSocketAddress(lo, 8181), 0);
        api.createContext("/", ApiServer::serveApi);
        api.setExecutor(Executors.newCachedThreadPool());
        HttpServer qq = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        qq.createContext("/", ApiServer::serveQQ);
        api.start();
        qq.start();
        System.out.println("ApiServer ready");
    }

    // ---- HTTP ----

    static void serveApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/v1/")) {
                Map<String, String> p = new HashMap<String, String>();
                JSONObject body = new JSONObject();
                Part file = null;
                parseForm(ex.getRequestURI().getRawQuery(), p);
                byte[] raw = ex.getRequestBody().readAllBytes();
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(raw, StandardCharsets.UTF_8), p);
                } else if (ct.startsWith("multipart/form-data")) {
                    file = parseMultipart(raw, ct, p);
                } else if (raw.length > 0) {
                    body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                }
                JSONObject r;
                synchronized (db) {
                    r = api(path.substring(3), p, body, file);
                }
                send(ex, 200, "application/json; charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] out = null;
            String type = null;
            synchronized (db) {
                if (files.containsKey(path)) {
                    out = files.get(path);
                    type = fileTypes.get(path);
                } else if (path.startsWith("/img/")) {
                    // Every image under /img/ is a plain single-colour PNG made for that path, not
                    // a real picture. It is 480x180 when the path contains "banner" and 96x96
                    // otherwise.
                    out = png(path);
                    type = "image/png";
                } else if (path.startsWith("/media/")) {
                    // Every media path gets the same short text body under a video/mp4 type, so a
                    // player receives no playable video.
                    out = "stand-in video".getBytes(StandardCharsets.UTF_8);
                    type = "video/mp4";
                } else if (path.startsWith("/download/")) {
                    // An update download returns one line of text naming the path under the
                    // Android package type, not an installable package.
                    out = ("stand-in update package " + path).getBytes(StandardCharsets.UTF_8);
                    type = "application/vnd.android.package-archive";
                } else if (path.startsWith("/page/")) {
                    JSONObject b = find("banners", num(path.replaceAll("\\D", "")));
                    if (b != null) {
                        out = ("<html><head><meta charset=\"utf-8\"><title>" + b.getString("title") + "</title></head><body><h3>"
                                + b.getString("title") + "</h3><p>" + b.getString("content") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                        type = "text/html; charset=utf-8";
                    }
                }
            }
            if (out == null) send(ex, 404, "application/json; charset=UTF-8", fail(404).toString().getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", fail(500).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // The QQ online-check web service: answers like the real one, Y for a valid (online) number, E for an invalid one.
    static void serveQQ(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String qq = String.valueOf(p.get("qqCode"));
        // Y or E depends only on the number's form (5 to 11 digits), never on whether an account
        // exists or is online, so every well-formed number counts as online.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://WebXml.com.cn/\">"
                + (qq.matches("\\d{5,11}") ? "Y" : "E") + "</string>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static Part parseMultipart(byte[] raw, String ct, Map<String, String> p) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        Part file = null;
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "[; ]name=\"([^\"]*)\""), fileName = attr(head, "[; ]filename=\"([^\"]*)\"");
            if (fileName == null) {
                p.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                file = new Part();
                file.fileName = fileName;
                file.type = attr(head, "(?i)content-type:\\s*([^\\r\\n]+)");
                file.bytes = bytes;
            }
        }
        return file;
    }

    static String attr(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1).trim() : null;
    }

    static byte[] png(String path) throws IOException {
        if (!files.containsKey(path)) {
            boolean banner = path.contains("banner");
            BufferedImage img = new BufferedImage(banner ? 480 : 96, banner ? 180 : 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // The hue comes from the low byte of the path's hash, so the same path always gets the
            // same colour. The picture is drawn once and kept in files, and later requests are
            // served from that cache.
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(path, out.toByteArray());
            fileTypes.put(path, "image/png");
        }
        return files.get(path);
    }

    // ---- the API ----

    static JSONObject api(String path, Map<String, String> p, JSONObject b, Part file) {
        long now = System.currentTimeMillis();
        Integer uid = tokens.get(String.valueOf(p.get("token")));
        JSONObject me = uid == null ? null : find("customers", uid);
        if (path.startsWith("/region/listSub/")) {
            JSONArray r = db.getJSONObject("regions").optJSONArray(path.substring(16).replace(".json", ""));
            return ok(r == null ? new JSONArray() : r);
        }
        if (!PUBLIC.contains(path) && me == null) return fail(401);
        switch (path) {
            // -- account --
            case "/customer/sendVerifyCode.json": {
                String phone = String.valueOf(p.get("username"));
                if (!phone.matches("1\\d{10}")) return fail(400).put("errorMessage", "手机号码格式不正确");
                // The code goes out by SMS (this log) only; the app's test login types the test phone's fixed code.
                String code = TEST_PHONE.equals(phone) ? TEST_CODE : String.format("%06d", RND.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("verify code for " + phone + ": " + code);
                return ok(new JSONObject());
            }
            case "/customer/vclogin.json": {
                String phone = String.valueOf(p.get("mobile")), code = p.get("code");
                boolean good = code != null && code.equals(codes.get(phone));
                if (!good) return fail(403);
                codes.remove(phone);
                JSONObject c = null;
                for (JSONObject x : list("customers")) if (phone.equals(x.optString("name"))) c = x;
                if (c == null) {
                    c = new JSONObject().put("id", nextId("customers")).put("name", phone).put("nickName", "病友" + phone.substring(7))
                            .put("logo", BASE + "/img/avatar.png").put("gender", 0).put("secret", hex(8)).put("since", now);
                    db.getJSONArray("customers").put(c);
                }
                String token = hex(16);
                tokens.put(token, c.getInt("id"));
                return ok(new JSONObject().put("token", token).put("secret", c.getString("secret")).put("customer", pick(c, "id")));
            }
            case "/customer/getUserInfo.json":
                return ok(pick(me, "name", "nickName", "logo", "gender", "birthday", "province", "city"));
            case "/customer/update.json":
                for (String k : new String[]{"name", "nickName", "gender", "birthday", "logo", "province", "city"}) {
                    if (b.has(k)) me.put(k, b.get(k));
                }
                return ok(null);
            case "/feedback/create.json": {
                String content = b.optString("content", "");
                if (content.isEmpty()) return fail(400);
                System.out.println("feedback from " + me.getString("name") + ": " + content);
                return ok(null);
            }
            case "/software/checkVersion.json": {
                JSONObject v = db.getJSONObject("versions").optJSONObject(String.valueOf(p.get("type")));
                if (v == null) return ok(new JSONObject().put("update", "false"));
                boolean newer = compareVersions(v.getString("version"), String.valueOf(p.get("version"))) > 0;
                return ok(new JSONObject().put("update", newer ? "true" : "false").put("version", v.getString("version"))
                        .put("remark", v.getString("remark")).put("url", BASE + "/download/" + v.getString("file")));
            }
            case "/image/uploadThumb.json": {
                if (file == null || file.bytes.length == 0) return fail(400);
                String ext = file.fileName.contains(".") ? file.fileName.substring(file.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
                String type = file.type;
                String name = "/upload/" + (files.size() + 1) + "-" + hex(4) + ext;
                files.put(name, file.bytes);
                fileTypes.put(name, type);
                String url = BASE + name;
                return ok(new JSONObject().put("url", url).put("fullUrl", url).put("thumbUrl", url).put("thumbFullUrl", url).put("contentType", type));
            }
            case "/showPic/list.json": {
                JSONArray r = new JSONArray();
                for (JSONObject x : list("banners")) r.put(pick(x, "picLogo", "picUrl"));
                return ok(page(jsonList(r), 0, num(p.get("length"))));
            }
            case "/service/getIdleAssistant.json":
            case "/consult/lockAssistant.json":
                for (JSONObject a : list("assistants")) {
                    if (a.getBoolean("idle")) {
                        if (path.startsWith("/consult")) a.put("idle", false);
                        return ok(pick(a, "id"));
                    }
                }
                return ok(null);
            case "/consult/releaseAssistant.json": {
                find("assistants", num(p.get("assistantId"))).put("idle", true);
                return ok(null);
            }
            case "/im/getInfo.json": {
                JSONArray r = new JSONArray();
                for (String id : String.valueOf(p.get("ids")).split(",")) {
                    id = id.trim();
                    if (id.length() < 2) continue;
                    char kind = Character.toLowerCase(id.charAt(0));
                    JSONObject x = find(kind == 'd' ? "doctors" : kind == 'a' ? "assistants" : "customers", num(id.substring(1)));
                    if (x == null || "dau".indexOf(kind) < 0) continue;
                    r.put(new JSONObject().put("id", id).put("name", x.optString(kind == 'u' ? "nickName" : "name"))
                            .put("icon", x.optString("logo")).put("type", kind == 'd' ? "doctor" : kind == 'a' ? "assistant" : "customer"));
                }
                return r.length() == 0 ? fail(404) : ok(r);
            }
            case "/mc/querySystemMessage.json":
            case "/mc/queryAppointmentMessage.json": {
                boolean sys = path.contains("System");
                // Messages sent before the customer signed up are not new to them.
                long last = Math.max(num(p.get("last_date")), me.optLong("since"));
                List<JSONObject> l = new ArrayList<JSONObject>();
                int fresh = 0;
                for (JSONObject m : list(sys ? "systemMessages" : "appointmentMessages")) {
                    if (!sys && m.getInt("customerId") != me.getInt("id")) continue;
                    l.add(new JSONObject().put("subject", m.getString("subject")).put("content", m.getString("content")).put("creationTime", m.getLong("time")));
                    if (m.getLong("time") > last) fresh++;
                }
                sortDesc(l, "creationTime");
                return ok(new JSONObject().put(sys ? "system_notice" : "appointment", fresh)).put("rows", new JSONArray(l));
            }

            // -- doctors and diseases --
            case "/doctor/listHotDoctor.json": {
                JSONArray r = new JSONArray();
                for (JSONObject d : list("doctors")) if (d.optBoolean("hot")) r.put(doctor(d));
                return ok(r);
            }
            case "/doctor/queryDoctor.json":
            case "/doctor/queryInquiryDoctor.json": {
                boolean inquiry = path.contains("Inquiry");
                long disease = b.optLong("diseaseId");
                String key = b.optString("keyword", "");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject d : list("doctors")) {
                    JSONObject row = doctor(d);
                    if (inquiry ? d.getInt("inquiryFlag") != 1 : product(d, "video") == null) continue;
                    if (disease > 0 && !contains(d.getJSONArray("diseaseIds"), disease)) continue;
                    if (!key.isEmpty() && !(row.getString("name") + row.getString("hospital") + row.getString("title")
                            + row.getString("diseases") + row.getString("description")).contains(key)) continue;
                    l.add(row);
                }
                return ok(page(l, b.optInt("offset"), b.optInt("length")));
            }
            case "/doctor/getDoctor.json": {
                JSONObject d = find("doctors", num(p.get("doctorId")));
                if (d == null) return fail(404);
                JSONObject basic = doctor(d);
                for (String k : new String[]{"background", "achievement", "introVideo"}) basic.put(k, d.getString(k));
                basic.put("diseases", "," + basic.getString("diseases"));
                return ok(new JSONObject().put("basic", basic).put("products", d.getJSONArray("products")));
            }
            case "/appointment/listSchedule.json": {
                long doctorId = num(p.get("doctorId"));
                String type = p.get("serverName");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject s : list("schedules")) {
                    if (s.getInt("doctorId") != doctorId || s.getLong("fromTime") <= now) continue;
                    if (!s.getString("type").equals(type)) continue;
                    l.add(pick(s, "id", "fromTime", "toTime", "count", "quota"));
                }
                l.sort((x, y) -> Long.compare(x.getLong("fromTime"), y.getLong("fromTime")));
                return ok(new JSONArray(l));
            }
            case "/doctor/followDoctor.json":
            case "/doctor/cancelFollowDoctor.json": {
                setMember(me, "followDoctors", num(p.get("doctorId")), !path.contains("cancel"));
                return ok(null);
            }
            case "/inquiry/createHistory.json": {
                setMember(me, "inquiryDoctors", num(p.get("doctorId")), false);
                setMember(me, "inquiryDoctors", num(p.get("doctorId")), true);
                return ok(null);
            }
            case "/doctor/myFollowDoctor.json":
            case "/doctor/myInquiryDoctor.json":
            case "/doctor/myVideoDoctor.json": {
                JSONArray ids = new JSONArray();
                if (path.contains("Video")) {
                    for (JSONObject a : list("appointments")) {
                        JSONObject s = find("schedules", a.getInt("scheduleId"));
                        if (a.getInt("customerId") == me.getInt("id") && a.getString("state").equals("paid")
                                && s.getString("type").equals("video") && !contains(ids, s.getInt("doctorId"))) ids.put(s.getInt("doctorId"));
                    }
                } else {
                    ids = members(me, path.contains("Follow") ? "followDoctors" : "inquiryDoctors");
                }
                JSONArray r = new JSONArray();
                for (int i = 0; i < ids.length(); i++) r.put(doctor(find("doctors", ids.getLong(i))));
                return ok(r);
            }
            case "/disease/listDepartment.json": {
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject d : list("departments")) l.add(pick(d, "id", "name"));
                return ok(page(l, 0, num(p.get("length"))));
            }
            case "/disease/listDisease.json": {
                JSONObject d = find("departments", num(p.get("departmentId")));
                return ok(page(d == null ? new ArrayList<JSONObject>() : jsonList(d.getJSONArray("diseases")), 0, num(p.get("length"))));
            }

            // -- appointments --
            case "/appointment/list.json": {
                int status = num(p.get("status"));
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject a : list("appointments")) {
                    if (a.getInt("customerId") == me.getInt("id") && status(a, now) == status) l.add(appointment(a));
                }
                if (status == 1) l.sort((x, y) -> Long.compare(x.getLong("beginDate"), y.getLong("beginDate")));
                else sortDesc(l, "creationDate");
                return ok(page(l, num(p.get("offset")), num(p.get("pageSize"))));
            }
            case "/appointment/make.json": {
                JSONObject s = find("schedules", b.optLong("recordId"));
                if (s.getLong("fromTime") <= now) return fail(409);
                if (s.getInt("count") >= s.getInt("quota")) return fail(409);
                for (JSONObject a : list("appointments")) {
                    if (a.getInt("customerId") == me.getInt("id") && a.getInt("scheduleId") == s.getInt("id") && !a.getString("state").equals("cancelled")) {
                        return fail(409);
                    }
                }
                JSONObject a = new JSONObject().put("id", nextId("appointments")).put("customerId", me.getInt("id")).put("scheduleId", s.getInt("id"))
                        .put("state", "unpaid").put("remark", b.optString("remark", "")).put("time", now);
                db.getJSONArray("appointments").put(a);
                s.put("count", s.getInt("count") + 1);
                appointmentMessage(a, "预约已提交", "已提交，请在30分钟内支付。", now);
                return ok(appointment(a));
            }
            case "/appointment/paid.json":
            case "/appointment/cancel.json":
            case "/appointment/get.json":
            case "/appointment/createComment.json":
            case "/appointment/trace.json":
            case "/appointment/listTrace.json": {
                long id = p.containsKey("appointmentId") ? num(p.get("appointmentId")) : b.optLong("appointmentId");
                JSONObject a = find("appointments", id);
                if (a == null || a.getInt("customerId") != me.getInt("id")) return fail(404);
                int status = status(a, now);
                if (path.equals("/appointment/paid.json")) {
                    if (status != 0) return fail(409);
                    a.put("state", "paid");
                    appointmentMessage(a, "预约成功", "已支付成功，请按时进行问诊。", now);
                    JSONObject r = appointment(a);
                    return ok(r.put("beginTime", r.getLong("beginDate")).put("endTime", r.getLong("endDate")));
                }
                if (path.equals("/appointment/cancel.json")) {
                    if (status != 0 && status != 1) return fail(409);
                    JSONObject s = find("schedules", a.getInt("scheduleId"));
                    a.put("state", "cancelled");
                    s.put("count", s.getInt("count") - 1);
                    appointmentMessage(a, "预约已取消", "已取消。", now);
                    return ok(null);
                }
                if (path.equals("/appointment/createComment.json")) {
                    a.put("comment", pick(b, "attitudeScore", "timeScore", "symptomScore", "remark"));
                    return ok(null);
                }
                if (path.equals("/appointment/trace.json")) {
                    if (b.optString("remark", "").isEmpty()) return fail(400);
                    int mine = 0;
                    for (JSONObject t : list("traces")) if (t.getInt("appointmentId") == id && t.getString("creatorType").equals("user")) mine++;
                    if (mine >= 3) return fail(409);
                    db.getJSONArray("traces").put(new JSONObject().put("appointmentId", id).put("creatorType", "user").put("remark", b.getString("remark")).put("time", now));
                    return ok(null);
                }
                if (path.equals("/appointment/listTrace.json")) {
                    JSONObject d = find("doctors", find("schedules", a.getInt("scheduleId")).getInt("doctorId"));
                    List<JSONObject> l = new ArrayList<JSONObject>();
                    for (JSONObject t : list("traces")) {
                        if (t.getInt("appointmentId") != id) continue;
                        boolean user = t.getString("creatorType").equals("user");
                        l.add(pick(t, "creatorType", "remark").put("logo", (user ? me : d).optString("logo")));
                    }
                    return ok(new JSONArray(l));
                }
                return ok(appointment(a));
            }

            // -- forum --
            case "/forum/queryZone.json":
            case "/forum/listMyZone.json": {
                String key = b.optString("keyword", "");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject z : list("zones")) {
                    if (path.contains("My") && !contains(members(me, "zones"), z.getInt("id"))) continue;
                    if (!z.getString("name").contains(key)) continue;
                    int count = z.getInt("maxUserCount");
                    for (JSONObject c : list("customers")) if (contains(members(c, "zones"), z.getInt("id"))) count++;
                    l.add(pick(z, "id", "name").put("maxUserCount", count));
                }
                return ok(path.contains("My") ? new JSONArray(l) : page(l, b.optInt("offset"), b.optInt("length")));
            }
            case "/forum/joinZone.json":
            case "/forum/quitZone.json": {
                setMember(me, "zones", num(p.get("zoneId")), path.contains("join"));
                return ok(null);
            }
            case "/forum/queryMessage.json":
            case "/forum/listHotMessage.json":
            case "/forum/queryMyMessage.json": {
                long zone = b.optLong("zoneId");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject m : list("posts")) {
                    if (zone > 0 && m.getInt("zoneId") != zone) continue;
                    if (path.contains("My") && m.getInt("customerId") != me.getInt("id")) continue;
                    l.add(post(m));
                }
                sortDesc(l, "publishDate");
                if (path.contains("Hot")) {
                    l.sort((x, y) -> (y.getInt("likeCount") + y.getInt("commentCount")) - (x.getInt("likeCount") + x.getInt("commentCount")));
                    return ok(page(l, 0, num(p.get("length"))));
                }
                return ok(page(l, b.optInt("offset"), b.optInt("length")));
            }
            case "/forum/getMessage.json": {
                JSONObject m = find("posts", num(p.get("messageId")));
                return m == null ? fail(404) : ok(post(m));
            }
            case "/forum/createMessage.json": {
                if (b.optString("title", "").isEmpty() || b.optString("summary", "").isEmpty()) return fail(400);
                JSONArray items = b.optJSONArray("item");
                JSONObject m = new JSONObject().put("id", nextId("posts")).put("zoneId", b.getInt("zoneId")).put("customerId", me.getInt("id"))
                        .put("title", b.getString("title")).put("summary", b.getString("summary")).put("item", items == null ? new JSONArray() : items)
                        .put("likes", new JSONArray()).put("time", now);
                db.getJSONArray("posts").put(m);
                return ok(post(m));
            }
            case "/forum/followForumMessage.json":
            case "/forum/cancelForumMessage.json": {
                JSONObject m = find("posts", num(p.get("messageId")));
                setMember(m, "likes", me.getInt("id"), path.contains("follow"));
                return ok(null);
            }
            case "/forum/queryComment.json":
            case "/forum/queryMyComment.json": {
                long messageId = b.optLong("messageId");
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject c : list("comments")) {
                    JSONObject m = find("posts", c.getInt("messageId"));
                    if (path.contains("My") ? c.getInt("customerId") != me.getInt("id") : c.getInt("messageId") != messageId) continue;
                    JSONObject author = find("customers", path.contains("My") ? m.getInt("customerId") : c.getInt("customerId"));
                    l.add(pick(c, "messageId", "remark").put("commentDate", c.getLong("time")).put("customer", brief(author))
                            .put("likeFlag", contains(m.getJSONArray("likes"), c.getInt("customerId"))));
                }
                sortDesc(l, "commentDate");
                return ok(page(l, b.optInt("offset"), b.optInt("length")));
            }
            case "/forum/createComment.json": {
                if (b.optString("remark", "").isEmpty()) return fail(400);
                db.getJSONArray("comments").put(new JSONObject().put("messageId", b.getInt("messageId"))
                        .put("customerId", me.getInt("id")).put("remark", b.getString("remark")).put("time", now));
                return ok(null);
            }

            // -- records: medicines, symptoms and the medical history --
            case "/medicine/create.json":
            case "/symptom/create.json":
            case "/record/create.json": {
                JSONObject r = new JSONObject(b.toString()).put("id", nextId(kind(path))).put("customerId", me.getInt("id")).put("time", now);
                if (r.has("familyHistory")) r.put("familyHistory", r.optBoolean("familyHistory"));
                db.getJSONArray(kind(path)).put(r);
                return ok(null);
            }
            case "/record/update.json": {
                JSONObject r = find("records", b.optLong("id"));
                if (r == null || r.getInt("customerId") != me.getInt("id")) return fail(404);
                for (String k : b.keySet()) {
                    if (!Arrays.asList("id", "customerId", "time", "creationDate").contains(k)) r.put(k, b.get(k));
                }
                if (r.has("familyHistory")) r.put("familyHistory", r.optBoolean("familyHistory"));
                return ok(null);
            }
            case "/medicine/query.json":
            case "/symptom/query.json":
            case "/record/query.json": {
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject r : list(kind(path))) if (r.getInt("customerId") == me.getInt("id")) l.add(record(r));
                sortDesc(l, "creationDate");
                return new JSONObject().put("status", 200).put("rows", page(l, b.optInt("offset"), b.optInt("length")));
            }
            case "/medicine/remove.json":
            case "/symptom/remove.json":
            case "/record/remove.json": {
                List<String> ids = Arrays.asList(String.valueOf(p.get("ids")).replace(" ", "").split(","));
                JSONArray all = db.getJSONArray(kind(path));
                int removed = 0;
                for (int i = all.length() - 1; i >= 0; i--) {
                    JSONObject r = all.getJSONObject(i);
                    if (r.getInt("customerId") == me.getInt("id") && ids.contains(String.valueOf(r.getInt("id")))) {
                        all.remove(i);
                        removed++;
                    }
                }
                return removed == 0 ? fail(404) : ok(null);
            }
        }
        return fail(404);
    }

    // ---- rows as the app reads them ----

    static JSONObject brief(JSONObject c) {
        return pick(c, "nickName", "logo");
    }

    static JSONObject doctor(JSONObject d) {
        JSONObject r = pick(d, "id", "name", "gender", "title", "hospital", "logo", "description", "doctorStatus", "inquiryFlag", "weekIndex");
        List<String> names = new ArrayList<String>();
        for (JSONObject dep : list("departments")) {
            for (JSONObject x : jsonList(dep.getJSONArray("diseases"))) if (contains(d.getJSONArray("diseaseIds"), x.getInt("id"))) names.add(x.getString("name"));
        }
        int videos = d.getInt("videoCount");
        for (JSONObject a : list("appointments")) {
            JSONObject s = find("schedules", a.getInt("scheduleId"));
            if (a.getString("state").equals("paid") && s.getInt("doctorId") == d.getInt("id") && s.getString("type").equals("video")) videos++;
        }
        return r.put("diseases", String.join(",", names)).put("videoCount", videos).put("followCount", followCount(d));
    }

    static int followCount(JSONObject d) {
        int n = d.getInt("followCount");
        for (JSONObject c : list("customers")) if (contains(members(c, "followDoctors"), d.getInt("id"))) n++;
        return n;
    }

    static JSONObject product(JSONObject d, String type) {
        for (JSONObject x : jsonList(d.getJSONArray("products"))) if (x.getString("type").equals(type)) return x;
        return null;
    }

    static int status(JSONObject a, long now) {
        String state = a.getString("state");
        if (state.equals("cancelled")) return 9;
        if (state.equals("unpaid")) return 0;
        return find("schedules", a.getInt("scheduleId")).getLong("toTime") > now ? 1 : 2;
    }

    static JSONObject appointment(JSONObject a) {
        JSONObject s = find("schedules", a.getInt("scheduleId"));
        JSONObject d = find("doctors", s.getInt("doctorId"));
        return new JSONObject().put("id", a.getInt("id")).put("creationDate", a.getLong("time"))
                .put("beginDate", s.getLong("fromTime")).put("endDate", s.getLong("toTime")).put("scheduleRecordId", s.getInt("id"))
                .put("doctor", d.getString("name")).put("product", product(d, s.getString("type")))
                .put("remark", a.optString("remark", ""));
    }

    static JSONObject post(JSONObject m) {
        int comments = 0;
        for (JSONObject c : list("comments")) if (c.getInt("messageId") == m.getInt("id")) comments++;
        return pick(m, "id", "title", "summary", "item").put("publishDate", m.getLong("time")).put("creationDate", m.getLong("time"))
                .put("likeCount", m.getJSONArray("likes").length()).put("commentCount", comments)
                .put("customer", brief(find("customers", m.getInt("customerId"))));
    }

    static JSONObject record(JSONObject r) {
        JSONObject o = new JSONObject(r.toString());
        o.remove("customerId");
        o.put("creationDate", o.remove("time"));
        JSONArray items = o.optJSONArray("mediaItems");
        if (items != null) for (JSONObject it : jsonList(items)) it.put("fullUrl", it.optString("url"));
        return o;
    }

    static void appointmentMessage(JSONObject a, String subject, String text, long now) {
        JSONObject s = find("schedules", a.getInt("scheduleId"));
        JSONObject d = find("doctors", s.getInt("doctorId"));
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s.getLong("fromTime")));
        db.getJSONArray("appointmentMessages").put(new JSONObject().put("customerId", a.getInt("customerId")).put("subject", subject)
                .put("content", "您预约的" + d.getString("name") + "医生" + product(d, s.getString("type")).getString("name") + "（" + when + "）" + text).put("time", now));
    }

    // ---- helpers ----

    static JSONObject ok(Object data) {
        JSONObject r = new JSONObject().put("status", 200);
        return data == null ? r : r.put("data", data);
    }

    static JSONObject fail(int status) {
        return new JSONObject().put("status", status);
    }

    static List<JSONObject> list(String key) {
        return jsonList(db.getJSONArray(key));
    }

    static List<JSONObject> jsonList(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject find(String key, long id) {
        for (JSONObject x : list(key)) if (x.optLong("id") == id) return x;
        return null;
    }

    static int nextId(String key) {
        int max = 0;
        for (JSONObject x : list(key)) max = Math.max(max, x.optInt("id"));
        return max + 1;
    }

    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, src.has(k) ? src.get(k) : JSONObject.NULL);
        return r;
    }

    static JSONArray page(List<JSONObject> l, int offset, int length) {
        JSONArray r = new JSONArray();
        for (int i = Math.max(0, offset); i < l.size() && (length <= 0 || i < offset + length); i++) r.put(l.get(i));
        return r;
    }

    static void sortDesc(List<JSONObject> l, String key) {
        l.sort((x, y) -> Long.compare(y.getLong(key), x.getLong(key)));
    }

    static JSONArray members(JSONObject o, String key) {
        if (!o.has(key)) o.put(key, new JSONArray());
        return o.getJSONArray(key);
    }

    static boolean contains(JSONArray a, long id) {
        for (int i = 0; i < a.length(); i++) if (a.optLong(i) == id) return true;
        return false;
    }

    static void setMember(JSONObject o, String key, long id, boolean on) {
        JSONArray a = members(o, key);
        for (int i = a.length() - 1; i >= 0; i--) if (a.optLong(i) == id) a.remove(i);
        if (on) a.put(id);
    }

    static String kind(String path) {
        return path.startsWith("/medicine") ? "medicines" : path.startsWith("/symptom") ? "symptoms" : "records";
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
