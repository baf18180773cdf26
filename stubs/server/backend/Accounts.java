/*
 * Stand-in for the app's backend (test side only): the account side of /v1/ — sign-in, login,
 * SMS codes, register, certification, uploads of head and ID-card images, species and question
 * types, profile, points, invite/share codes, password change, logout, feedback, online state,
 * update check and third-party login/binding.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Http.Reply;
import backend.Http.Req;
import backend.Store.Expert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Http.fail;
import static backend.Http.obj;
import static backend.Http.ok;

final class Accounts {

    private Accounts() {
    }

    static final int FAIL = 103;

    // ------------------------------------------------------------------ JSON shapes

    /** The expert's species as speciesList shows them; sign-in's mySpecies adds each one's quantifier. */
    static JSONArray species(Expert e, boolean withQuantifier) {
        Store.Catalogue c = Store.catalogue();
        JSONArray a = new JSONArray();
        for (String id : e.specieIds) {
            String[] s = c.species.get(id);
            if (s == null) continue;
            JSONObject o = obj();
            o.put("specie", s[0]);
            o.put("specieId", id);
            o.put("type_id", Integer.parseInt(s[1]));
            if (withQuantifier) o.put("quantifier", s[2]);
            a.add(o);
        }
        return a;
    }

    static JSONArray questionTypes(Expert e) {
        Store.Catalogue c = Store.catalogue();
        JSONArray a = new JSONArray();
        for (String id : e.questionTypeIds) {
            String name = c.types.get(id);
            if (name == null) continue;
            JSONObject o = obj();
            o.put("name", name);
            o.put("id", id);
            a.add(o);
        }
        return a;
    }

    static int answerNum(Store st, Expert e) {
        int n = 0;
        for (Store.Question q : st.questions.values())
            if (e.uuid.equals(q.holder) && q.answeredBy(e.uuid)) n++;
        return n;
    }

    static int fansNum(Store st, Expert e) {
        Set<String> fans = new HashSet<String>();
        for (Store.Question q : st.questions.values())
            if (e.uuid.equals(q.holder) && q.favorite) fans.add(q.farmer.uuid);
        return fans.size();
    }

    static String grade(Expert e) {
        return String.valueOf(1 + e.earned() / 100);
    }

    /** expertInfo of login / register / third-party login (every key the parsers read, in their order). */
    static JSONObject expertInfo(Store st, Expert e) {
        JSONObject o = obj();
        o.put("uuid", e.uuid);
        o.put("name", e.name);
        o.put("headImg", e.headImg);
        o.put("location", e.location);
        o.put("grade", grade(e));
        o.put("imAccount", e.imAccount);
        o.put("imPassword", e.imPassword);
        o.put("phoneNo", e.phone);
        o.put("answerNum", String.valueOf(answerNum(st, e)));
        o.put("resolveNum", String.valueOf(answerNum(st, e)));
        o.put("earnPoint", String.valueOf(e.earned()));
        o.put("leftPoint", String.valueOf(e.earned()));
        o.put("fansNum", String.valueOf(fansNum(st, e)));
        putProfile(o, e);
        o.put("step", e.step);
        o.put("status", e.status);
        return o;
    }

    /** The certification profile, in the order both expertInfo and sign-in's userInfo carry it. */
    static void putProfile(JSONObject o, Expert e) {
        o.put("professional", e.professional);
        o.put("speciesList", species(e, false));
        o.put("company", e.company);
        o.put("department", e.department);
        o.put("departmentTel", e.departmentTel);
        o.put("detailInfo", e.detailInfo);
        o.put("achievements", e.achievements);
        o.put("questionTypes", questionTypes(e));
    }

    static JSONObject loginData(Store st, Expert e) {
        JSONObject d = obj();
        d.put("token", e.token);
        d.put("expertInfo", expertInfo(st, e));
        d.put("professions", new JSONArray(new ArrayList<Object>(Store.catalogue().professions)));
        return d;
    }

    /** 100 with login data when certified, 300 (with step/status) while certification is unfinished. */
    static Reply loggedIn(Store st, Expert e) {
        return Http.code(e.certified() ? 100 : 300, loginData(st, e));
    }

    static JSONObject updateObject(Store st) {
        Store.Update u = st.update;
        JSONObject o = obj();
        o.put("versionId", String.valueOf(u.versionId));
        o.put("currentVersionInside", String.valueOf(u.versionCode));
        o.put("currentVersionOutside", u.versionName);
        o.put("releaseDate", String.valueOf(u.releaseDate));
        o.put("updateDesc", u.desc);
        o.put("forceUpdate", String.valueOf(u.forced));
        o.put("downloadURL", u.url);
        return o;
    }

    // ------------------------------------------------------------------ sessions

    /** The expert whose live token the request carries, or null. */
    static Expert session(Store st, Req r) {
        return st.byToken.get(r.p("token"));
    }

    /** 102 for a request without a live token. */
    static Reply sessionExpired() {
        return fail(102, "登录已过期，请重新登录");
    }

    /** The expert whose phoneNo and password (MD5) the request carries, or null. */
    static Expert byCredentials(Store st, Req r) {
        Expert e = st.byPhone.get(r.p("phoneNo").trim());
        return e != null && e.pwHash.equalsIgnoreCase(r.p("password")) ? e : null;
    }

    // ------------------------------------------------------------------ endpoints

    /** POST sign/expert. */
    static Reply signIn(Store st, Req r) {
        Expert e = session(st, r);
        if (e == null || (r.has("uuid") && !r.p("uuid").isEmpty() && !r.p("uuid").equals(e.uuid)))
            return sessionExpired();
        if (!r.p("deviceNo").isEmpty()) e.deviceNo = r.p("deviceNo");
        if (!r.p("location").isEmpty()) e.location = r.p("location");
        if (!r.p("latlng").isEmpty()) e.latlng = r.p("latlng");
        long now = st.now();
        long today = Store.day(now);
        if (e.lastSignInDay != today) {
            e.lastSignInDay = today;
            st.addPoints(e, "签到", Store.PTS_SIGN_IN);
        }
        Store.Catalogue c = Store.catalogue();
        JSONObject d = obj();
        d.put("useEncrypt", 0);
        d.put("token", e.token);
        JSONObject species = obj();
        species.put("plants", c.plants.clone());
        species.put("animals", c.animals.clone());
        d.put("species", species);
        d.put("mySpecies", species(e, true));
        d.put("questionTypes", c.questionTypes.clone());
        JSONObject u = obj();
        u.put("uuid", e.uuid);
        u.put("name", e.name);
        u.put("location", e.location);
        u.put("headImg", e.headImg);
        u.put("deviceNo", e.deviceNo);
        u.put("phoneNo", e.phone);
        u.put("grade", grade(e));
        u.put("imAccount", e.imAccount);
        u.put("imPassword", e.imPassword);
        u.put("groupNo", "0");
        putProfile(u, e);
        u.put("lastAnswerTime", e.lastAnswerTime > 0 ? String.valueOf(e.lastAnswerTime) : "");
        u.put("isReceiveMission", online(e, now) ? 1 : 0);
        d.put("userInfo", u);
        d.put("update", st.update == null ? "" : updateObject(st));
        d.put("expertIdle", idleSeconds(e, now));
        JSONObject o = obj();
        o.put("code", 100);
        o.put("compressed", false);
        o.put("data", d);
        return Reply.json(o);
    }

    static boolean online(Expert e, long now) {
        if (e.online && now - e.onlineSince >= Store.ANSWER_SECONDS * 1000L) e.online = false;
        return e.online;
    }

    static int idleSeconds(Expert e, long now) {
        if (!online(e, now)) return Store.ANSWER_SECONDS;
        return (int) Math.max(0, (e.onlineSince + Store.ANSWER_SECONDS * 1000L - now) / 1000);
    }

    /** POST expert/login. */
    static Reply login(Store st, Req r) {
        Expert e = byCredentials(st, r);
        if (e == null) return fail(102, "账号或密码错误");
        if (!r.p("deviceNo").isEmpty()) e.deviceNo = r.p("deviceNo");
        st.issueToken(e);
        return loggedIn(st, e);
    }

    /** POST expert/sendCode. */
    static Reply sendCode(Store st, Req r) {
        String phone = r.p("phoneNo").trim();
        if (phone.isEmpty()) return fail(FAIL, "请输入手机号");
        String code = Store.digits(6);
        st.codes.put(phone, code);
        st.sms(phone, "您的验证码是" + code + "，10分钟内有效。", code);
        return ok(obj());
    }

    /** POST expert/forgetPassword. */
    static Reply forgetPassword(Store st, Req r) {
        String phone = r.p("phoneNo").trim();
        Expert e = st.byPhone.get(phone);
        if (e == null) return fail(FAIL, "该手机号尚未注册");
        String pw = Store.password();
        e.pwHash = Store.md5(pw);
        st.sms(phone, "您的新密码是" + pw + "，请登录后及时修改。", pw);
        return ok(obj());
    }

    /**
     * POST expert/register. A new phone gets 100 (the app then asks for an invite code). A phone
     * already registered with the same password and unfinished certification gets 300 with its
     * step (the app resumes certification); any other registered phone is refused.
     */
    static Reply register(Store st, Req r) {
        String phone = r.p("phoneNo").trim();
        if (phone.isEmpty()) return fail(FAIL, "请输入手机号");
        if (r.p("password").isEmpty()) return fail(FAIL, "请输入密码");
        String code = st.codes.get(phone);
        if (code == null || !code.equals(r.p("code").trim())) return fail(FAIL, "验证码错误");
        Expert e = st.byPhone.get(phone);
        if (e != null && (e.certified() || !e.pwHash.equalsIgnoreCase(r.p("password"))))
            return fail(FAIL, "该手机号已注册");
        st.codes.remove(phone);
        boolean fresh = e == null;
        if (fresh) {
            e = st.newExpert(phone, r.p("password").toLowerCase());
            e.location = r.p("location");
        }
        if (!r.p("deviceNo").isEmpty()) e.deviceNo = r.p("deviceNo");
        String userId = r.p("userId"), type = r.p("account_type");
        if (!userId.isEmpty() && !type.isEmpty() && !"null".equals(userId)) st.thirdParty.put(type + "|" + userId, e);
        st.issueToken(e);
        return fresh ? Http.code(100, loginData(st, e)) : loggedIn(st, e);
    }

    /** POST expert/codeRegister. */
    static Reply codeRegister(Store st, Req r, Expert e) {
        Expert inviter = st.byInviteCode(r.p("inviteCode"));
        if (inviter == null || inviter == e) return fail(FAIL, "邀请码无效");
        if (e.invitedBy != null) return fail(FAIL, "您已填写过邀请码");
        e.invitedBy = inviter.uuid;
        st.addPoints(inviter, "邀请码注册", Store.PTS_INVITE);
        return ok(obj());
    }

    /** POST expert/certificate (step 1, then step 11). */
    static Reply certificate(Store st, Req r, Expert e) {
        String step = r.p("step");
        JSONObject d = obj();
        if ("1".equals(step)) {
            if (r.p("name").trim().isEmpty()) return fail(FAIL, "请填写姓名");
            e.name = r.p("name");
            e.identityCard = r.p("identityCard");
            e.company = r.p("company");
            e.department = r.p("department");
            e.departmentTel = r.p("departmentTel");
            e.detailInfo = r.p("detailInfo");
            e.achievements = r.p("achievements");
            if ("0".equals(e.step)) e.step = "1";
            d.put("step", "1");
            return ok(d);
        }
        if ("11".equals(step)) {
            if ("0".equals(e.step)) return fail(FAIL, "请先完成第一步认证");
            e.professional = r.p("professional");
            e.diplomaNo = r.p("diplomaNo");
            st.completeCertification(e);
            d.put("step", "11");
            d.put("status", e.status);
            return ok(d);
        }
        return fail(FAIL, "认证步骤不正确");
    }

    static Http.Part firstFile(Req r) {
        for (Http.Part p : r.files.values()) return p;
        return null;
    }

    /** POST multipart expert/headImgUpload and expert/identityCardImgUpload. */
    static Reply imageUpload(Store st, Req r, Expert e, boolean head) {
        Http.Part p = firstFile(r);
        if (p == null || p.bytes.length == 0) return fail(FAIL, "没有收到图片");
        String url = st.storeFile(p.filename, p.contentType, p.bytes);
        if (head) e.headImg = url;
        else e.idCardImg = url;
        JSONObject d = obj();
        d.put("msg", url);
        return ok(d);
    }

    static List<String> ids(String csv) {
        List<String> list = new ArrayList<String>();
        for (String s : csv.split(",")) {
            s = s.trim();
            if (!s.isEmpty() && !list.contains(s)) list.add(s);
        }
        return list;
    }

    /** Replaces list by the ids in csv when the catalogue knows them all; else returns the first unknown id. */
    static String replaceIds(List<String> list, String csv, Map<String, ?> known) {
        List<String> ids = ids(csv);
        for (String id : ids) if (!known.containsKey(id)) return id;
        list.clear();
        list.addAll(ids);
        return null;
    }

    /** POST expert/updateExpertSpecie. */
    static Reply updateSpecies(Store st, Req r, Expert e) {
        String unknown = replaceIds(e.specieIds, r.p("specieIds"), Store.catalogue().species);
        return unknown != null ? fail(FAIL, "没有这个物种: " + unknown) : ok(species(e, false));
    }

    /** POST expert/updateQuestionType. */
    static Reply updateQuestionTypes(Store st, Req r, Expert e) {
        String unknown = replaceIds(e.questionTypeIds, r.p("qtIds"), Store.catalogue().types);
        return unknown != null ? fail(FAIL, "没有这个问题类型: " + unknown) : ok(questionTypes(e));
    }

    /** POST expert/update. */
    static Reply update(Store st, Req r, Expert e) {
        if (r.has("name")) {
            if (r.p("name").trim().isEmpty()) return fail(FAIL, "姓名不能为空");
            e.name = r.p("name");
        }
        if (r.has("professional")) e.professional = r.p("professional");
        if (r.has("company")) e.company = r.p("company");
        if (r.has("department")) e.department = r.p("department");
        if (r.has("departmentTel")) e.departmentTel = r.p("departmentTel");
        if (r.has("detailInfo")) e.detailInfo = r.p("detailInfo");
        if (r.has("achievements")) e.achievements = r.p("achievements");
        return ok(obj());
    }

    /** POST expert/dynamic. */
    static Reply dynamic(Store st, Expert e) {
        JSONObject d = obj();
        d.put("answerNum", String.valueOf(answerNum(st, e)));
        d.put("fansNum", String.valueOf(fansNum(st, e)));
        d.put("earnPoint", String.valueOf(e.earned()));
        return ok(d);
    }

    /** POST expert/pointDetail: every point event as it happened, oldest first. */
    static Reply pointDetail(Store st, Expert e) {
        JSONArray a = new JSONArray();
        for (Backend.Point p : e.points) {
            JSONObject o = obj();
            o.put("action", p.action);
            o.put("point", p.point);
            o.put("createTime", p.time);
            a.add(o);
        }
        return ok(a);
    }

    /** GET share/code. */
    static Reply shareCode(Store st, Expert e) {
        JSONObject d = obj();
        String who = e.name == null || e.name.isEmpty() ? "我" : e.name;
        d.put("content", who + "邀请您加入农业专家团队，注册时填写邀请码" + e.inviteCode + "即可获得积分。");
        d.put("target", Backend.BASE + "share/invite");
        d.put("title", "邀请您成为农业专家");
        d.put("pic", Backend.BASE + "files/" + Backend.SHARE_PIC);
        d.put("code", e.inviteCode);
        return ok(d);
    }

    /** GET share/invite?code=..: the page a shared link opens; each visit counts as a share of its owner. */
    static Reply shareVisit(Store st, Req r) {
        Expert owner = st.byInviteCode(r.p("code"));
        if (owner != null) st.addPoints(owner, "分享", Store.PTS_SHARE);
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>邀请您成为农业专家</title></head><body>"
                + (owner == null ? "<p>邀请码无效</p>"
                : "<p>邀请码：" + owner.inviteCode + "</p><p>下载专家端，注册时填写此邀请码。</p>")
                + "</body></html>";
        return Reply.bytes(200, "text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** POST expert/changePassWord. */
    static Reply changePassword(Store st, Req r, Expert e) {
        if (!e.pwHash.equalsIgnoreCase(r.p("oldPassWord"))) return fail(101, "原密码错误");
        if (r.p("passWord").isEmpty()) return fail(FAIL, "新密码不能为空");
        e.pwHash = r.p("passWord").toLowerCase();
        return ok(obj());
    }

    /** POST expert/loginout. */
    static Reply logout(Store st, Expert e) {
        e.online = false;
        st.endToken(e);
        return ok(obj());
    }

    /** POST expert/feedback (text form, picture part, or voice part "<file>.aac" + "<file>.aac_duration"). */
    static Reply feedback(Store st, Req r, Expert e) {
        Backend.Feedback f = content(st, r);
        if (f == null) return fail(FAIL, "反馈内容不能为空");
        e.feedback.add(f);
        return ok(obj());
    }

    /** Reads a text / picture / voice message from a speak or feedback request; null when there is none. */
    static Backend.Feedback content(Store st, Req r) {
        Backend.Feedback f = new Backend.Feedback();
        Http.Part p = firstFile(r);
        if (p != null) {
            f.url = st.storeFile(p.filename, p.contentType, p.bytes);
            String durationKey = p.name + "_duration";
            boolean voice = r.has(durationKey) || p.name.toLowerCase().endsWith(".aac");
            f.contentType = voice ? 3 : 2;
            f.content = f.url;
            f.duration = voice ? r.p(durationKey).trim() : "";
            if (voice && f.duration.isEmpty()) f.duration = "0";
        } else {
            if (r.p("content").trim().isEmpty()) return null;
            f.contentType = 1;
            f.content = r.p("content");
            f.duration = "";
            f.url = "";
        }
        f.createTime = st.now();
        return f;
    }

    /** POST update. */
    static Reply updateCheck(Store st) {
        return ok(st.update == null ? new JSONArray() : updateObject(st));
    }

    /** POST expert/openOrClose. */
    static Reply openOrClose(Store st, Req r, Expert e) {
        long now = st.now();
        JSONObject d = obj();
        if ("1".equals(r.p("status"))) {
            e.online = true;
            e.onlineSince = now;
            e.lastAnswerTime = now;
            d.put("expire", Store.ANSWER_SECONDS);
        } else if ("0".equals(r.p("status"))) {
            e.online = false;
            d.put("expire", 0);
        } else {
            return fail(FAIL, "状态不正确");
        }
        return ok(d);
    }

    /** POST expert/onlineTime. */
    static Reply onlineTime(Store st, Req r, Expert e) {
        try {
            e.onlineDurations.add(Long.parseLong(r.p("duration").trim()));
        } catch (NumberFormatException ex) {
            return fail(FAIL, "时长不正确");
        }
        return ok(obj());
    }

    /** POST expert/tp_login. */
    static Reply thirdPartyLogin(Store st, Req r) {
        Expert e = st.thirdParty.get(r.p("account_type") + "|" + r.p("userId"));
        if (e == null || r.p("userId").isEmpty()) return fail(102, "该第三方账号尚未绑定");
        st.issueToken(e);
        return loggedIn(st, e);
    }

    /** POST expert/tp_bind. */
    static Reply thirdPartyBind(Store st, Req r) {
        Expert e = byCredentials(st, r);
        if (e == null) return fail(102, "账号或密码错误");
        if (r.p("userId").isEmpty() || r.p("account_type").isEmpty()) return fail(FAIL, "第三方账号信息不完整");
        st.thirdParty.put(r.p("account_type") + "|" + r.p("userId"), e);
        if (!r.p("deviceNo").isEmpty()) e.deviceNo = r.p("deviceNo");
        st.issueToken(e);
        return loggedIn(st, e);
    }
}
