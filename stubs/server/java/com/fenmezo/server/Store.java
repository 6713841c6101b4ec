// 应用后端服务器的替身（stand-in for the app's backend server）：种子数据和请求产生的全部状态，只存在内存中。
package com.fenmezo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

class Store {
  final JSONObject seed;
  final String bucket;
  // 三块地图的内容：1 必备古诗，2 诗人视频，3 古诗拓展
  final Map<Integer, Map<Integer, JSONObject>> lands = new HashMap<>();
  final List<User> users = new ArrayList<>();
  final Map<String, User> tokens = new HashMap<>();
  final Map<String, String> codes = new HashMap<>();      // "手机号/类型" -> 验证码
  final Map<String, String> lastCode = new HashMap<>();   // 手机号 -> 最近一次验证码
  final Map<String, JSONObject> redeem = new HashMap<>(); // 兑换码 -> 奖励
  final Set<String> usedRedeem = new HashSet<>();
  final List<Rec> recs = new ArrayList<>();
  final Map<String, Order> orders = new LinkedHashMap<>();
  final Map<Integer, Set<Integer>> likes = new HashMap<>(); // 视频 id -> 点赞用户 id
  final Map<Integer, Integer> plays = new HashMap<>();
  final List<String> feedback = new ArrayList<>();
  final Map<String, byte[]> objects = new ConcurrentHashMap<>(); // OSS 对象：路径 -> 内容
  final Random rnd = new Random();
  private int nextUser = 1, nextRec = 1001, nextOrder = 1;

  static class User {
    int id, gradeId, keys, usedKey, inviteCount, inviteKey, lastCate = 1, lastExtCate = 1;
    String mobile = "", pwd = "", nickName, headPic = "", sex = "", inviteCode, platformUser, platformSession;
    boolean gradeChoose, juri;
    User invitedBy;
    JSONObject draw;
    final Set<String> unions = new HashSet<>();
    final List<User> invitees = new ArrayList<>();
    final TreeSet<LocalDate> signs = new TreeSet<>();
    final Map<Integer, int[]> progress = new HashMap<>(); // poetryId -> {schedule, star}
    final Set<String> unlocked = new HashSet<>();         // "地图类型:id"
    final Set<String> learned = new HashSet<>();
    int freeKeys() { return keys - usedKey; }
  }

  static class Rec {
    int id, poetryId, type, duration;
    User u;
    String key;
    boolean pub;
  }

  static class Order {
    String id, amount;
    User u;
    int type, poetryId, channel;
  }

  Store(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    seed = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
    bucket = seed.getString("bucket");
    String[] keys = {"poems", "poets", "exts"};
    for (int land = 1; land <= 3; land++) {
      Map<Integer, JSONObject> m = new LinkedHashMap<>();
      for (Object o : seed.getJSONArray(keys[land - 1])) m.put(((JSONObject) o).getIntValue("id"), (JSONObject) o);
      lands.put(land, m);
    }
    for (Object o : seed.getJSONObject("redeem").getJSONArray("codes")) redeem.put(((JSONObject) o).getString("code"), (JSONObject) o);
    for (Object o : seed.getJSONArray("users")) {
      JSONObject j = (JSONObject) o;
      User u = newUser(j.getString("mobile"), j.getString("nickName"));
      u.pwd = j.getString("pwd");
      u.gradeId = j.getIntValue("grade");
      u.gradeChoose = true;
    }
  }

  User newUser(String mobile, String nickName) {
    User u = new User();
    u.id = nextUser++;
    u.mobile = mobile;
    u.nickName = nickName == null || nickName.isEmpty() ? "小诗仙" + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : u.id) : nickName;
    u.inviteCode = String.format("SC%04d", 1000 + u.id * 7);
    users.add(u);
    return u;
  }

  User byMobile(String m) {
    for (User u : users) if (u.mobile.equals(m)) return u;
    return null;
  }

  User byId(int id) {
    for (User u : users) if (u.id == id) return u;
    return null;
  }

  User byUnion(String union) {
    for (User u : users) if (u.unions.contains(union)) return u;
    return null;
  }

  // 令牌一经发出就一直有效，直到退出登录；会话里已有令牌时，登录把它指向这次登录的账号
  String login(GushiServer.Req r, User u) {
    String t = r.token.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : r.token;
    tokens.put(t, u);
    return t;
  }

  // 第三方账号并入手机号账号：它的令牌和绑定都转给 to
  void merge(User from, User to) {
    for (Map.Entry<String, User> e : tokens.entrySet()) if (e.getValue() == from) e.setValue(to);
    to.unions.addAll(from.unions);
    users.remove(from);
  }

  String checkCode(String mobile, int type, String code) {
    String k = mobile + "/" + type;
    if (code.isEmpty() || !code.equals(codes.get(k))) throw new GushiServer.Fail(302, "验证码错误或已失效");
    codes.remove(k);
    return code;
  }

  JSONObject item(int land, int id) {
    Map<Integer, JSONObject> m = lands.get(land);
    JSONObject it = m == null ? null : m.get(id);
    if (it == null) throw new GushiServer.Fail(304, "内容不存在");
    return it;
  }

  // 古诗 lock：1、3 未解锁，2 已解锁，4 已学完；诗人/拓展 state：0 敬请期待，1 未解锁，2 已解锁，3 已学完
  int state(User u, int land, JSONObject it) {
    int id = it.getIntValue("id");
    if (land == 1) {
      int[] p = u == null ? null : u.progress.get(id);
      if (p != null && p[0] >= 4) return 4;
      return u != null && u.unlocked.contains("1:" + id) ? 2 : it.getIntValue("lock");
    }
    if (u != null && u.learned.contains(land + ":" + id)) return 3;
    return u != null && u.unlocked.contains(land + ":" + id) ? 2 : it.getIntValue("state");
  }

  boolean open(User u, int land, JSONObject it) {
    int s = state(u, land, it);
    return land == 1 ? s == 2 || s == 4 : s >= 2;
  }

  int[] progress(User u, int poetryId) {
    int[] p = u == null ? null : u.progress.get(poetryId);
    return p == null ? new int[2] : p;
  }

  // 兑换码、抽奖奖品的奖励：钥匙或整套必备古诗
  void reward(User u, JSONObject prize) {
    u.keys += prize.getIntValue("keys");
    if (prize.getIntValue("unlock") == 1) for (Integer id : lands.get(1).keySet()) u.unlocked.add("1:" + id);
  }

  Rec addRec(User u, int poetryId, int type, String key, int duration) {
    Rec r = new Rec();
    r.id = nextRec++;
    r.u = u;
    r.poetryId = poetryId;
    r.type = type;
    r.key = key;
    r.duration = duration;
    r.pub = type == 4 && u.juri;
    recs.add(0, r);
    return r;
  }

  Rec findRec(User u, int poetryId, int type) {
    for (Rec r : recs) if (r.u == u && r.poetryId == poetryId && r.type == type) return r;
    return null;
  }

  String newOrderId() {
    return String.format("SC%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%2$04d", new Date(), nextOrder++);
  }

  String objectUrl(GushiServer.Req r, String key) {
    return r.url(bucket + "/" + key);
  }

  JSONArray arr(String key) {
    return seed.getJSONArray(key);
  }
}
