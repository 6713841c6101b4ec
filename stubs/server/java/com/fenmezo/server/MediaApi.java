// 应用后端服务器的替身（stand-in for the app's backend server）：听古诗、今日小诗仙视频流（点赞、播放数、
// 官方使用授权、发布），以及“我的作品”列表和删除。
package com.fenmezo.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.fenmezo.server.GushiServer.o;

final class MediaApi {
  private MediaApi() {
  }

  static void register(GushiServer s) {
    Store st = s.store;
    s.on("poetry/cateList", r -> {
      r.user();
      JSONArray list = new JSONArray();
      for (Object v : st.arr("listen")) {
        JSONObject c = (JSONObject) v;
        list.add(o("cateId", c.getIntValue("cateId"), "name", c.getString("name"), "url", r.url(c.getString("url"))));
      }
      return o("list", list);
    });
    s.on("audio/list", r -> {
      Store.User u = r.user();
      JSONObject c = null;
      for (Object v : st.arr("listen")) if (((JSONObject) v).getIntValue("cateId") == r.num("cateId")) c = (JSONObject) v;
      if (c == null || c.getJSONArray("poems") == null) throw new GushiServer.Fail(304, "专辑还在准备中，敬请期待");
      JSONArray list = new JSONArray();
      JSONArray ids = c.getJSONArray("poems");
      for (int i = 0; i < ids.size(); i++) {
        JSONObject p = st.item(1, ids.getIntValue(i));
        list.add(o("poetryId", p.getIntValue("id"), "name", p.getString("name"), "type", i % 2 + 1,
            "lock", st.state(u, 1, p), "cateId", c.getIntValue("cateId")));
      }
      return o("author", o("person_url", r.url(c.getString("person")), "name_url", r.url(c.getString("nameImg"))), "poetry_list", list);
    });
    s.on("audio/info", r -> {
      r.user();
      JSONObject p = st.item(1, r.num("poetryId"));
      return o("poetry_info", o("poetryId", p.getIntValue("id"), "name", p.getString("name"), "url", r.url(p.getString("audio"))));
    });
    s.on("home/rmdvideo", r -> {
      Store.User u = r.user();
      JSONArray all = feed(r);
      int size = Math.max(1, r.num("pageSize")), from = Math.max(0, r.num("pageNum") - 1) * size;
      JSONArray list = new JSONArray();
      for (int i = from; i < Math.min(all.size(), from + size); i++) {
        JSONObject v = all.getJSONObject(i);
        v.put("isLike", st.likes.getOrDefault(v.getIntValue("id"), new HashSet<>()).contains(u.id));
        list.add(v);
      }
      return o("list", list);
    });
    s.on("video/like", r -> {
      Store.User u = r.user();
      int id = video(r);
      if (!st.likes.computeIfAbsent(id, k -> new HashSet<>()).add(u.id)) throw new GushiServer.Fail(307, "已经点过赞了");
      return o("flag", true);
    });
    s.on("video/setplaycount", r -> {
      r.user();
      int id = video(r);
      st.plays.merge(id, 1, Integer::sum);
      return o("playCount", st.plays.get(id));
    });
    s.on("user/getjuri", r -> o("juri", r.user().juri));
    s.on("user/setjuri", r -> {
      r.user().juri = true;
      return o("flag", true);
    });
    s.on("user/setvideo", r -> {
      Store.User u = r.user();
      return o("id", st.addRec(u, 0, 4, r.need("url"), 0).id);
    });
    s.on("recording/list", r -> {
      Store.User u = r.user();
      int type = r.num("type");
      int size = Math.max(1, r.num("pageSize")), from = Math.max(0, r.num("pageNum") - 1) * size, n = 0;
      JSONArray list = new JSONArray();
      for (Store.Rec x : st.recs) {
        if (x.u != u || x.type != type || n++ < from || list.size() >= size) continue;
        JSONObject p = st.lands.get(1).get(x.poetryId);
        String url = st.objectUrl(r, x.key);
        list.add(o("id", x.id, "poetryId", x.poetryId, "name", p == null ? "今日小诗仙" : p.getString("name"), "url", url,
            "cover", type == 2 ? url : r.url(p == null ? st.seed.getString("videoCover") : p.getString("cover"))));
      }
      return o("list", list);
    });
    s.on("recording/del", r -> {
      Store.User u = r.user();
      int type = r.num("type");
      List<String> ids = Arrays.asList(r.need("ids").split("\\s*,\\s*"));
      st.recs.removeIf(x -> x.u == u && x.type == type && ids.contains(String.valueOf(x.id)));
      return o("flag", true);
    });
  }

  // 小诗仙视频流：用户同意官方使用后发布的视频在前（新的在前），种子视频在后
  static JSONArray feed(GushiServer.Req r) {
    Store st = r.st;
    JSONArray all = new JSONArray();
    for (Store.Rec x : st.recs) {
      if (x.type != 4 || !x.pub) continue;
      all.add(o("id", x.id, "url", st.objectUrl(r, x.key), "cover", r.url(st.seed.getString("videoCover")), "name", "今日小诗仙",
          "nickName", x.u.nickName, "headPic", x.u.headPic.isEmpty() ? "" : st.objectUrl(r, x.u.headPic),
          "likeNum", st.likes.getOrDefault(x.id, new HashSet<>()).size()));
    }
    for (Object v : st.arr("videos")) {
      JSONObject j = (JSONObject) v;
      int id = j.getIntValue("id");
      all.add(o("id", id, "url", r.url(j.getString("url")), "cover", r.url(j.getString("cover")),
          "name", st.lands.get(1).get(j.getIntValue("poem")).getString("name"), "nickName", j.getString("nickName"),
          "headPic", r.url(j.getString("headPic")), "likeNum", j.getIntValue("likeNum") + st.likes.getOrDefault(id, new HashSet<>()).size()));
    }
    return all;
  }

  private static int video(GushiServer.Req r) {
    int id = r.num("id");
    for (Object v : feed(r)) if (((JSONObject) v).getIntValue("id") == id) return id;
    throw new GushiServer.Fail(304, "视频不存在");
  }
}
