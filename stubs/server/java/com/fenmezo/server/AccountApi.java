// 应用后端服务器的替身（stand-in for the app's backend server）：升级检查、验证码、登录、账号资料、
// 年级、密码、意见反馈、OSS 上传授权、兑换码和分享信息。
package com.fenmezo.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import static com.fenmezo.server.GushiServer.o;

final class AccountApi {
  private AccountApi() {
  }

  static void register(GushiServer s) {
    Store st = s.store;
    s.on("system/update", r -> {
      JSONObject u = st.seed.getJSONObject("update");
      if (!newer(u.getString("version"), r.str("version"))) return null;
      // 低于 minVersion 的版本必须升级
      boolean force = u.getBooleanValue("forceUpdate") || newer(u.getString("minVersion"), r.str("version"));
      return o("url", r.url(u.getString("url")), "version", u.getString("version"), "des", u.getString("des"),
          "forceUpdate", force, "os", u.getString("os"));
    });
    s.on("login/regrule", r -> st.seed.getJSONObject("regrule"));
    s.on("code/send", r -> {
      String m = mobile(r);
      int type = r.num("type");
      if (type != 1 && type != 2) throw new GushiServer.Fail(301, "参数错误，请稍后再试");
      String code = String.format("%06d", st.rnd.nextInt(1000000));
      st.codes.put(m + "/" + type, code);
      st.lastCode.put(m, code);
      System.out.println("[短信] " + m + " 的验证码是 " + code);
      return o("flag", true);
    });
    s.on("login/login", r -> {
      String m = mobile(r);
      Store.User u = st.byMobile(m);
      boolean created = false;
      if (r.num("type") == 2) {
        if (u == null || u.pwd.isEmpty() || !u.pwd.equalsIgnoreCase(r.str("pwd")))
          throw new GushiServer.Fail(303, "手机号或密码错误");
      } else {
        st.checkCode(m, 1, r.str("pwd"));
        String union = r.str("unionid");
        Store.User byUnion = union.isEmpty() ? null : st.byUnion(union);
        if (u == null && byUnion != null && byUnion.mobile.isEmpty()) {
          u = byUnion;
          u.mobile = m;
        }
        if (u == null) {
          u = st.newUser(m, "");
          created = true;
        }
        if (byUnion != null && byUnion != u) {
          if (byUnion.mobile.isEmpty()) st.merge(byUnion, u);
          else byUnion.unions.remove(union);
        }
        if (!union.isEmpty()) u.unions.add(union);
      }
      return userBean(r, u, st.login(r, u), created);
    });
    s.on("login/authreg", r -> {
      String union = r.need("unionid");
      Store.User u = st.byUnion(union);
      boolean created = u == null;
      if (created) {
        u = st.newUser("", r.str("nickName"));
        u.unions.add(union);
      }
      return userBean(r, u, st.login(r, u), created);
    });
    s.on("login/authaccount", r -> {
      Store.User u = st.byUnion(r.need("unionid"));
      if (u == null) return o("userInfo", o("isUnionId", false));
      return userBean(r, u, st.login(r, u), false);
    });
    s.on("login/bindtel", r -> {
      Store.User u = r.user();
      String m = mobile(r);
      st.checkCode(m, 1, r.str("code"));
      Store.User owner = st.byMobile(m);
      if (owner != null && owner != u) st.merge(u, owner);
      else u.mobile = m;
      return o("flag", true);
    });
    s.on("login/loginout", r -> {
      r.user();
      st.tokens.remove(r.token);
      return o("flag", true);
    });
    s.on("user/info", r -> userBean(r, r.user(), r.token, false));
    s.on("user/update", r -> {
      Store.User u = r.user();
      if (r.p.containsKey("userGradeId")) {
        int g = r.num("userGradeId");
        if (g < 1 || g > st.arr("grades").size()) throw new GushiServer.Fail(301, "请选择正确的年级");
        u.gradeId = g;
        u.gradeChoose = true;
      }
      String code = r.str("inviteCode");
      if (!code.isEmpty() && u.invitedBy == null) {
        Store.User inviter = null;
        for (Store.User x : st.users) if (code.equalsIgnoreCase(x.inviteCode)) inviter = x;
        if (inviter == null || inviter == u) throw new GushiServer.Fail(301, "邀请码不正确");
        int keys = st.seed.getJSONObject("invite").getIntValue("keys");
        u.invitedBy = inviter;
        inviter.invitees.add(u);
        inviter.inviteCount++;
        inviter.inviteKey += keys;
        inviter.keys += keys;
      }
      if (!r.str("nickName").isEmpty()) u.nickName = r.str("nickName");
      if (!r.str("headPic").isEmpty()) u.headPic = r.str("headPic");
      if (!r.str("sex").isEmpty()) u.sex = r.str("sex");
      return o("flag", true);
    });
    s.on("grade/list", r -> {
      Store.User u = r.user();
      JSONArray list = new JSONArray();
      JSONArray g = st.arr("grades");
      for (int i = 0; i < g.size(); i++) list.add(o("gradeId", i + 1, "name", g.getString(i), "isSelect", u.gradeId == i + 1));
      return o("grade_list", list);
    });
    s.on("user/setpwd", r -> {
      Store.User u = r.user();
      String pwd = r.need("pwd");
      if (!pwd.equals(r.str("confirmPwd"))) throw new GushiServer.Fail(301, "两次输入的密码不一致");
      st.checkCode(u.mobile.isEmpty() ? mobile(r) : u.mobile, 2, r.str("code"));
      u.pwd = pwd;
      return o("flag", true);
    });
    s.on("feedback/add", r -> {
      Store.User u = r.user();
      String content = r.str("content");
      if (content.isEmpty()) throw new GushiServer.Fail(301, "请先写下你的意见");
      st.feedback.add(u.id + "\t" + new Date() + "\t" + content);
      return o("flag", true);
    });
    s.on("oss/jur", r -> {
      Store.User u = r.user();
      String id = UUID.randomUUID().toString().replace("-", "");
      String dir = "1".equals(r.str("type")) ? "upload/avatar/" : "upload/media/";
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      f.setTimeZone(TimeZone.getTimeZone("UTC"));
      // Alibaba Cloud STS AssumeRole issues temporary keys that OSS then verifies on upload. Here
      // every key, secret and token is random. They work only against this server's own PUT
      // handler, which checks no signature, and nothing here enforces the one-hour Expiration.
      return o("filePath", dir + "u" + u.id + "_" + id.substring(0, 12),
          "response", o("RequestId", id,
              "AssumedRoleUser", o("Arn", "acs:ram::stand-in:role/upload/u" + u.id, "AssumedRoleId", "u" + u.id),
              "Credentials", o("AccessKeyId", "STS." + id.substring(0, 16), "AccessKeySecret", UUID.randomUUID().toString().replace("-", ""),
                  "SecurityToken", UUID.randomUUID().toString(), "Expiration", f.format(new Date(System.currentTimeMillis() + 3600_000)))));
    });
    s.on("redeem/explain", r -> {
      r.user();
      JSONObject e = st.seed.getJSONObject("redeem");
      return o("title", e.getString("title"), "rule", e.getJSONArray("rule"));
    });
    s.on("user/redeem", r -> {
      Store.User u = r.user();
      String code = r.str("redeemcode").toUpperCase();
      JSONObject prize = st.redeem.get(code);
      if (prize == null || st.usedRedeem.contains(code)) throw new GushiServer.Fail(310, "兑换码无效或已被使用");
      st.usedRedeem.add(code);
      st.reward(u, prize);
      return o("msg", prize.getString("msg"));
    });
    s.on("share/info", r -> {
      Store.User u = r.guest();
      int type = r.num("type"), id = r.num("id");
      String[] t = share(st, type, id, u);
      JSONObject p = st.lands.get(1).get(id);
      return o("share", o("url", r.url("h5/share?type=" + type + "&id=" + id + "&uid=" + (u == null ? 0 : u.id)),
          "title", t[0], "content", t[1], "logo", r.url(st.seed.getString("logo")),
          "audio_url", type == 5 && p != null ? r.url(p.getString("audio")) : ""));
    });
  }

  // 分享标题和文案：按类型取模板，填进作品名和自己的邀请码
  static String[] share(Store st, int type, int id, Store.User u) {
    JSONObject t = st.seed.getJSONObject("share").getJSONObject(String.valueOf(type));
    if (t == null) throw new GushiServer.Fail(301, "参数错误，请稍后再试");
    String name = "诗词乐园";
    if (type == 6) {
      for (Object v : st.arr("videos")) {
        JSONObject j = (JSONObject) v;
        if (j.getIntValue("id") == id) name = st.lands.get(1).get(j.getIntValue("poem")).getString("name");
      }
      for (Store.Rec rec : st.recs) if (rec.id == id) name = rec.u.nickName + "的表演";
    } else {
      for (int land : new int[]{3, 2, 1}) if (st.lands.get(land).containsKey(id)) name = st.lands.get(land).get(id).getString("name");
    }
    String code = u == null ? "" : u.inviteCode;
    return new String[]{t.getString("title").replace("{name}", name),
        t.getString("content").replace("{name}", name).replace("{code}", code)};
  }

  static JSONObject userBean(GushiServer.Req r, Store.User u, String token, boolean created) {
    Store st = r.st;
    return o("userInfo", o("token", token, "tel", u.mobile, "nickName", u.nickName,
        "headPic", u.headPic.isEmpty() ? "" : st.objectUrl(r, u.headPic), "sex", u.sex, "userGradeId", u.gradeId,
        "userGradeName", u.gradeId > 0 ? st.arr("grades").getString(u.gradeId - 1) : "", "isGradeChoose", u.gradeChoose,
        "isPwdEmpty", u.pwd.isEmpty(), "reportUrl", r.url("h5/report?uid=" + u.id), "alias", "u" + u.id,
        "isRegister", created, "isUnionId", true));
  }

  private static String mobile(GushiServer.Req r) {
    String m = r.str("mobile");
    if (!m.matches("1\\d{10}")) throw new GushiServer.Fail(301, "请输入正确的手机号");
    return m;
  }

  // 版本号按点分数字比较：a 比 b 新时为真
  static boolean newer(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
      if (p != q) return p > q;
    }
    return false;
  }

  private static int num(String s) {
    try {
      return Integer.parseInt(s.replaceAll("\\D.*", ""));
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
