/*
 * Stand-in for the app's backend (test side only): the question side of /v1/ — grabbing a
 * question, reading it and its step, speaking in it, withdrawing a message, the expert's own
 * question lists, and the peer review of other experts' answers.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Http.Reply;
import backend.Http.Req;
import backend.Store.Expert;
import backend.Store.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static backend.Http.fail;
import static backend.Http.obj;
import static backend.Http.ok;

final class Questions {

    private Questions() {
    }

    static final int FAIL = 103;

    // ------------------------------------------------------------------ JSON shapes

    static JSONObject talk(Backend.Talk t, boolean withSpeakerName) {
        JSONObject o = obj();
        o.put("id", t.id);
        o.put("contentType", t.contentType);
        o.put("createTime", t.createTime);
        o.put("speakerType", String.valueOf(t.speakerType));
        o.put("speakerUUID", t.speakerUUID);
        o.put("speakerPic", t.speakerPic);
        if (withSpeakerName) o.put("speakerName", t.speakerName);
        else o.put("speaker", t.speakerName);
        o.put("content", t.content);
        if (t.contentType == 3) o.put("remark", remark(t.remark));
        return o;
    }

    static String remark(String r) {
        try {
            return String.valueOf(Integer.parseInt(r.trim()));
        } catch (Exception ex) {
            try {
                return String.valueOf((int) Math.round(Double.parseDouble(r.trim())));
            } catch (Exception ex2) {
                return "0";
            }
        }
    }

    static JSONObject page(List<JSONObject> items, String pageNum) {
        int p = 1;
        try {
            p = Math.max(1, Integer.parseInt(pageNum.trim()));
        } catch (Exception ignored) {
            // page 1
        }
        int total = (items.size() + Store.PAGE_SIZE - 1) / Store.PAGE_SIZE;
        int from = Math.min(items.size(), (p - 1) * Store.PAGE_SIZE);
        int to = Math.min(items.size(), from + Store.PAGE_SIZE);
        JSONObject o = obj();
        o.put("pageIndex", p);
        o.put("totalPages", total);
        o.put("isHaveNextPage", p < total);
        o.put("pageDatas", new JSONArray(new ArrayList<Object>(items.subList(from, to))));
        return o;
    }

    static Comparator<Question> NEWEST_FIRST = new Comparator<Question>() {
        @Override
        public int compare(Question a, Question b) {
            return Long.compare(b.createTime, a.createTime);
        }
    };

    // ------------------------------------------------------------------ endpoints

    /** POST question/{uuid}/seize. */
    static Reply seize(Store st, Expert e, String uuid) {
        Question q = st.questions.get(uuid);
        if (q == null) return fail(FAIL, "问题不存在");
        if (e.uuid.equals(q.holder)) return ok(obj());
        if (q.step == 3) return fail(FAIL, "该问题已关闭");
        if (q.holder != null) return fail(FAIL, "该问题已被其他专家抢答");
        if (!e.certified()) return fail(FAIL, "您尚未通过专家认证");
        long now = st.now();
        if (now - q.createTime > q.expired * 1000L) return fail(FAIL, "该问题已过期");
        q.holder = e.uuid;
        q.step = 2;
        q.dispatchType = "1";
        return ok(obj());
    }

    /** POST question/{uuid}. */
    static Reply detail(Store st, String uuid) {
        Question q = st.questions.get(uuid);
        if (q == null) return fail(FAIL, "问题不存在");
        JSONObject d = obj();
        d.put("questionUUID", q.uuid);
        d.put("createTime", q.createTime);
        d.put("title", q.title);
        d.put("askerUUID", q.farmer.uuid);
        d.put("askerHeadImg", q.farmer.headImg);
        d.put("askerName", q.farmer.name);
        d.put("location", q.location);
        JSONArray a = new JSONArray();
        for (Backend.Talk t : q.visibleTalks()) a.add(talk(t, true));
        d.put("askAnswers", a);
        return ok(d);
    }

    /** POST question/{uuid}/step. */
    static Reply step(Store st, String uuid) {
        Question q = st.questions.get(uuid);
        if (q == null) return fail(FAIL, "问题不存在");
        JSONObject d = obj();
        d.put("step", q.step);
        d.put("isFavorite", q.favorite);
        d.put("isComment", !q.reviews.isEmpty());
        d.put("answerCount", q.visibleTalks().size());
        return ok(d);
    }

    /** POST question/{uuid}/speak (text form, picture part or voice part). Sends nothing to the expert. */
    static Reply speak(Store st, Req r, Expert e, String uuid) {
        Question q = st.questions.get(uuid);
        if (q == null) return fail(FAIL, "问题不存在");
        if (!e.uuid.equals(q.holder)) return fail(FAIL, "您不是该问题的解答专家");
        if (q.step == 3) return fail(FAIL, "该问题已关闭");
        Backend.Feedback m = Accounts.content(st, r);
        if (m == null) return fail(FAIL, "消息内容不能为空");
        Backend.Talk t = st.addTalk(q, 2, e.uuid, e.name, e.headImg, m.contentType, m.content, m.duration);
        JSONObject s = obj();
        s.put("id", t.id);
        s.put("speakerUUID", t.speakerUUID);
        s.put("createTime", t.createTime);
        s.put("contentType", t.contentType);
        s.put("content", t.content);
        JSONArray success = new JSONArray();
        success.add(s);
        JSONObject d = obj();
        d.put("success", success);
        return ok(d);
    }

    /** POST talk/{id}/cancel: withdraws the expert's last message. */
    static Reply cancel(Store st, Req r, Expert e, String idText) {
        int id;
        try {
            id = Integer.parseInt(idText.trim());
        } catch (NumberFormatException ex) {
            return fail(FAIL, "消息不存在");
        }
        Backend.Talk talk = null;
        Question in = null;
        List<Question> where = new ArrayList<Question>();
        Question named = st.questions.get(r.p("questionId"));
        if (named != null) where.add(named);
        else where.addAll(st.questions.values());
        for (Question q : where)
            for (Backend.Talk t : q.talks)
                if (t.id == id) {
                    talk = t;
                    in = q;
                }
        if (talk == null) return fail(FAIL, "消息不存在");
        if (talk.speakerType != 2 || !e.uuid.equals(talk.speakerUUID)) return fail(FAIL, "只能撤回自己的消息");
        if (talk.withdrawn) return fail(FAIL, "该消息已撤回");
        if (in.step == 3) return fail(FAIL, "该问题已关闭");
        Backend.Talk last = null;
        for (Backend.Talk t : in.talks)
            if (!t.withdrawn && t.speakerType == 2 && e.uuid.equals(t.speakerUUID)) last = t;
        if (last != talk) return fail(FAIL, "只能撤回最后一条消息");
        talk.withdrawn = true;
        return ok(obj());
    }

    /** POST expert/answerQuestion: (2,0) unanswered, (2,1) answered, (3,"") closed; pages of 10. */
    static Reply mine(Store st, Req r, Expert e) {
        String step = r.p("step").trim(), reply = r.p("reply").trim();
        List<Question> list = new ArrayList<Question>();
        for (Question q : st.questions.values()) {
            if (!e.uuid.equals(q.holder)) continue;
            if (!step.isEmpty() && !step.equals(String.valueOf(q.step))) continue;
            if ("0".equals(reply) && q.answeredBy(e.uuid)) continue;
            if ("1".equals(reply) && !q.answeredBy(e.uuid)) continue;
            list.add(q);
        }
        Collections.sort(list, NEWEST_FIRST);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Question q : list) {
            int mineCount = 0;
            for (Backend.Talk t : q.visibleTalks()) if (e.uuid.equals(t.speakerUUID)) mineCount++;
            JSONObject farmer = obj();
            farmer.put("id", q.farmer.uuid);
            farmer.put("name", q.farmer.name);
            farmer.put("headImg", q.farmer.headImg);
            JSONObject o = obj();
            o.put("farmer", farmer);
            o.put("title", q.title);
            o.put("location", q.location);
            o.put("answerNum", String.valueOf(mineCount));
            o.put("createTime", q.createTime);
            o.put("dispatchType", q.dispatchType);
            o.put("questionUUID", q.uuid);
            items.add(o);
        }
        return ok(page(items, r.p("pageNum")));
    }

    /** GET expert/comment/chose: answered questions of other experts this expert has not reviewed. */
    static Reply toReview(Store st, Expert e) {
        List<Question> list = new ArrayList<Question>();
        for (Question q : st.questions.values()) {
            if (q.holder == null || q.holder.equals(e.uuid)) continue;
            if (!q.answeredBy(q.holder)) continue;
            if (q.reviewBy(e.uuid) != null) continue;
            list.add(q);
        }
        Collections.sort(list, NEWEST_FIRST);
        JSONArray a = new JSONArray();
        for (Question q : list) {
            if (a.size() >= Store.PAGE_SIZE) break;
            JSONObject o = obj();
            o.put("id", q.id);
            o.put("questionUUID", q.uuid);
            o.put("createTime", q.createTime);
            o.put("title", q.title);
            o.put("askerHeadImg", q.farmer.headImg);
            o.put("negativeNum", String.valueOf(q.count(1)));
            o.put("affirmativeNum", String.valueOf(q.count(0)));
            JSONArray talks = new JSONArray();
            for (Backend.Talk t : q.visibleTalks()) talks.add(talk(t, false));
            o.put("askAnswers", talks);
            a.add(o);
        }
        return ok(a);
    }

    /** POST expert/comment/do: suggest 0 agrees, 1 questions with a reason; one review per expert and question. */
    static Reply review(Store st, Expert e, String questionUUID, String suggestText, String content) {
        Question q = st.questions.get(questionUUID);
        if (q == null) return fail(FAIL, "问题不存在");
        if (q.holder == null || !q.answeredBy(q.holder)) return fail(FAIL, "该问题尚未解答");
        if (q.holder.equals(e.uuid)) return fail(FAIL, "不能点评自己的解答");
        if (q.reviewBy(e.uuid) != null) return fail(FAIL, "您已点评过该问题");
        int suggest;
        if ("0".equals(suggestText.trim())) suggest = 0;
        else if ("1".equals(suggestText.trim())) suggest = 1;
        else return fail(FAIL, "点评类型不正确");
        if (suggest == 1 && (content == null || content.trim().isEmpty())) return fail(FAIL, "请填写质疑的理由");
        Backend.Review rv = new Backend.Review();
        rv.id = Store.uuid();
        rv.questionUUID = q.uuid;
        rv.reviewerUUID = e.uuid;
        rv.reviewerName = e.name;
        rv.suggest = suggest;
        rv.content = content == null ? "" : content;
        rv.createTime = st.now();
        q.reviews.add(rv);
        JSONObject d = obj();
        d.put("msg", rv.id);
        return ok(d);
    }

    static JSONObject reviewItem(Question q, List<Backend.Review> comments) {
        JSONObject o = obj();
        o.put("questionUUID", q.uuid);
        o.put("title", q.title);
        o.put("createTime", q.createTime);
        o.put("negativeNum", String.valueOf(q.count(1)));
        o.put("affirmativeNum", String.valueOf(q.count(0)));
        JSONArray list = new JSONArray();
        for (Backend.Review rv : comments) {
            JSONObject c = obj();
            c.put("answerUuid", rv.reviewerUUID);
            c.put("content", rv.content);
            c.put("createTime", rv.createTime);
            list.add(c);
        }
        o.put("commentExpertList", list);
        return o;
    }

    /** POST expert/expertAssess: the questions this expert agreed with (0) or questioned (1), newest review first. */
    static Reply myReviews(Store st, Req r, Expert e) {
        final int suggest = "1".equals(r.p("suggest").trim()) ? 1 : 0;
        List<Backend.Review> mine = new ArrayList<Backend.Review>();
        for (Question q : st.questions.values()) {
            Backend.Review rv = q.reviewBy(e.uuid);
            if (rv != null && rv.suggest == suggest) mine.add(rv);
        }
        Collections.sort(mine, new Comparator<Backend.Review>() {
            @Override
            public int compare(Backend.Review a, Backend.Review b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Backend.Review rv : mine) {
            Question q = st.questions.get(rv.questionUUID);
            List<Backend.Review> comments = new ArrayList<Backend.Review>();
            comments.add(rv);
            for (Backend.Review other : q.reviews)
                if (other != rv && other.suggest == suggest) comments.add(other);
            items.add(reviewItem(q, comments));
        }
        return ok(page(items, r.p("pageNum")));
    }

    /** POST expert/assessExpert: this expert's answers that other experts questioned. */
    static Reply questionedAnswers(Store st, Req r, Expert e) {
        List<Question> list = new ArrayList<Question>();
        for (Question q : st.questions.values())
            if (e.uuid.equals(q.holder) && q.count(1) > 0) list.add(q);
        Collections.sort(list, new Comparator<Question>() {
            @Override
            public int compare(Question a, Question b) {
                return Long.compare(latestQuery(b), latestQuery(a));
            }
        });
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Question q : list) {
            List<Backend.Review> comments = new ArrayList<Backend.Review>();
            for (Backend.Review rv : q.reviews) if (rv.suggest == 1) comments.add(rv);
            items.add(reviewItem(q, comments));
        }
        return ok(page(items, r.p("pageNum")));
    }

    static long latestQuery(Question q) {
        long t = 0;
        for (Backend.Review rv : q.reviews) if (rv.suggest == 1) t = Math.max(t, rv.createTime);
        return t;
    }

    /** POST question/getQuestionComment: the reasons given on a question (uuid = the question's UUID), paged. */
    static Reply comments(Store st, Req r) {
        Question q = st.questions.get(r.p("uuid"));
        if (q == null) q = st.questions.get(r.p("questionUUID"));
        if (q == null) return fail(FAIL, "问题不存在");
        int suggest = "0".equals(r.p("suggest").trim()) ? 0 : 1;
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Backend.Review rv : q.reviews) {
            if (rv.suggest != suggest) continue;
            JSONObject o = obj();
            o.put("content", rv.content);
            o.put("createTime", rv.createTime);
            o.put("answerUuid", rv.reviewerUUID);
            items.add(o);
        }
        return ok(page(items, r.p("pageNum")));
    }
}
