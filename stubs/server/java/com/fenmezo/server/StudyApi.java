// 应用后端服务器的替身（stand-in for the app's backend server）：主题岛、学习地图、解锁（钥匙、扫码）、
// 搜索、课程信息、学习进度和星星、挑战题、学习作品上报，以及诗人视频和拓展视频。
package com.fenmezo.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static com.fenmezo.server.GushiServer.o;

final class StudyApi {
  private StudyApi() {
  }

  static void register(GushiServer s) {
    Store st = s.store;
    s.on("home/themeList", r -> lands(st.arr("themes"), r.guest() == null ? 1 : r.guest().lastCate));
    s.on("poetryext/catelist", r -> lands(st.arr("extCates"), r.user().lastExtCate));
    s.on("poetry/catepoetrylist", r -> map(r, r.user()));
    s.on("visitor/catepoetrylist", r -> map(r, null));
    s.on("poetryext/list", r -> {
      Store.User u = r.user();
      u.lastExtCate = r.num("cateId");
      return o("list", items(st, u, 3, r.num("cateId")), "usernotKey", u.freeKeys());
    });
    s.on("poet/videolist", r -> {
      Store.User u = r.user();
      return o("list", items(st, u, 2, 0), "usernotKey", u.freeKeys());
    });
    s.on("home/search", r -> {
      Store.User u = r.user();
      String key = r.str("searchkey");
      JSONArray groups = new JSONArray();
      for (int land = 1; land <= 3; land++) {
        JSONArray list = new JSONArray();
        for (JSONObject it : st.lands.get(land).values()) {
          String author = land == 2 ? it.getString("name") : it.getString("author");
          if (!(it.getString("name") + author + it.getString("dynasty")).contains(key)) continue;
          list.add(o("poetryId", it.getIntValue("id"), "cateId", it.getIntValue("cate"), "name", it.getString("name"),
              "author", author, "dynasty", it.getString("dynasty"), "state", st.open(u, land, it)));
        }
        if (!list.isEmpty()) groups.add(o("name", st.arr("landNames").getString(land - 1), "type", land, "list", list));
      }
      return o("list", groups);
    });
    s.on("poetry/info", r -> {
      Store.User u = r.user();
      JSONObject p = st.item(1, r.num("poetryId"));
      if (!st.open(u, 1, p)) throw new GushiServer.Fail(308, "这首古诗还没有解锁哦");
      u.lastCate = p.getIntValue("cate");
      return study(r, u, p);
    });
    s.on("visitor/poetryinfo", r -> {
      JSONObject p = st.item(1, r.num("poetryId"));
      if (!st.open(null, 1, p)) throw new GushiServer.Fail(308, "登录后才能学习这首古诗哦");
      return study(r, null, p);
    });
    s.on("poetry/newset", r -> {
      Store.User u = r.user();
      JSONObject p = st.item(1, r.num("poetryId"));
      int g = r.num("progress");
      if (g < 1 || g > 4) throw new GushiServer.Fail(301, "参数错误，请稍后再试");
      if (!st.open(u, 1, p)) throw new GushiServer.Fail(308, "这首古诗还没有解锁哦");
      int[] pr = u.progress.computeIfAbsent(p.getIntValue("id"), k -> new int[2]);
      pr[0] = Math.max(pr[0], g);
      if (g == 3) {
        int a = r.num("answerQuestion"), t = r.num("totalQuestion");
        int star = a <= 0 || t <= 0 ? 0 : Math.max(1, 3 * Math.min(a, t) / t);
        pr[1] = Math.max(pr[1], star);
      }
      return o("schedule", pr[0], "star", pr[1]);
    });
    s.on("question/list", r -> {
      JSONObject p = st.item(1, r.num("poetryId"));
      JSONArray list = new JSONArray();
      JSONArray qs = p.getJSONArray("q");
      for (int n = 0; n < qs.size(); n++) list.add(question(r, p, qs.getJSONObject(n), p.getIntValue("id") * 10 + n + 1));
      return o("question_list", list);
    });
    s.on("poetry/keyunlock", r -> {
      Store.User u = r.user();
      int land = r.num("type");
      JSONObject it = st.item(land, r.num("poetryId"));
      if (st.open(u, land, it)) throw new GushiServer.Fail(307, "已经解锁过了");
      if (land != 1 && st.state(u, land, it) == 0) throw new GushiServer.Fail(308, "即将上线，敬请期待");
      if (u.freeKeys() <= 0) throw new GushiServer.Fail(305, "钥匙不够了，签到或邀请好友可以获得钥匙");
      u.usedKey++;
      u.unlocked.add(land + ":" + it.getIntValue("id"));
      return o("flag", true, "usernotKey", u.freeKeys());
    });
    s.on("poetry/scanunlock", r -> {
      Store.User u = r.user();
      int type = r.num("type");
      int land = type == 2 ? 3 : type == 3 ? 2 : 1; // 卡片二维码：1 古诗，2 拓展，3 诗人
      JSONObject it = st.item(land, r.num("poetryId"));
      u.unlocked.add(land + ":" + it.getIntValue("id"));
      return o("name", it.getString("name"), "objective", land == 1 ? objective(st, it) : null);
    });
    s.on("poetryext/info", r -> video(r, 3, "poetryId"));
    s.on("poet/videoinfo", r -> video(r, 2, "poetId"));
    s.on("poetryext/set", r -> learned(r, 3, "poetryId"));
    s.on("poet/videoset", r -> learned(r, 2, "poetId"));
    s.on("user/setnewrecording", r -> {
      Store.User u = r.user();
      int type = r.num("type");
      if (type < 1 || type > 3) throw new GushiServer.Fail(301, "参数错误，请稍后再试");
      JSONObject p = st.item(1, r.num("poetryId"));
      if (type == 1) st.recs.removeIf(x -> x.u == u && x.type == 1 && x.poetryId == p.getIntValue("id"));
      return o("id", st.addRec(u, p.getIntValue("id"), type, r.need("url"), r.num("duration")).id);
    });
    s.on("user/delrecording", r -> {
      Store.User u = r.user();
      int id = r.num("poetryId");
      st.recs.removeIf(x -> x.u == u && x.type == 1 && x.poetryId == id);
      return o("flag", true);
    });
  }

  private static JSONObject lands(JSONArray names, int selected) {
    JSONArray list = new JSONArray();
    for (int i = 0; i < names.size(); i++) list.add(o("cateId", i + 1, "name", names.getString(i), "isSelect", selected == i + 1));
    return o("list", list);
  }

  private static JSONObject map(GushiServer.Req r, Store.User u) {
    Store st = r.st;
    int cate = r.num("cateId");
    if (u != null) u.lastCate = cate;
    JSONArray list = new JSONArray();
    for (JSONObject p : st.lands.get(1).values()) {
      if (p.getIntValue("cate") != cate) continue;
      int id = p.getIntValue("id"), lock = st.state(u, 1, p);
      list.add(o("poetryId", id, "name", p.getString("name"), "lock", lock, "star", st.progress(u, id)[1],
          "reportUrl", lock == 4 ? r.url("h5/report?uid=" + u.id + "&poetryId=" + id) : "",
          "cardUrl", lock == 2 || lock == 4 ? r.url("h5/card?poetryId=" + id) : "", "objective", objective(st, p),
          "isRecording", u != null && st.findRec(u, id, 1) != null, "isPhoto", u != null && st.findRec(u, id, 2) != null,
          "cateId", cate, "gradeId", p.getIntValue("grade")));
    }
    return o("poetry_list", list, "usernotKey", u == null ? 0 : u.freeKeys());
  }

  private static JSONArray items(Store st, Store.User u, int land, int cate) {
    JSONArray list = new JSONArray();
    for (JSONObject it : st.lands.get(land).values()) {
      if (land == 3 && it.getIntValue("cate") != cate) continue;
      list.add(o(land == 2 ? "poetId" : "poetryId", it.getIntValue("id"), "name", it.getString("name"), "state", st.state(u, land, it)));
    }
    return list;
  }

  private static JSONObject objective(Store st, JSONObject p) {
    JSONArray obj = p.getJSONArray("obj");
    return o("keywords", obj.getString(0), "note", obj.getString(1), "starnote", st.seed.getString("starnote"));
  }

  private static JSONObject study(GushiServer.Req r, Store.User u, JSONObject p) {
    Store st = r.st;
    int id = p.getIntValue("id"), lock = st.state(u, 1, p);
    int[] pr = st.progress(u, id);
    Store.Rec rec = u == null ? null : st.findRec(u, id, 1);
    String cover = r.url(p.getString("cover"));
    // 学习报告在课程页里随时可看（结果页用它），地图上只给学完的诗
    return o("poetry_info", o("poetryId", id, "lock", lock, "schedule", pr[0], "star", pr[1],
        "reportUrl", u == null ? "" : r.url("h5/report?uid=" + u.id + "&poetryId=" + id),
        "isRecording", rec != null, "recordingUrl", rec == null ? "" : st.objectUrl(r, rec.key),
        "audio", o("url", r.url(p.getString("audio")), "cover", cover), "video", o("url", r.url(p.getString("video")), "cover", cover)));
  }

  // 种子里的简写题目展开成 GameBean：1 拼图（四张图，sort 是正确位置），3 填空（[字] 是空格），4 大炮（第一个选项正确）
  private static JSONObject question(GushiServer.Req r, JSONObject p, JSONObject q, int qid) {
    int t = q.getIntValue("t");
    String img = "media/quiz/" + qid;
    JSONArray options = new JSONArray(), tokens = new JSONArray();
    String stem = q.getString("stem");
    if (t == 1) {
      if (stem == null) stem = "拼一拼，还原《" + p.getString("name") + "》的画面";
      for (int k : new int[]{3, 1, 4, 2}) options.add(o("content", r.url(img + "_" + k + ".png"), "sort", k, "type", 2));
    } else if (t == 3) {
      if (stem == null) stem = "把诗句补充完整";
      String line = q.getString("line");
      java.util.List<String> blanks = new java.util.ArrayList<>();
      boolean in = false;
      for (char c : line.toCharArray()) {
        if (c == '[' || c == ']') {
          in = c == '[';
          continue;
        }
        if (in) blanks.add(String.valueOf(c));
        tokens.add(o("content", String.valueOf(c), "sort", in ? blanks.size() : 0, "isempty", in));
      }
      for (Object opt : q.getJSONArray("opt")) options.add(o("content", opt, "sort", blanks.indexOf(opt) + 1, "type", 1));
    } else {
      JSONArray opt = q.getJSONArray("opt");
      for (int i = 0; i < opt.size(); i++) {
        int k = (i + qid) % opt.size();
        options.add(o("content", opt.getString(k), "sort", k + 1, "type", 1));
      }
    }
    return o("questionId", qid, "type", t, "stem", stem, "result", t == 4 ? "" : r.url(img + "_r.png"),
        "options", options, "question", tokens);
  }

  private static JSONObject video(GushiServer.Req r, int land, String idKey) {
    Store.User u = r.user();
    JSONObject it = r.st.item(land, r.num(idKey));
    if (!r.st.open(u, land, it)) throw new GushiServer.Fail(308, "这个视频还没有解锁哦");
    return o("info", o(idKey, it.getIntValue("id"), "state", r.st.state(u, land, it),
        "videourl", r.url(it.getString("video")), "cover", r.url(it.getString("cover"))));
  }

  private static JSONObject learned(GushiServer.Req r, int land, String idKey) {
    Store.User u = r.user();
    JSONObject it = r.st.item(land, r.num(idKey));
    if (!r.st.open(u, land, it)) throw new GushiServer.Fail(308, "这个视频还没有解锁哦");
    u.learned.add(land + ":" + it.getIntValue("id"));
    return o("flag", true, "state", 3);
  }
}
