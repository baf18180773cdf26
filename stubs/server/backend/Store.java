/*
 * Stand-in for the app's backend (test side only): the in-memory state the stand-in keeps —
 * experts, tokens, the SMS outbox, farmers, questions with their messages and reviews,
 * uploaded files, the published update — and the species / question-type catalogue it reads
 * from stubs/server/backend/catalogue.json.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All state of the stand-in; one instance per reset, guarded by Backend.LOCK. */
final class Store {

    /** Seconds a pushed question can be grabbed. */
    static final int GRAB_SECONDS = 300;
    /** Seconds an expert stays "answering" after openOrClose 1 (also sign-in's expertIdle). */
    static final int ANSWER_SECONDS = 7200;
    static final int PAGE_SIZE = 10;

    static final int PTS_REGISTER = 20;
    static final int PTS_CERTIFIED = 50;
    static final int PTS_SIGN_IN = 2;
    static final int PTS_ACCEPTED = 5;
    static final int PTS_FIRST_ACCEPTED = 10;
    static final int PTS_INVITE = 10;
    static final int PTS_SHARE = 3;

    static final SecureRandom RANDOM = new SecureRandom();

    // ------------------------------------------------------------------ model

    static final class Expert {
        String uuid, phone, pwHash;
        String name = "", headImg = "", idCardImg = "", location = "", latlng = "", deviceNo = "";
        String company = "", department = "", departmentTel = "", detailInfo = "", achievements = "";
        String identityCard = "", professional = "", diplomaNo = "";
        String step = "0";   // "0" nothing, "1" step one done, "11" both steps done
        String status = "0"; // "1" certified, "0" not (yet)
        String imAccount, imPassword, inviteCode, invitedBy;
        String token;        // the live token, null when logged out
        final List<String> specieIds = new ArrayList<String>();
        final List<String> questionTypeIds = new ArrayList<String>();
        final List<Backend.Point> points = new ArrayList<Backend.Point>();
        final List<Backend.Feedback> feedback = new ArrayList<Backend.Feedback>();
        final List<Long> onlineDurations = new ArrayList<Long>();
        boolean online;
        long onlineSince, lastAnswerTime, lastSignInDay = -1, createTime;

        boolean certified() {
            return "11".equals(step) && "1".equals(status);
        }

        int earned() {
            int sum = 0;
            for (Backend.Point p : points) sum += p.point;
            return sum;
        }
    }

    static final class Farmer {
        String uuid, name, headImg = "", location = "";
    }

    static final class Question {
        int id;
        String uuid, title, location;
        Farmer farmer;
        long createTime;
        int expired = GRAB_SECONDS;
        int step = 1;        // 1 waiting to be grabbed, 2 held by an expert, 3 closed
        String holder;       // expert uuid
        String dispatchType = "1";
        boolean favorite;    // the farmer accepted the answer
        final List<Backend.Talk> talks = new ArrayList<Backend.Talk>();
        final List<Backend.Review> reviews = new ArrayList<Backend.Review>();

        List<Backend.Talk> visibleTalks() {
            List<Backend.Talk> list = new ArrayList<Backend.Talk>();
            for (Backend.Talk t : talks) if (!t.withdrawn) list.add(t);
            return list;
        }

        boolean answeredBy(String expertUuid) {
            for (Backend.Talk t : talks)
                if (!t.withdrawn && t.speakerType == 2 && expertUuid.equals(t.speakerUUID)) return true;
            return false;
        }

        int count(int suggest) {
            int n = 0;
            for (Backend.Review r : reviews) if (r.suggest == suggest) n++;
            return n;
        }

        Backend.Review reviewBy(String expertUuid) {
            for (Backend.Review r : reviews) if (r.reviewerUUID.equals(expertUuid)) return r;
            return null;
        }
    }

    static final class FileItem {
        String name, contentType;
        byte[] bytes;
    }

    static final class Sms {
        String text, secret;
    }

    static final class Update {
        int versionId, versionCode;
        String versionName, desc, url;
        boolean forced;
        long releaseDate;
    }

    // ------------------------------------------------------------------ state

    final Map<String, Expert> experts = new LinkedHashMap<String, Expert>();       // uuid -> expert
    final Map<String, Expert> byPhone = new LinkedHashMap<String, Expert>();
    final Map<String, Expert> byToken = new LinkedHashMap<String, Expert>();
    final Map<String, Expert> thirdParty = new LinkedHashMap<String, Expert>();    // type|userId -> expert
    final Map<String, List<Sms>> sms = new LinkedHashMap<String, List<Sms>>();     // phone -> outbox
    final Map<String, String> codes = new LinkedHashMap<String, String>();         // phone -> open code
    final Map<String, Farmer> farmers = new LinkedHashMap<String, Farmer>();        // name -> farmer
    final Map<String, Question> questions = new LinkedHashMap<String, Question>(); // uuid -> question
    final Map<String, FileItem> files = new LinkedHashMap<String, FileItem>();     // name -> file
    Update update;
    boolean autoApprove = true;
    int nextQuestionId = 1, nextTalkId = 1, nextFileId = 1, nextVersionId = 1;
    /** HTTP requests answered since the last reset. */
    int requests;
    long lastTime;
    /** Chat pushes waiting to go out once the lock is released: {account, text}. */
    final List<String[]> pushes = new ArrayList<String[]>();

    /** Epoch ms, strictly increasing so that every event (and every type-2 key) is distinct. */
    long now() {
        long t = System.currentTimeMillis();
        if (t <= lastTime) t = lastTime + 1;
        lastTime = t;
        return t;
    }

    static long day(long ms) {
        return (ms + 8L * 3600 * 1000) / (24L * 3600 * 1000); // calendar day in China time
    }

    Expert expert(String phoneOrUuid) {
        if (phoneOrUuid == null) return null;
        Expert e = byPhone.get(phoneOrUuid);
        return e != null ? e : experts.get(phoneOrUuid);
    }

    Expert needExpert(String phoneOrUuid) {
        Expert e = expert(phoneOrUuid);
        if (e == null) throw new IllegalArgumentException("no expert " + phoneOrUuid);
        return e;
    }

    Question needQuestion(String uuid) {
        Question q = questions.get(uuid);
        if (q == null) throw new IllegalArgumentException("no question " + uuid);
        return q;
    }

    Expert newExpert(String phone, String pwHash) {
        Expert e = new Expert();
        e.uuid = uuid();
        e.phone = phone;
        e.pwHash = pwHash;
        e.createTime = now();
        e.imAccount = "expert" + phone;
        e.imPassword = hex(8);
        do {
            e.inviteCode = code(6);
        } while (byInviteCode(e.inviteCode) != null);
        experts.put(e.uuid, e);
        byPhone.put(phone, e);
        com.easemob.chat.EMChatServer.createAccount(e.imAccount, e.imPassword);
        addPoints(e, "注册", PTS_REGISTER);
        return e;
    }

    Expert byInviteCode(String code) {
        if (code == null) return null;
        for (Expert e : experts.values())
            if (e.inviteCode.equalsIgnoreCase(code.trim())) return e;
        return null;
    }

    String issueToken(Expert e) {
        if (e.token != null) byToken.remove(e.token);
        e.token = hex(16);
        byToken.put(e.token, e);
        return e.token;
    }

    void endToken(Expert e) {
        if (e.token != null) byToken.remove(e.token);
        e.token = null;
    }

    void addPoints(Expert e, String action, int point) {
        Backend.Point p = new Backend.Point();
        p.action = action;
        p.point = point;
        p.time = now();
        e.points.add(p);
    }

    /** Step one and two done: certified at once (or held for approval when autoApprove is off). */
    void completeCertification(Expert e) {
        e.step = "11";
        if (autoApprove) approve(e);
    }

    void approve(Expert e) {
        if (!"1".equals(e.status)) {
            e.status = "1";
            addPoints(e, "审核", PTS_CERTIFIED);
        }
    }

    /** The last SMS sent to the phone, or null. */
    Sms lastSms(String phone) {
        List<Sms> box = sms.get(phone);
        return box == null || box.isEmpty() ? null : box.get(box.size() - 1);
    }

    void sms(String phone, String text, String secret) {
        List<Sms> box = sms.get(phone);
        if (box == null) {
            box = new ArrayList<Sms>();
            sms.put(phone, box);
        }
        Sms s = new Sms();
        s.text = text;
        s.secret = secret;
        box.add(s);
    }

    Farmer farmer(String name, String location) {
        Farmer f = farmers.get(name);
        if (f == null) {
            f = new Farmer();
            f.uuid = uuid();
            f.name = name;
            f.location = location == null ? "" : location;
            farmers.put(name, f);
        }
        return f;
    }

    Question newQuestion(Farmer f, String title, String location) {
        Question q = new Question();
        q.id = nextQuestionId++;
        q.uuid = uuid();
        q.title = title;
        q.farmer = f;
        q.location = location != null ? location : f.location;
        q.createTime = now();
        questions.put(q.uuid, q);
        return q;
    }

    Backend.Talk addTalk(Question q, int speakerType, String speakerUUID, String speakerName, String speakerPic,
                         int contentType, String content, String remark) {
        Backend.Talk t = new Backend.Talk();
        t.id = nextTalkId++;
        t.questionUUID = q.uuid;
        t.speakerType = speakerType;
        t.speakerUUID = speakerUUID;
        t.speakerName = speakerName == null ? "" : speakerName;
        t.speakerPic = speakerPic == null ? "" : speakerPic;
        t.contentType = contentType;
        t.content = content;
        t.remark = remark == null ? "" : remark;
        t.createTime = now();
        q.talks.add(t);
        return t;
    }

    /** Keeps the bytes and returns the URL that serves them back. */
    String storeFile(String originalName, String contentType, byte[] bytes) {
        String base = originalName == null || originalName.isEmpty() ? "file" : new File(originalName).getName();
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        if (base.indexOf('.') < 0) { // the app wants an extension in the last URL segment (voice above all)
            String t = contentType == null ? "" : contentType.toLowerCase();
            base += t.startsWith("image/png") ? ".png" : t.startsWith("image/") ? ".jpg"
                    : t.startsWith("audio/") ? ".aac" : ".bin";
        }
        String name = (nextFileId++) + "_" + base;
        return storeFileAs(name, contentType, bytes);
    }

    String storeFileAs(String name, String contentType, byte[] bytes) {
        FileItem f = new FileItem();
        f.name = name;
        f.contentType = contentType != null ? contentType : guessType(name);
        f.bytes = bytes;
        files.put(name, f);
        return Backend.BASE + "files/" + name;
    }

    static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".aac")) return "audio/aac";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    void push(String account, JSONObject message) {
        pushes.add(new String[] {account, JSON.toJSONString(message)});
    }

    // ------------------------------------------------------------------ helpers

    static String uuid() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** Lowercase hex of the bytes. */
    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String digits(int n) {
        return pick("0123456789", n);
    }

    static String code(int n) {
        return pick("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", n);
    }

    static String password() {
        return pick("abcdefghjkmnpqrstuvwxyz23456789", 8);
    }

    /** n characters drawn at random from abc. */
    private static String pick(String abc, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, as the app's StringTool.getMD5 sends passwords. */
    static String md5(String plain) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8")));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ------------------------------------------------------------------ catalogue

    static final class Catalogue {
        JSONArray plants, animals, professions;
        JSONObject questionTypes;
        /** id -> {name, type_id (1 plant, 2 animal), quantifier}, for species and sub-species alike. */
        final Map<String, String[]> species = new LinkedHashMap<String, String[]>();
        /** id -> name. */
        final Map<String, String> types = new LinkedHashMap<String, String>();
    }

    private static Catalogue catalogue;

    static synchronized Catalogue catalogue() {
        if (catalogue == null) catalogue = loadCatalogue();
        return catalogue;
    }

    private static Catalogue loadCatalogue() {
        String text = null;
        try {
            String[] paths = {System.getProperty("backend.catalogue"), "stubs/server/backend/catalogue.json"};
            for (String p : paths) {
                if (p != null && new File(p).isFile()) {
                    text = new String(Files.readAllBytes(new File(p).toPath()), "UTF-8");
                    break;
                }
            }
            if (text == null) {
                InputStream in = Store.class.getResourceAsStream("/backend/catalogue.json");
                if (in != null) text = new String(Http.readAll(in), "UTF-8");
            }
        } catch (Exception ex) {
            throw new IllegalStateException("backend stand-in: cannot read catalogue.json", ex);
        }
        if (text == null)
            throw new IllegalStateException("backend stand-in: stubs/server/backend/catalogue.json not found from "
                    + new File(".").getAbsolutePath());
        JSONObject root = JSON.parseObject(text, Feature.OrderedField);
        Catalogue c = new Catalogue();
        c.plants = root.getJSONArray("plants");
        c.animals = root.getJSONArray("animals");
        c.professions = root.getJSONArray("professions");
        c.questionTypes = root.getJSONObject("questionTypes");
        index(c, c.plants, "1");
        index(c, c.animals, "2");
        for (String key : c.questionTypes.keySet()) {
            JSONArray arr = c.questionTypes.getJSONArray(key);
            for (int i = 0; i < arr.size(); i++)
                c.types.put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i).getString("name"));
        }
        return c;
    }

    private static void index(Catalogue c, JSONArray groups, String typeId) {
        for (int i = 0; i < groups.size(); i++) {
            JSONObject g = groups.getJSONObject(i);
            c.species.put(g.getString("id"), new String[] {g.getString("name"), typeId, ""});
            JSONArray sub = g.getJSONArray("subList");
            if (sub == null) continue;
            for (int j = 0; j < sub.size(); j++) {
                JSONObject s = sub.getJSONObject(j);
                String q = s.getString("quantifier");
                c.species.put(s.getString("id"), new String[] {s.getString("name"), typeId, q == null ? "" : q});
            }
        }
    }
}
