// 应用后端服务器的替身（stand-in for the app's backend server）：首页、签到、运营位、商品和订单
// （订单创建后一直是未支付：支付是外部计费服务）、邀请和抽奖。
package com.fenmezo.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.UUID;

import static com.fenmezo.server.GushiServer.o;

final class HomeApi {
  private HomeApi() {
  }

  static void register(GushiServer s) {
    Store st = s.store;
    s.on("home/index", r -> {
      Store.User u = r.guest();
      int[] done = new int[4], all = new int[4];
      for (int land = 1; land <= 3; land++) {
        for (JSONObject it : st.lands.get(land).values()) {
          all[land]++;
          int state = st.state(u, land, it);
          if (land == 1 ? state == 4 : state == 3) done[land]++;
        }
      }
      JSONArray notice = new JSONArray();
      for (Object n : st.arr("notices")) notice.add(o("title", n));
      int total = all[1] + all[2] + all[3];
      return o("list", o("total_count", (done[1] + done[2] + done[3]) * 100 / total + "%",
          "poetry_count", done[1] + "/" + all[1], "poet_count", done[2] + "/" + all[2],
          "poetryext_count", done[3] + "/" + all[3],
          "xiaoshixian_url", r.url(MediaApi.feed(r).getJSONObject(0).getString("cover")), "notice", notice));
    });
    s.on("clockin/list", r -> {
      Store.User u = r.user();
      LocalDate today = LocalDate.now();
      boolean signed = u.signs.contains(today);
      int streak = streak(u, signed ? today : today.minusDays(1));
      JSONArray keys = st.arr("clockin");
      int inCycle = signed ? (streak - 1) % keys.size() + 1 : streak % keys.size();
      JSONArray list = new JSONArray();
      for (int i = 0; i < keys.size(); i++) list.add(o("day", "第" + (i + 1) + "天", "state", i < inCycle ? 1 : 0, "keynum", keys.getIntValue(i)));
      return o("clockinlog_list", o("clockin_today", signed, "clockinday", streak, "isshow", !signed, "list", list));
    });
    s.on("clockin/create", r -> {
      Store.User u = r.user();
      LocalDate today = LocalDate.now();
      if (u.signs.contains(today)) throw new GushiServer.Fail(307, "今天已经签到过了，明天再来吧");
      u.signs.add(today);
      JSONArray keys = st.arr("clockin");
      int keynum = keys.getIntValue((streak(u, today) - 1) % keys.size());
      u.keys += keynum;
      return o("flag", true, "keynum", keynum);
    });
    s.on("operate/frame", r -> {
      JSONArray list = new JSONArray();
      for (Object v : st.arr("operate")) {
        JSONObject j = (JSONObject) v;
        int type = j.getIntValue("type");
        list.add(o("pic", r.url(j.getString("pic")), "website", type == 1 ? r.url(j.getString("website")) : j.getString("website"), "type", type));
      }
      return o("list", list);
    });
    s.on("pay/productinfo", r -> {
      r.user();
      // 老用户价只给买过套餐的人；订单从不支付成功，所以没有老用户
      JSONObject p = st.seed.getJSONObject("product").clone();
      p.put("old_title", "");
      p.put("old_price", "");
      p.put("oldtips", new JSONArray());
      return p;
    });
    s.on("pay/createorder", r -> {
      Store.User u = r.user();
      int type = r.num("type"), id = r.num("poetryId");
      JSONObject prod = st.seed.getJSONObject("product");
      String amount, code, name;
      if (type == 2) {
        amount = prod.getString("package_price");
        code = "SC_PACKAGE";
        name = prod.getString("taocan_title");
      } else if (type == 1 || type == 3 || type == 4) {
        int land = type == 1 ? 1 : type == 3 ? 2 : 3;
        amount = prod.getString("single_price");
        code = "SC_SINGLE_" + land + "_" + id;
        name = "《" + st.item(land, id).getString("name") + "》单独解锁";
      } else {
        throw new GushiServer.Fail(301, "参数错误，请稍后再试");
      }
      Store.Order ord = new Store.Order();
      ord.id = st.newOrderId();
      ord.u = u;
      ord.type = type;
      ord.poetryId = id;
      ord.channel = r.num("pay_channel");
      ord.amount = amount;
      st.orders.put(ord.id, ord);
      return o("orderInfo", o("orderId", ord.id, "amount", amount, "productCode", code, "productCount", 1,
          "productName", name, "productDesc", name, "out_trade_no", ord.id, "requestId", ord.id, "currency", "CNY",
          "country", "CN", "sdkChannel", String.valueOf(ord.channel), "nonceStr", UUID.randomUUID().toString().replace("-", ""),
          "timeStamp", String.valueOf(System.currentTimeMillis() / 1000)));
    });
    s.on("order/info", r -> {
      Store.User u = r.user();
      Store.Order ord = st.orders.get(r.str("orderId"));
      if (ord == null || ord.u != u) throw new GushiServer.Fail(304, "订单不存在");
      throw new GushiServer.Fail(306, "订单还未支付成功");
    });
    s.on("pay/verifysession", r -> {
      Store.User u = r.user();
      u.platformUser = r.need("userId");
      u.platformSession = r.need("session");
      return o("flag", true);
    });
    s.on("invite/info", r -> {
      Store.User u = r.user();
      JSONArray list = new JSONArray();
      for (Store.User x : u.invitees) list.add(o("mobile", x.mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")));
      return o("inviteCode", u.inviteCode, "inviteCount", u.inviteCount, "inviteKey", u.inviteKey, "usedKey", u.usedKey,
          "rule", st.seed.getJSONObject("invite").getString("rule"), "list", list);
    });
    s.on("draw/info", r -> {
      Store.User u = r.user();
      return o("flag", u.draw != null, "redeem", u.draw == null ? "" : u.draw.getString("redeem"),
          "rule", st.seed.getJSONObject("lottery").getJSONArray("rule"));
    });
    s.on("user/draw", r -> {
      Store.User u = r.user();
      if (u.draw != null) throw new GushiServer.Fail(307, "你已经抽过奖了");
      JSONArray prizes = st.seed.getJSONObject("lottery").getJSONArray("prizes");
      JSONObject prize = prizes.getJSONObject(st.rnd.nextInt(prizes.size()));
      String code;
      do {
        code = "CJ" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
      } while (st.redeem.containsKey(code));
      st.redeem.put(code, prize);
      u.draw = o("msg", prize.getString("msg"), "ranking", prize.getIntValue("ranking"), "redeem", code);
      return u.draw;
    });
  }

  // 截至 last 的连续签到天数
  private static int streak(Store.User u, LocalDate last) {
    int n = 0;
    while (u.signs.contains(last.minusDays(n))) n++;
    return n;
  }

}
