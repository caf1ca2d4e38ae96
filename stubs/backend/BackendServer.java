// A replacement for the app's backend (the endpoints named in Reception), for runs and tests on this
// machine: a small HTTP server on 127.0.0.1 with its state in memory, seeded from /backend/seed.json.
// It also stands in for the SMS gateway: codes and SOS texts are printed on the console.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each request on the JDK HttpServer. GET paths are served from uploaded files or seeded
 * pages; other methods go to api, chatOrBooks or upload when the last path segment is an endpoint
 * file. api accepts an action only when ENDPOINT maps it to that file and, outside OPEN, when
 * Token matches a user; handlers then change the in-memory users, groups, books and codes. Request
 * handling and the test accessors hold the instance lock, and every id comes from the one counter
 * seq. Replies are ordered Result, Msg and optional Data maps written by Gson.
 */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();
    /** action → the endpoint file (lower case) that serves it. */
    private static final Map<String, String> ENDPOINT = new HashMap<>();
    /** Actions that need no Token. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("GetCode", "Register", "Logins",
            "ForgetPass", "GetTokenByOpenId", "GetPhoneCodeByBind", "OpenIdRegister", "GetSouvenirBookAll",
            "DelSouvenirBook", "GetMusicList"));

    static {
        String[][] table = {
                {"login.ashx", "GetCode", "Register", "Logins", "ForgetPass", "SetPassWord", "GetTokenByOpenId",
                        "GetPhoneCodeByBind", "OpenIdRegister"},
                {"userinfo.ashx", "GetUserInfo", "EditUserInfo", "ChangePass"},
                {"sosmessage.ashx", "GetSosMessageType", "SendSosMessage"},
                {"pmguardian.ashx", "GetGuardian", "AddGurdian", "DelGuardian", "SetGuardian"},
                {"feedback.ashx", "AddFeedBack"},
                {"chat.ashx", "GetChatGroupList", "GetGroupMember", "GroupJoin", "GroupQuit", "UpdateGroup",
                        "GetChatMsg", "GetChatRecordList", "GetChatRecord"},
                {"upload.ashx", "ImageUpload"},
                {"information.ashx", "GetSouvenirList", "GetSouvenirBookAll", "DelSouvenirBook", "AddSouvenir",
                        "UpdateSouvenir", "GetMusicList"}};
        for (String[] row : table) {
            for (int i = 1; i < row.length; i++) {
                ENDPOINT.put(row[i], row[0]);
            }
        }
    }

    private static volatile BackendServer running;

    static class User {
        String uid, phone, pass, name, headImg, sms = "", token, rongToken;
        final List<Guardian> guardians = new ArrayList<>();
    }

    static class Guardian {
        String id, name, phone, state;
    }

    static class Group {
        String id, name, img, random, owner;
        final List<String> members = new ArrayList<>();
        final List<String[]> records = new ArrayList<>(); // {from uid, content, content type}
    }

    static class Book {
        String id, owner, title, img, music, musicName, date, address;
        List<String[]> cont = new ArrayList<>(); // {id, contents, category id}
    }

    private final HttpServer http;
    private int seq = 100;
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> openIds = new HashMap<>(); // "type:openId" → uid
    private final Map<String, String> codes = new HashMap<>();   // phone → last code
    private final List<String> sms = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private final List<Book> books = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>(); // served path → bytes
    private final JsonArray templates, music;
    private final JsonObject pages;

    private BackendServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        templates = seed.getAsJsonArray("SmsTemplates");
        music = seed.getAsJsonArray("Music");
        pages = seed.getAsJsonObject("Pages");
        for (JsonElement e : seed.getAsJsonArray("Users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(text(o, "Phone"), text(o, "PassWord"), text(o, "Name"), text(o, "HeadImg"));
            for (JsonElement id : o.getAsJsonArray("OpenIds")) {
                openIds.put(id.getAsString(), u.uid);
            }
            for (JsonElement g : o.getAsJsonArray("Guardians")) {
                JsonObject go = g.getAsJsonObject();
                addGuardian(u, text(go, "Name"), text(go, "Phone"), text(go, "State"));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("Groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = next();
            g.name = text(o, "GroupName");
            g.img = text(o, "Img");
            g.random = text(o, "Random");
            g.owner = byPhone(text(o, "Owner")).uid;
            g.members.add(g.owner);
            for (JsonElement m : o.getAsJsonArray("Members")) {
                g.members.add(byPhone(m.getAsString()).uid);
            }
            for (JsonElement r : o.getAsJsonArray("Records")) {
                JsonObject ro = r.getAsJsonObject();
                g.records.add(new String[]{byPhone(text(ro, "From")).uid, text(ro, "Content"), text(ro, "ContentType")});
            }
            groups.add(g);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    // ---- start / stop / test accessors ----

    /** Starts a server on the port, or returns the one this JVM already runs there. */
    public static synchronized BackendServer start(int port) {
        if (running != null && running.port() == port) {
            return running;
        }
        try {
            running = new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        running.http.start();
        System.out.println("[backend] listening on http://127.0.0.1:" + running.port());
        return running;
    }

    /** start() on the port of the system property backend.port, default 8091. */
    public static BackendServer startIfNeeded() {
        return start(Integer.getInteger("backend.port", 8091));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        synchronized (BackendServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /** The last verification code "sent" to the phone by the running server, or null. */
    public static String lastCode(String phone) {
        BackendServer s = running;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.codes.get(phone);
        }
    }

    /** Every SOS text the running server "sent", as "phone: text", oldest first. */
    public static List<String> sentSms() {
        BackendServer s = running;
        if (s == null) {
            return new ArrayList<>();
        }
        synchronized (s) {
            return new ArrayList<>(s.sms);
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8091));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
                synchronized (this) {
                    serveGet(ex, path, q);
                }
                return;
            }
            String file = path.substring(path.lastIndexOf('/') + 1);
            if (!ENDPOINT.containsValue(file)) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Object reply;
            synchronized (this) {
                if (file.equals("upload.ashx")) {
                    reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body, q);
                } else {
                    // The app sends each call's parameters as a form body.
                    reply = api(file, parseQuery(new String(body, StandardCharsets.UTF_8)));
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveGet(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        byte[] data = files.get(path);
        if (data != null) {
            String type = URLConnection.guessContentTypeFromName(path);
            send(ex, 200, type == null ? "application/octet-stream" : type, data);
            return;
        }
        JsonElement page = null;
        if (path.equals("/webpage/articlepage.aspx") && q.get("InfoType") != null) {
            page = pages.get(q.get("InfoType"));
        } else if (path.equals("/webpage/app/index.html")) {
            page = pages.get("app");
        }
        if (page == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = text(page.getAsJsonObject(), "Title");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text(page.getAsJsonObject(), "Text") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the API ----

    private Object api(String file, Map<String, String> q) {
        String action = q.get("action");
        if (action == null || !file.equals(ENDPOINT.get(action))) {
            return reply(false, "未知的操作：" + action, null);
        }
        User me = null;
        if (!OPEN.contains(action)) {
            me = byToken(q.get("Token"));
            if (me == null) {
                return reply(false, "登录失败", null);
            }
        }
        String phone = q.get("Phone");
        switch (action) {
            // Login.ashx
            case "GetCode":
            case "GetPhoneCodeByBind": {
                if (empty(phone)) {
                    return reply(false, "请输入手机号码", null);
                }
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                codes.put(phone, code);
                System.out.println("[sms] code for " + phone + " : " + code);
                return reply(true, "验证码已发送", null);
            }
            case "Register": {
                if (!codeOk(phone, q.get("CheckCode"))) {
                    return reply(false, "验证码错误", null);
                }
                if (empty(q.get("PassWord1")) || !q.get("PassWord1").equals(q.get("PassWord2"))) {
                    return reply(false, "两次密码不一致", null);
                }
                if (byPhone(phone) != null) {
                    return reply(false, "该手机号已注册", null);
                }
                return reply(true, "注册成功", tokens(newUser(phone, q.get("PassWord1"), "", "")));
            }
            case "Logins": {
                User u = byPhone(q.get("UserName"));
                if (u == null || !samePass(u, q.get("PassWord"))) {
                    return reply(false, "用户名或密码错误", null);
                }
                return reply(true, "登录成功", tokens(u));
            }
            case "ForgetPass": {
                if (!codeOk(phone, q.get("Code"))) {
                    return reply(false, "验证码错误", null);
                }
                User u = byPhone(phone);
                if (u == null) {
                    return reply(false, "该手机号未注册", null);
                }
                u.pass = q.get("PassWord");
                return reply(true, "密码修改成功", null);
            }
            case "SetPassWord":
                me.pass = md5(q.get("PassWord"));
                return reply(true, "密码设置成功", null);
            case "GetTokenByOpenId": {
                User u = byUid(openIds.get(q.get("OpenIdType") + ":" + q.get("OpenId")));
                return u == null ? reply(false, "该账号未绑定手机号", null) : reply(true, "登录成功", tokens(u));
            }
            case "OpenIdRegister": {
                if (!codeOk(phone, q.get("Code"))) {
                    return reply(false, "验证码错误", null);
                }
                User u = byPhone(phone);
                if (u == null) {
                    u = newUser(phone, "", q.get("Name"), q.get("ImgUri"));
                }
                openIds.put(q.get("OpenIdType") + ":" + q.get("OpenId"), u.uid);
                Map<String, Object> data = tokens(u);
                data.put("NeedPass", String.valueOf(empty(u.pass)));
                return reply(true, "绑定成功", data);
            }
            // UserMessage/UserInfo.ashx
            case "GetUserInfo":
                return reply(true, "", row("Uid", me.uid, "UserPhone", me.phone, "HeadImg", me.headImg,
                        "Name", me.name, "SmsMessage", me.sms));
            case "EditUserInfo": {
                String content = q.get("Content");
                String type = String.valueOf(q.get("Type"));
                if (type.equals("1")) {
                    me.headImg = content;
                } else if (type.equals("2")) {
                    me.name = content;
                } else if (type.equals("3")) {
                    JsonObject t = template(content);
                    if (t == null) {
                        return reply(false, "短信模板不存在", null);
                    }
                    me.sms = text(t, "Contents");
                } else {
                    return reply(false, "未知的修改类型", null);
                }
                return reply(true, "修改成功", null);
            }
            case "ChangePass":
                if (!samePass(me, q.get("OldPass"))) {
                    return reply(false, "原密码错误", null);
                }
                if (empty(q.get("NewPass1")) || !q.get("NewPass1").equals(q.get("NewPass2"))) {
                    return reply(false, "两次密码不一致", null);
                }
                me.pass = q.get("NewPass1");
                return reply(true, "密码修改成功", null);
            // UserMessage/SosMessage.ashx
            case "GetSosMessageType":
                return reply(true, "", templates);
            case "SendSosMessage": {
                String base = empty(me.sms) ? text(templates.get(0).getAsJsonObject(), "Contents") : me.sms;
                String text = base + " 我的位置：" + (q.get("Position") == null ? "" : q.get("Position"))
                        + "（经度" + q.get("Lng") + "，纬度" + q.get("Lat") + "）";
                int n = 0;
                for (Guardian g : me.guardians) {
                    if ("1".equals(g.state)) {
                        sms.add(g.phone + ": " + text);
                        System.out.println("[sms] to " + g.phone + " : " + text);
                        n++;
                    }
                }
                return n == 0 ? reply(false, "没有开启的守护者，求救短信未发送", null)
                        : reply(true, "求救短信已发送给" + n + "位守护者", null);
            }
            // UserMessage/pmGuardian.ashx
            case "GetGuardian": {
                List<Object> list = new ArrayList<>();
                for (Guardian g : me.guardians) {
                    list.add(row("Id", g.id, "Name", g.name, "Phone", g.phone, "State", g.state));
                }
                return reply(true, "", list);
            }
            case "AddGurdian":
                addGuardian(me, q.get("Name"), phone, "1");
                return reply(true, "添加成功", null);
            case "DelGuardian":
            case "SetGuardian": {
                Guardian g = null;
                for (Guardian x : me.guardians) {
                    if (x.id.equals(q.get("GuardianId"))) {
                        g = x;
                    }
                }
                if (g == null) {
                    return reply(false, "守护者不存在", null);
                }
                if (action.equals("DelGuardian")) {
                    me.guardians.remove(g);
                    return reply(true, "删除成功", null);
                }
                g.state = "1".equals(g.state) ? "0" : "1";
                return reply(true, "1".equals(g.state) ? "已开启" : "已关闭", null);
            }
            // UserMessage/FeedBack.ashx
            case "AddFeedBack":
                feedback.add(me.phone + ": " + q.get("Contents"));
                System.out.println("[feedback] " + me.phone + ": " + q.get("Contents"));
                return reply(true, "感谢您的反馈", null);
            default:
                return chatOrBooks(action, me, q);
        }
    }

    private Object chatOrBooks(String action, User me, Map<String, String> q) {
        Group g = null;
        for (Group x : groups) {
            if (x.id.equals(q.get("GroupId"))) {
                g = x;
            }
        }
        switch (action) {
            // Chat/Chat.ashx
            case "GetChatGroupList": {
                List<Object> self = new ArrayList<>();
                List<Object> join = new ArrayList<>();
                for (Group x : groups) {
                    if (x.owner.equals(me.uid)) {
                        self.add(row("GroupId", x.id, "GroupName", x.name, "Img", x.img, "Random", x.random));
                    } else if (x.members.contains(me.uid)) {
                        join.add(row("GroupId", x.id, "GroupName", x.name, "Img", x.img));
                    }
                }
                return reply(true, "", row("SelfGroupList", self, "JoinGroupList", join));
            }
            case "GetGroupMember": {
                if (g == null) {
                    return reply(false, "群组不存在", null);
                }
                List<Object> list = new ArrayList<>();
                for (String uid : g.members) {
                    User u = byUid(uid);
                    list.add(row("Uid", uid, "UserName", shownName(u), "HeadImg", u.headImg,
                            "Owner", String.valueOf(uid.equals(g.owner))));
                }
                return reply(true, "", list);
            }
            case "GroupJoin": {
                for (Group x : groups) {
                    if (x.random.equals(q.get("Random"))) {
                        if (x.members.contains(me.uid)) {
                            return reply(false, "您已在该聊天室中", null);
                        }
                        x.members.add(me.uid);
                        return reply(true, "加入成功", null);
                    }
                }
                return reply(false, "邀请码不存在", null);
            }
            case "GroupQuit": {
                String quit = q.get("QuitId");
                if (g == null || !g.members.contains(quit)) {
                    return reply(false, "该用户不在聊天室中", null);
                }
                if (!quit.equals(me.uid) && !g.owner.equals(me.uid)) {
                    return reply(false, "只有群主可以移除成员", null);
                }
                if (quit.equals(g.owner)) {
                    groups.remove(g);
                    return reply(true, "聊天室已解散", null);
                }
                g.members.remove(quit);
                return reply(true, quit.equals(me.uid) ? "已退出聊天室" : "已移除该成员", null);
            }
            case "UpdateGroup": {
                if (g == null) {
                    return reply(false, "群组不存在", null);
                }
                if (!g.owner.equals(me.uid)) {
                    return reply(false, "只有群主可以修改群信息", null);
                }
                String type = String.valueOf(q.get("UpdateType"));
                if (type.equals("1")) {
                    g.name = q.get("UpdateData");
                } else if (type.equals("2")) {
                    g.img = q.get("UpdateData");
                } else {
                    return reply(false, "未知的修改类型", null);
                }
                return reply(true, "修改成功", null);
            }
            case "GetChatMsg": {
                Set<String> uids = new LinkedHashSet<>();
                for (Group x : groups) {
                    if (x.members.contains(me.uid)) {
                        uids.addAll(x.members);
                    }
                }
                List<Object> list = new ArrayList<>();
                for (String uid : uids) {
                    User u = byUid(uid);
                    list.add(row("Uid", uid, "Name", shownName(u), "HeadImg", u.headImg));
                }
                return reply(true, "", list);
            }
            case "GetChatRecordList": {
                List<Object> list = new ArrayList<>();
                for (Group x : groups) {
                    if (x.members.contains(me.uid) && !x.records.isEmpty()) {
                        list.add(row("GroupId", x.id, "GroupName", x.name, "GroupImg", x.img));
                    }
                }
                return reply(true, "", list);
            }
            case "GetChatRecord": {
                if (g == null || !g.members.contains(me.uid)) {
                    return reply(false, "群组不存在", null);
                }
                if (g.records.isEmpty()) {
                    return reply(false, "该聊天室没有聊天记录", null);
                }
                List<Object> list = new ArrayList<>();
                for (String[] r : g.records) {
                    User u = byUid(r[0]);
                    list.add(row("FormId", r[0], "Content", r[1], "ContentType", r[2], "Name", shownName(u),
                            "HeadImg", u.headImg));
                }
                return reply(true, "", list);
            }
            // Information.ashx
            case "GetSouvenirList": {
                List<Object> list = new ArrayList<>();
                for (Book b : books) {
                    if (b.owner.equals(me.uid)) {
                        list.add(row("Id", b.id, "Title", b.title, "Img", b.img, "CreateDate", b.date,
                                "CreateAddress", b.address));
                    }
                }
                return reply(true, "", list);
            }
            case "GetSouvenirBookAll": {
                Book b = book(q.get("id"));
                if (b == null) {
                    return reply(false, "纪念册不存在", null);
                }
                List<Object> cont = new ArrayList<>();
                for (String[] c : b.cont) {
                    cont.add(row("Id", c[0], "Contents", c[1], "CategoryId", c[2]));
                }
                return reply(true, "", row("Main", row("Id", b.id, "Img", b.img, "Music", b.music,
                        "MusicName", b.musicName, "Title", b.title), "Cont", cont));
            }
            case "DelSouvenirBook": {
                Book b = book(q.get("id"));
                if (b == null) {
                    return reply(false, "纪念册不存在", null);
                }
                books.remove(b);
                return reply(true, "删除成功", null);
            }
            case "AddSouvenir":
            case "UpdateSouvenir":
                return saveBook(action.equals("AddSouvenir"), me, q.get("JsonData"));
            case "GetMusicList": {
                int count = q.get("Count") == null ? 13 : Integer.parseInt(q.get("Count"));
                int page = q.get("Page") == null ? 1 : Integer.parseInt(q.get("Page"));
                List<Object> list = new ArrayList<>();
                for (int i = (page - 1) * count; i >= 0 && i < page * count && i < music.size(); i++) {
                    list.add(music.get(i));
                }
                return reply(true, "", row("TotalPage", (music.size() + count - 1) / count, "MusicList", list));
            }
            default:
                return reply(false, "未知的操作：" + action, null);
        }
    }

    /** AddSouvenir / UpdateSouvenir: JsonData is JsonAddPicture as Gson writes it, read leniently. */
    private Object saveBook(boolean add, User me, String json) {
        JsonObject j;
        try {
            j = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(false, "数据格式错误", null);
        }
        JsonElement m = field(j, "Main");
        JsonObject main = m != null && m.isJsonObject() ? m.getAsJsonObject() : j;
        Book b;
        if (add) {
            b = new Book();
            b.id = next();
            b.owner = me.uid;
            b.date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            b.address = orEmpty(text(j, "Address", "CreateAddress"));
        } else {
            b = book(text(main, "Id"));
            if (b == null || !b.owner.equals(me.uid)) {
                return reply(false, "纪念册不存在", null);
            }
        }
        Set<String> deleted = new HashSet<>(Arrays.asList(orEmpty(text(j, "DeleteId")).split(",")));
        for (String id : deleted) {
            if (!id.isEmpty() && block(b.cont, id) == null) {
                return reply(false, "删除的内容不存在", null);
            }
        }
        b.title = orOld(text(main, "Title"), b.title);
        b.img = orOld(text(main, "Img"), b.img);
        b.music = orOld(text(main, "Music"), b.music);
        b.musicName = orOld(text(main, "MusicName"), b.musicName);
        List<String[]> old = b.cont;
        b.cont = new ArrayList<>();
        JsonElement blocks = field(j, "Detail", "Details", "Cont");
        if (blocks != null && blocks.isJsonArray()) {
            for (JsonElement e : blocks.getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject();
                String[] kept = block(old, text(d, "Id"));
                if (kept == null) {
                    b.cont.add(new String[]{next(), orEmpty(text(d, "Contents", "Content")), orEmpty(text(d, "CategoryId"))});
                } else if (!deleted.contains(kept[0])) {
                    b.cont.add(kept);
                }
            }
        }
        for (String[] c : old) {
            if (!deleted.contains(c[0]) && !b.cont.contains(c)) {
                b.cont.add(c);
            }
        }
        if (add) {
            books.add(b);
        }
        return reply(true, add ? "创建成功" : "修改成功", null);
    }

    /** ImageUpload: multipart/form-data with parts action, Token and the files. */
    private Object upload(String contentType, byte[] body, Map<String, String> q) {
        Map<String, String> fields = new HashMap<>(q);
        List<Object[]> parts = new ArrayList<>(); // {extension, bytes}
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (bm.find()) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + bm.group(1);
            int pos = all.indexOf(delim);
            while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
                int start = all.indexOf("\r\n", pos) + 2;
                int end = all.indexOf("\r\n" + delim, start);
                int headEnd = all.indexOf("\r\n\r\n", start);
                if (end < 0 || headEnd < 0 || headEnd > end) {
                    break;
                }
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                Matcher nm = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
                if (fn.find()) {
                    String f = fn.group(1).toLowerCase(Locale.ROOT);
                    int dot = f.lastIndexOf('.');
                    parts.add(new Object[]{dot >= 0 && f.length() - dot <= 5 ? f.substring(dot) : "", data});
                } else if (nm.find()) {
                    fields.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
                }
                pos = end + 2;
            }
        }
        if (!"ImageUpload".equals(fields.get("action"))) {
            return reply(false, "未知的操作：" + fields.get("action"), null);
        }
        if (byToken(fields.get("Token")) == null) {
            return reply(false, "登录失败", null);
        }
        if (parts.isEmpty()) {
            return reply(false, "没有收到文件", null);
        }
        List<String> paths = new ArrayList<>();
        for (Object[] p : parts) {
            String path = "/upload/" + next() + p[0];
            files.put(path, (byte[]) p[1]);
            paths.add(path);
        }
        return reply(true, String.join(",", paths), null);
    }

    // ---- state helpers ----

    private String next() {
        return String.valueOf(++seq);
    }

    private User newUser(String phone, String pass, String name, String headImg) {
        User u = new User();
        u.uid = next();
        u.phone = phone;
        u.pass = orEmpty(pass);
        u.name = orEmpty(name);
        u.headImg = orEmpty(headImg);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.rongToken = "rong-" + u.uid;
        users.add(u);
        return u;
    }

    private void addGuardian(User u, String name, String phone, String state) {
        Guardian g = new Guardian();
        g.id = next();
        g.name = name;
        g.phone = phone;
        g.state = state;
        u.guardians.add(g);
    }

    private User byToken(String token) {
        for (User u : users) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User byUid(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private Book book(String id) {
        for (Book b : books) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    private static String[] block(List<String[]> list, String id) {
        for (String[] c : list) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject template(String id) {
        for (JsonElement t : templates) {
            if (text(t.getAsJsonObject(), "Id").equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean codeOk(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private static boolean samePass(User u, String md5) {
        return !empty(u.pass) && u.pass.equalsIgnoreCase(md5);
    }

    private static String shownName(User u) {
        return empty(u.name) ? u.phone : u.name;
    }

    private static Map<String, Object> tokens(User u) {
        return row("Token", u.token, "RongToken", u.rongToken);
    }

    // ---- small utilities ----

    private static Map<String, Object> reply(boolean result, String msg, Object data) {
        Map<String, Object> m = row("Result", result, "Msg", msg);
        if (data != null) {
            m.put("Data", data);
        }
        return m;
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The first member whose name equals one of the names, ignoring case; null if none or JSON null. */
    private static JsonElement field(JsonObject o, String... names) {
        for (String n : names) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getKey().equalsIgnoreCase(n) && !e.getValue().isJsonNull()) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    private static String text(JsonObject o, String... names) {
        JsonElement e = field(o, names);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String orOld(String s, String old) {
        return s != null ? s : orEmpty(old);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(orEmpty(s).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                if (!p.isEmpty()) {
                    int i = p.indexOf('=');
                    m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
