/*
 * Stand-in for the app's backend (test side only; the real one cannot be had here).
 * An in-memory HTTP server on 127.0.0.1:80 inside the test JVM answering every /v1/ endpoint the
 * app calls on server.example, api.server.example and api.service.example, with real state:
 * what it returns comes from what was registered, sent and stored. It is also the other side of
 * the chat stand-in: farmers' questions and messages and system notices reach the expert's chat
 * account through com.easemob.chat.EMChatServer as the texts HXMessagDispose parses.
 * This class is the core: start/reset, the request router and the Java API that tests and the
 * start command call. Accounts.java and Questions.java hold the endpoints, Store.java the state,
 * Http.java the server plumbing, catalogue.json the species and question types.
 * The crash upload (a fixed private IP) is neither called nor served.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatServer;

import backend.Http.Reply;
import backend.Http.Req;
import backend.Store.Expert;
import backend.Store.Question;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Http.fail;
import static backend.Http.obj;

public final class Backend {

    /** Base of every URL the stand-in hands out (files, share target, update download). */
    public static final String BASE = "http://server.example/v1/";
    static final String SHARE_PIC = "share-logo.png";
    public static final String DEFAULT_FARMER = "农户张三";
    public static final String DEFAULT_LOCATION = "山东省寿光市";

    static final Object LOCK = new Object();
    private static volatile Store store = newStore();

    private Backend() {
    }

    // ================================================================== read-out types

    /** An expert as created: ids and the chat account. */
    public static final class ExpertRef {
        public final String uuid, phone, password, name, imAccount, imPassword, inviteCode;

        ExpertRef(Expert e, String password) {
            uuid = e.uuid;
            phone = e.phone;
            this.password = password;
            name = e.name;
            imAccount = e.imAccount;
            imPassword = e.imPassword;
            inviteCode = e.inviteCode;
        }

        @Override
        public String toString() {
            return "Expert[" + phone + " " + name + " " + uuid + "]";
        }
    }

    /** Base of the records that read-outs hand out as copies; their fields are values, so a shallow copy is whole. */
    abstract static class Record implements Cloneable {
        Record copy() {
            try {
                return (Record) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One message of a question (speakerType 1 farmer, 2 expert; contentType 1 text, 2 picture, 3 voice). */
    public static final class Talk extends Record {
        public int id, speakerType, contentType;
        public String questionUUID, speakerUUID, speakerName, speakerPic, content, remark;
        public long createTime;
        public boolean withdrawn;


        @Override
        public String toString() {
            return "Talk#" + id + "[" + speakerType + "," + contentType + "," + content + (withdrawn ? ",withdrawn" : "") + "]";
        }
    }

    /** A peer review: suggest 0 agrees, 1 questions with a reason (content). */
    public static final class Review extends Record {
        public String id, questionUUID, reviewerUUID, reviewerName, content;
        public int suggest;
        public long createTime;


        @Override
        public String toString() {
            return "Review[" + suggest + "," + content + "]";
        }
    }

    /** A feedback message (contentType 1 text: content; 2 picture / 3 voice: url, duration in seconds). */
    public static final class Feedback extends Record {
        public int contentType;
        public String content, url, duration;
        public long createTime;


        @Override
        public String toString() {
            return "Feedback[" + contentType + "," + content + "]";
        }
    }

    /** A point event: 注册, 审核, 签到, 采纳, 首次采纳, 邀请码注册, 分享. */
    public static final class Point extends Record {
        public String action;
        public int point;
        public long time;


        @Override
        public String toString() {
            return action + ":" + point;
        }
    }

    // ================================================================== lifecycle

    /** Binds 127.0.0.1:80 once per JVM (idempotent) and makes this stand-in answer it. */
    public static void start() {
        Store.catalogue();
        Http.startServer();
    }

    /** Clears all state (experts, tokens, SMS, questions, files, update) and resets the chat stand-in. */
    public static void reset() {
        synchronized (LOCK) {
            store = newStore();
        }
        EMChatServer.reset();
    }

    private static Store newStore() {
        Store st = new Store();
        st.storeFileAs(SHARE_PIC, "image/png", png(64, 64, 0x2e, 0x7d, 0x32));
        return st;
    }

    // ================================================================== router

    static Reply dispatch(Req r) {
        return locked(st -> {
            st.requests++;
            return route(st, r);
        });
    }

    private static Reply route(Store st, Req r) {
        String p = r.path;
        if (p.startsWith("files/")) {
            Store.FileItem f = st.files.get(p.substring("files/".length()));
            if (f == null) return Reply.bytes(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return Reply.bytes(200, f.contentType, f.bytes);
        }
        switch (p) {
            case "sign/expert":
                return Accounts.signIn(st, r);
            case "expert/login":
                return Accounts.login(st, r);
            case "expert/sendCode":
                return Accounts.sendCode(st, r);
            case "expert/forgetPassword":
                return Accounts.forgetPassword(st, r);
            case "expert/register":
                return Accounts.register(st, r);
            case "expert/tp_login":
                return Accounts.thirdPartyLogin(st, r);
            case "expert/tp_bind":
                return Accounts.thirdPartyBind(st, r);
            case "share/invite":
                return Accounts.shareVisit(st, r);
            default:
                break;
        }
        Endpoint ep = endpoint(p);
        if (ep == null) return notFound(p);
        Expert e = Accounts.session(st, r);
        if (e == null) return Accounts.sessionExpired();
        return ep.serve(st, r, e);
    }

    /** An endpoint that needs a live token. */
    private interface Endpoint {
        Reply serve(Store st, Req r, Expert e);
    }

    private static final Map<String, Endpoint> SESSION_PATHS = new LinkedHashMap<String, Endpoint>();

    static {
        SESSION_PATHS.put("expert/codeRegister", Accounts::codeRegister);
        SESSION_PATHS.put("expert/certificate", Accounts::certificate);
        SESSION_PATHS.put("expert/headImgUpload", (st, r, e) -> Accounts.imageUpload(st, r, e, true));
        SESSION_PATHS.put("expert/identityCardImgUpload", (st, r, e) -> Accounts.imageUpload(st, r, e, false));
        SESSION_PATHS.put("expert/updateExpertSpecie", Accounts::updateSpecies);
        SESSION_PATHS.put("expert/updateQuestionType", Accounts::updateQuestionTypes);
        SESSION_PATHS.put("expert/update", Accounts::update);
        SESSION_PATHS.put("expert/dynamic", (st, r, e) -> Accounts.dynamic(st, e));
        SESSION_PATHS.put("expert/pointDetail", (st, r, e) -> Accounts.pointDetail(st, e));
        SESSION_PATHS.put("share/code", (st, r, e) -> Accounts.shareCode(st, e));
        SESSION_PATHS.put("expert/changePassWord", Accounts::changePassword);
        SESSION_PATHS.put("expert/loginout", (st, r, e) -> Accounts.logout(st, e));
        SESSION_PATHS.put("expert/feedback", Accounts::feedback);
        SESSION_PATHS.put("update", (st, r, e) -> Accounts.updateCheck(st));
        SESSION_PATHS.put("expert/openOrClose", Accounts::openOrClose);
        SESSION_PATHS.put("expert/onlineTime", Accounts::onlineTime);
        SESSION_PATHS.put("expert/answerQuestion", Questions::mine);
        SESSION_PATHS.put("expert/comment/chose", (st, r, e) -> Questions.toReview(st, e));
        SESSION_PATHS.put("expert/comment/do",
                (st, r, e) -> Questions.review(st, e, r.p("questionUUID"), r.p("suggest"), r.p("content")));
        SESSION_PATHS.put("expert/expertAssess", Questions::myReviews);
        SESSION_PATHS.put("expert/assessExpert", Questions::questionedAnswers);
        SESSION_PATHS.put("question/getQuestionComment", (st, r, e) -> Questions.comments(st, r));
    }

    /** The token-guarded endpoint of the path (fixed, or question/{uuid}[/step|seize|speak], talk/{id}/cancel), or null. */
    private static Endpoint endpoint(String p) {
        Endpoint fixed = SESSION_PATHS.get(p);
        if (fixed != null) return fixed;
        String[] seg = p.split("/");
        if (seg[0].equals("question") && seg.length == 2) return (st, r, e) -> Questions.detail(st, seg[1]);
        if (seg[0].equals("question") && seg.length == 3) {
            if (seg[2].equals("step")) return (st, r, e) -> Questions.step(st, seg[1]);
            if (seg[2].equals("seize")) return (st, r, e) -> Questions.seize(st, e, seg[1]);
            if (seg[2].equals("speak")) return (st, r, e) -> Questions.speak(st, r, e, seg[1]);
        }
        if (seg[0].equals("talk") && seg.length == 3 && seg[2].equals("cancel"))
            return (st, r, e) -> Questions.cancel(st, r, e, seg[1]);
        return null;
    }

    private static Reply notFound(String p) {
        Reply r = fail(404, "没有这个接口: " + p);
        r.status = 404;
        return r;
    }

    // ================================================================== locking and chat delivery

    private interface Op<T> {
        T run(Store st);
    }

    /** Runs op under the lock, then hands the chat pushes it queued to EMChatServer outside the lock. */
    private static <T> T locked(Op<T> op) {
        List<String[]> out;
        T result;
        synchronized (LOCK) {
            Store st = store;
            try {
                result = op.run(st);
            } finally {
                out = new ArrayList<String[]>(st.pushes);
                st.pushes.clear();
            }
        }
        for (String[] m : out) EMChatServer.send(m[0], m[1]);
        return result;
    }

    private static JSONObject envelope(int msgType, JSONObject data) {
        JSONObject o = obj();
        o.put("msgType", msgType);
        o.put("data", data);
        return o;
    }

    private static JSONObject notice(Store st, String text, String target) {
        JSONObject d = obj();
        d.put("createTime", st.now());
        d.put("text", text);
        if (target != null && !target.isEmpty()) d.put("target", target);
        return envelope(2, d);
    }

    private static void pushTalk(Store st, Question q, Talk t) {
        if (q.holder == null) return;
        Expert holder = st.experts.get(q.holder);
        if (holder == null) return;
        JSONObject d = obj();
        d.put("questionUUID", q.uuid);
        d.put("talkId", t.id);
        d.put("createTime", t.createTime);
        d.put("speakerUUID", t.speakerUUID);
        d.put("contentType", t.contentType);
        d.put("content", t.content);
        d.put("speakerName", t.speakerName);
        d.put("speakerPic", t.speakerPic);
        if (t.contentType == 3) d.put("remark", Questions.remark(t.remark));
        st.push(holder.imAccount, envelope(1, d));
    }

    // ================================================================== experts

    /**
     * Creates an expert with a chat account. step "0" (nothing certified), "1" (step one done) or
     * "11" (both steps done: certified, unless setAutoApprove(false) holds it for approve()).
     * Steps "1"/"11" fill sample profile fields; "11" also two species and two question types.
     */
    public static ExpertRef createExpert(final String phone, final String plainPassword, final String name,
                                         final String step) {
        return locked(st -> {
            if (st.byPhone.containsKey(phone)) throw new IllegalArgumentException("phone taken: " + phone);
            if (!"0".equals(step) && !"1".equals(step) && !"11".equals(step))
                throw new IllegalArgumentException("step must be 0, 1 or 11: " + step);
            Expert e = st.newExpert(phone, Store.md5(plainPassword));
            e.name = name == null ? "" : name;
            e.location = DEFAULT_LOCATION;
            if ("1".equals(step) || "11".equals(step)) {
                e.step = "1";
                e.identityCard = "370000198001010000";
                e.company = "省农业科学院";
                e.department = "植物保护研究所";
                e.departmentTel = "0531-88888888";
                e.detailInfo = "长期从事作物病虫害防治研究";
                e.achievements = "主持完成多项病虫害绿色防控项目";
            }
            if ("11".equals(step)) {
                e.professional = "高级农艺师";
                e.diplomaNo = "NY2008001";
                e.specieIds.addAll(Arrays.asList("1031", "1041"));
                e.questionTypeIds.addAll(Arrays.asList("1", "2"));
                st.completeCertification(e);
            }
            return new ExpertRef(e, plainPassword);
        });
    }

    /** When off, an expert who finishes step 11 waits (login 300, step "11") until approve(). Default on. */
    public static void setAutoApprove(final boolean on) {
        locked(st -> {
            st.autoApprove = on;
            return null;
        });
    }

    /** Certifies an expert whose step is "11" (adds the 审核 points). */
    public static void approve(final String expert) {
        locked(st -> {
            Expert e = st.needExpert(expert);
            if (!"11".equals(e.step)) throw new IllegalStateException("certification unfinished: step " + e.step);
            st.approve(e);
            return null;
        });
    }

    /** Binds a third-party account (account_type "1" QQ, "2" Weibo, "3" WeChat) to the expert. */
    public static void bindThirdParty(final String expert, final String userId, final String accountType) {
        locked(st -> {
            st.thirdParty.put(accountType + "|" + userId, st.needExpert(expert));
            return null;
        });
    }

    /** Issues a fresh token for the expert, as a login would (the previous one ends). */
    public static String issueToken(final String expert) {
        return locked(st -> st.issueToken(st.needExpert(expert)));
    }

    /** The expert signs in on another device: the app's token ends and the chat reports -1014. */
    public static void loginElsewhere(final String expert) {
        String account = locked(st -> {
            Expert e = st.needExpert(expert);
            st.issueToken(e);
            return e.imAccount;
        });
        EMChatServer.loginElsewhere(account);
    }

    /** Sets the expert's answering state as expert/openOrClose would. */
    public static void setOnline(final String expert, final boolean online) {
        locked(st -> {
            Expert e = st.needExpert(expert);
            long now = st.now();
            e.online = online;
            if (online) {
                e.onlineSince = now;
                e.lastAnswerTime = now;
            }
            return null;
        });
    }

    // ================================================================== SMS outbox

    /** The last SMS text sent to the phone (verification code or new password), or null. */
    public static String lastSms(final String phone) {
        return locked(st -> {
            Store.Sms s = st.lastSms(phone);
            return s == null ? null : s.text;
        });
    }

    /** The code or new password carried by the last SMS to the phone, or null. */
    public static String lastCode(final String phone) {
        return locked(st -> {
            Store.Sms s = st.lastSms(phone);
            return s == null ? null : s.secret;
        });
    }

    /** Every SMS text sent to the phone, oldest first. */
    public static List<String> smsOutbox(final String phone) {
        return locked(st -> {
            List<String> list = new ArrayList<String>();
            List<Store.Sms> box = st.sms.get(phone);
            if (box != null) for (Store.Sms s : box) list.add(s.text);
            return list;
        });
    }

    // ================================================================== the farmer side

    /** A farmer (DEFAULT_FARMER) asks; see the long form. */
    public static String farmerAsk(String title) {
        return farmerAsk(title, DEFAULT_FARMER, DEFAULT_LOCATION);
    }

    /**
     * A farmer asks a question (title, then optional follow-up texts). Every expert who is
     * answering (openOrClose 1) gets a type-5 push (grab within 300 s) and a type-2 notice.
     * Returns the question UUID.
     */
    public static String farmerAsk(final String title, final String farmerName, final String location,
                                   final String... followUps) {
        return locked(st -> {
            Store.Farmer f = st.farmer(farmerName, location);
            Question q = st.newQuestion(f, title, location);
            for (String text : followUps) st.addTalk(q, 1, f.uuid, f.name, f.headImg, 1, text, "");
            long now = st.now();
            for (Expert e : st.experts.values()) {
                if (!Accounts.online(e, now)) continue;
                JSONArray answers = new JSONArray();
                for (Talk t : q.visibleTalks()) {
                    JSONObject a = obj();
                    a.put("id", t.id);
                    a.put("contentType", t.contentType);
                    a.put("createTime", t.createTime);
                    a.put("speakerName", t.speakerName);
                    a.put("content", t.content);
                    answers.add(a);
                }
                JSONObject question = obj();
                question.put("askerName", f.name);
                question.put("title", q.title);
                question.put("createTime", q.createTime);
                question.put("askerHeadImg", f.headImg);
                question.put("speaker", f.name);
                question.put("askAnswers", answers);
                JSONObject d = obj();
                d.put("questionUUID", q.uuid);
                d.put("createTime", q.createTime);
                d.put("expired", q.expired);
                d.put("question", question);
                st.push(e.imAccount, envelope(5, d));
                st.push(e.imAccount, notice(st, f.name + "提出了新问题：" + q.title, null));
            }
            return q.uuid;
        });
    }

    /** The asking farmer says something; the expert holding the question gets it as a type-1 message. Returns the message id. */
    public static int farmerSay(final String questionUUID, final String text) {
        return farmerSend(questionUUID, 1, text, "");
    }

    /** The farmer sends a picture (kept and served back); pushed as type 1 to the holder. Returns the message id. */
    public static int farmerSendPicture(final String questionUUID, final String fileName, final byte[] bytes) {
        String url = locked(st -> st.storeFile(fileName, null, bytes));
        return farmerSend(questionUUID, 2, url, "");
    }

    /** The farmer sends a voice clip of the given seconds; pushed as type 1 to the holder. Returns the message id. */
    public static int farmerSendVoice(final String questionUUID, final String fileName, final byte[] bytes,
                                      final int seconds) {
        String url = locked(st -> st.storeFile(fileName, "audio/aac", bytes));
        return farmerSend(questionUUID, 3, url, String.valueOf(seconds));
    }

    private static int farmerSend(final String questionUUID, final int contentType, final String content,
                                  final String remark) {
        return locked(st -> {
            Question q = st.needQuestion(questionUUID);
            if (q.step == 3) throw new IllegalStateException("question closed: " + questionUUID);
            Talk t = st.addTalk(q, 1, q.farmer.uuid, q.farmer.name, q.farmer.headImg, contentType, content, remark);
            pushTalk(st, q, t);
            return t.id;
        });
    }

    /** The farmer accepts the answer: the question closes (step 3, favourite) and its expert earns 首次采纳 or 采纳. */
    public static void farmerAccept(final String questionUUID) {
        locked(st -> {
            Question q = st.needQuestion(questionUUID);
            if (q.holder == null) throw new IllegalStateException("nobody answers " + questionUUID);
            if (q.favorite) return null;
            Expert e = st.experts.get(q.holder);
            boolean first = true;
            for (Point p : e.points) if (p.action.equals("采纳") || p.action.equals("首次采纳")) first = false;
            q.step = 3;
            q.favorite = true;
            if (first) st.addPoints(e, "首次采纳", Store.PTS_FIRST_ACCEPTED);
            else st.addPoints(e, "采纳", Store.PTS_ACCEPTED);
            return null;
        });
    }

    /** The farmer closes the question without accepting (step 3). */
    public static void farmerClose(final String questionUUID) {
        locked(st -> {
            st.needQuestion(questionUUID).step = 3;
            return null;
        });
    }

    /** A type-2 system notice to the expert (phone or uuid); targetUrl may be null. Returns the pushed text. */
    public static String systemNotice(final String expert, final String text, final String targetUrl) {
        return locked(st -> {
            Expert e = st.needExpert(expert);
            JSONObject m = notice(st, text, targetUrl);
            st.push(e.imAccount, m);
            return JSON.toJSONString(m);
        });
    }

    /**
     * Another expert (phone or uuid) takes a new question of DEFAULT_FARMER and answers it in text,
     * so there is something to review. No pushes. Returns the question UUID.
     */
    public static String otherExpertAnswers(final String expert, final String title, final String answer) {
        return locked(st -> {
            Expert e = st.needExpert(expert);
            Question q = st.newQuestion(st.farmer(DEFAULT_FARMER, DEFAULT_LOCATION), title, null);
            q.holder = e.uuid;
            q.step = 2;
            st.addTalk(q, 2, e.uuid, e.name, e.headImg, 1, answer, "");
            return q.uuid;
        });
    }

    /** The expert (phone or uuid) says something in a question (grabbing it if free). No push. Returns the message id. */
    public static int expertSays(final String expert, final String questionUUID, final String text) {
        return locked(st -> {
            Expert e = st.needExpert(expert);
            Question q = st.needQuestion(questionUUID);
            if (q.holder == null) {
                q.holder = e.uuid;
                q.step = 2;
            } else if (!q.holder.equals(e.uuid)) {
                throw new IllegalStateException("held by another expert: " + questionUUID);
            }
            return st.addTalk(q, 2, e.uuid, e.name, e.headImg, 1, text, "").id;
        });
    }

    /** The reviewer (phone or uuid) reviews an answered question: suggest 0 agree, 1 question with a reason. Returns the review id. */
    public static String review(final String reviewer, final String questionUUID, final int suggest, final String reason) {
        return locked(st -> {
            Reply r = Questions.review(st, st.needExpert(reviewer), questionUUID, String.valueOf(suggest), reason);
            JSONObject o = JSON.parseObject(new String(r.body, StandardCharsets.UTF_8));
            if (o.getIntValue("code") != 100) throw new IllegalStateException(o.getJSONObject("data").getString("msg"));
            return o.getJSONObject("data").getString("msg");
        });
    }

    // ================================================================== update

    /** Publishes an update; sign-in and /v1/update return it. Returns the download URL (a small file served here). */
    public static String publishUpdate(final int versionCode, final String versionName, final String desc,
                                       final boolean forced) {
        return locked(st -> {
            Store.Update u = new Store.Update();
            u.versionId = st.nextVersionId++;
            u.versionCode = versionCode;
            u.versionName = versionName;
            u.desc = desc == null ? "" : desc;
            u.forced = forced;
            u.releaseDate = st.now();
            u.url = st.storeFileAs("expert-" + versionName.replaceAll("[^A-Za-z0-9._-]", "_") + ".apk",
                    "application/vnd.android.package-archive", apk(versionCode, versionName));
            st.update = u;
            return u.url;
        });
    }

    /** Withdraws the published update. */
    public static void withdrawUpdate() {
        locked(st -> {
            st.update = null;
            return null;
        });
    }

    // ================================================================== read-outs

    /** HTTP requests the stand-in answered since the last reset (any path, files included). */
    public static int requestCount() {
        return locked(st -> st.requests);
    }

    public static boolean tokenLive(final String token) {
        return locked(st -> token != null && st.byToken.containsKey(token));
    }

    /** The expert's live token, or null when logged out. */
    public static String tokenOf(final String expert) {
        return locked(st -> st.needExpert(expert).token);
    }

    /** The expert's uuid (from phone or uuid). */
    public static String uuidOf(final String expert) {
        return locked(st -> st.needExpert(expert).uuid);
    }

    /**
     * Stored fields: uuid, phoneNo, name, headImg, idCardImg, location, latlng, deviceNo, company, department,
     * departmentTel, detailInfo, achievements, identityCard, professional, diplomaNo, step, status,
     * passwordHash, imAccount, imPassword, inviteCode, invitedBy, token, online, specieIds, questionTypeIds,
     * earnPoint, answerNum, fansNum, thirdParty (comma list of "type|userId").
     */
    public static Map<String, String> profile(final String expert) {
        return locked(st -> {
            Expert e = st.needExpert(expert);
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("uuid", e.uuid);
            m.put("phoneNo", e.phone);
            m.put("name", e.name);
            m.put("headImg", e.headImg);
            m.put("idCardImg", e.idCardImg);
            m.put("location", e.location);
            m.put("latlng", e.latlng);
            m.put("deviceNo", e.deviceNo);
            m.put("company", e.company);
            m.put("department", e.department);
            m.put("departmentTel", e.departmentTel);
            m.put("detailInfo", e.detailInfo);
            m.put("achievements", e.achievements);
            m.put("identityCard", e.identityCard);
            m.put("professional", e.professional);
            m.put("diplomaNo", e.diplomaNo);
            m.put("step", e.step);
            m.put("status", e.status);
            m.put("passwordHash", e.pwHash);
            m.put("imAccount", e.imAccount);
            m.put("imPassword", e.imPassword);
            m.put("inviteCode", e.inviteCode);
            m.put("invitedBy", e.invitedBy);
            m.put("token", e.token);
            m.put("online", String.valueOf(Accounts.online(e, st.now())));
            m.put("specieIds", join(e.specieIds));
            m.put("questionTypeIds", join(e.questionTypeIds));
            m.put("earnPoint", String.valueOf(e.earned()));
            m.put("answerNum", String.valueOf(Accounts.answerNum(st, e)));
            m.put("fansNum", String.valueOf(Accounts.fansNum(st, e)));
            List<String> bound = new ArrayList<String>();
            for (Map.Entry<String, Expert> b : st.thirdParty.entrySet()) if (b.getValue() == e) bound.add(b.getKey());
            m.put("thirdParty", join(bound));
            return Collections.unmodifiableMap(m);
        });
    }

    /** Point events of the expert, oldest first. */
    public static List<Point> points(final String expert) {
        return locked(st -> copies(st.needExpert(expert).points));
    }

    public static boolean isOnline(final String expert) {
        return locked(st -> Accounts.online(st.needExpert(expert), st.now()));
    }

    /** Durations (seconds) reported by expert/onlineTime, in order. */
    public static List<Long> onlineDurations(final String expert) {
        return locked(st -> new ArrayList<Long>(st.needExpert(expert).onlineDurations));
    }

    public static List<Feedback> feedback(final String expert) {
        return locked(st -> copies(st.needExpert(expert).feedback));
    }

    /** Every message of the question, oldest first, withdrawn ones included (flagged). */
    public static List<Talk> messages(final String questionUUID) {
        return locked(st -> copies(st.needQuestion(questionUUID).talks));
    }

    /** Uuid of the expert holding the question, or null. */
    public static String holder(final String questionUUID) {
        return locked(st -> st.needQuestion(questionUUID).holder);
    }

    /** 1 waiting to be grabbed, 2 held, 3 closed. */
    public static int step(final String questionUUID) {
        return locked(st -> st.needQuestion(questionUUID).step);
    }

    public static List<Review> reviews(final String questionUUID) {
        return locked(st -> copies(st.needQuestion(questionUUID).reviews));
    }

    /** Uuids of all questions, oldest first. */
    public static List<String> questions() {
        return locked(st -> new ArrayList<String>(st.questions.keySet()));
    }

    /** Bytes of a file the stand-in serves (by its URL or name), or null. */
    public static byte[] file(final String urlOrName) {
        return locked(st -> {
            String name = urlOrName.substring(urlOrName.lastIndexOf('/') + 1);
            Store.FileItem f = st.files.get(name);
            return f == null ? null : f.bytes.clone();
        });
    }

    // ================================================================== small helpers

    /** Copies of the items, so that read-outs do not share state with the store. */
    @SuppressWarnings("unchecked")
    private static <T extends Record> List<T> copies(List<T> items) {
        List<T> list = new ArrayList<T>();
        for (T t : items) list.add((T) t.copy());
        return list;
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) sb.append(',');
            sb.append(s);
        }
        return sb.toString();
    }

    /** A solid-colour PNG. */
    static byte[] png(int w, int h, int r, int g, int b) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(r);
                    raw.write(g);
                    raw.write(b);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            d.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            int32(ihdr, w);
            int32(ihdr, h);
            ihdr.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void int32(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24);
        o.write(v >>> 16);
        o.write(v >>> 8);
        o.write(v);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    /** A small zip standing in for the update's APK. */
    static byte[] apk(int versionCode, String versionName) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bos);
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("Stand-in update package of the expert app\nversionCode=" + versionCode
                    + "\nversionName=" + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bos.toByteArray();
        } catch (java.io.IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
