// 应用后端服务器的替身（stand-in for the app's backend server）：关于页、H5 页面（卡片、报告、分享）、测试页 poetry.html
// 和种子数据点名的媒体文件。仓库里不放二进制媒体，这里按扩展名现做一个最小的文件。
package com.fenmezo.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Files {
  private Files() {
  }

  static String type(String path) {
    String p = path.toLowerCase();
    if (p.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
    if (p.endsWith(".ts")) return "video/mp2t";
    if (p.endsWith(".mp3")) return "audio/mpeg";
    if (p.endsWith(".mp4") || p.endsWith(".m4a")) return "video/mp4";
    if (p.endsWith(".png")) return "image/png";
    if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
    if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
    if (p.endsWith(".html")) return "text/html;charset=UTF-8";
    return "application/octet-stream";
  }

  static Object[] serve(GushiServer s, String name, GushiServer.Req r) {
    Store st = s.store;
    if (name.equals("static/about.html")) {
      return page("关于我们", "<p>诗词乐园：用动画、朗读和小游戏陪孩子学古诗。</p>" + INFO);
    }
    if (name.equals("h5/card")) {
      JSONObject p = st.lands.get(1).get(r.num("poetryId"));
      if (p == null) return null;
      return page("《" + p.getString("name") + "》复习卡", "<h2>" + p.getString("name") + "</h2><p>" + p.getString("dynasty") + " · "
          + p.getString("author") + "</p><p>" + p.getString("text").replace("。", "。<br>") + "</p>" + INFO
          + "<p><a href='ilearn://exit?data='>返回</a></p>");
    }
    if (name.equals("h5/report")) {
      Store.User u = st.byId(r.num("uid"));
      if (u == null) return null;
      StringBuilder b = new StringBuilder("<h2>" + u.nickName + "的学习报告</h2><ul>");
      for (JSONObject p : st.lands.get(1).values()) {
        int[] g = st.progress(u, p.getIntValue("id"));
        if (r.num("poetryId") != 0 && r.num("poetryId") != p.getIntValue("id") || g[0] == 0) continue;
        String card = "{\"url\":\"" + r.url("h5/card?poetryId=" + p.getIntValue("id")) + "\"}";
        b.append("<li><a href='ilearn://openWebView?data=").append(enc(card)).append("'>《").append(p.getString("name")).append("》</a> 完成 ").append(g[0]).append("/4 个环节，")
            .append(g[1]).append(" 颗星</li>");
      }
      return page("学习报告", b.append("</ul>").toString());
    }
    if (name.equals("h5/share")) {
      if (st.seed.getJSONObject("share").getJSONObject(r.str("type")) == null) return null;
      String[] t = AccountApi.share(st, r.num("type"), r.num("id"), st.byId(r.num("uid")));
      return page(t[0], "<h2>" + t[0] + "</h2><p>" + t[1] + "</p>");
    }
    if (name.equals("poetry.html")) {
      // TestWebActivity 的测试页：普通链接在页内打开，以 test 开头的链接关闭页面
      StringBuilder b = new StringBuilder("<ul>");
      for (JSONObject p : st.lands.get(1).values())
        b.append("<li><a href='h5/card?poetryId=").append(p.getIntValue("id")).append("'>《").append(p.getString("name")).append("》</a></li>");
      return page("古诗", b.append("</ul><p><a href='test://close'>关闭</a></p>").toString());
    }
    if (!name.startsWith("media/")) return null;
    String t = type(name);
    if (name.endsWith(".m3u8")) {
      String seg = name.substring(name.lastIndexOf('/') + 1).replace(".m3u8", "");
      String m = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n"
          + "#EXTINF:2.0,\n" + seg + "_0.ts\n#EXTINF:2.0,\n" + seg + "_1.ts\n#EXT-X-ENDLIST\n";
      return new Object[]{t, m.getBytes(StandardCharsets.UTF_8)};
    }
    if (name.endsWith(".ts")) {
      byte[] b = new byte[188 * 8]; // MPEG-TS 空包
      for (int i = 0; i < b.length; i += 188) {
        java.util.Arrays.fill(b, i, i + 188, (byte) 0xFF);
        b[i] = 0x47;
        b[i + 1] = 0x1F;
        b[i + 3] = 0x10;
      }
      return new Object[]{t, b};
    }
    if (name.endsWith(".mp3")) {
      byte[] b = new byte[96 * 417]; // 417 帧 32kbps/48kHz 单声道静音，约十秒（一首诗的朗读）
      for (int i = 0; i < b.length; i += 96) {
        b[i] = (byte) 0xFF;
        b[i + 1] = (byte) 0xFB;
        b[i + 2] = (byte) 0x14;
        b[i + 3] = (byte) 0xC0;
      }
      return new Object[]{t, b};
    }
    if (name.endsWith(".mp4") || name.endsWith(".m4a")) {
      // ftyp，再加 moov/mvhd：timescale 1000，时长 10 秒（播放器从这里读时长）
      ByteBuffer b = ByteBuffer.allocate(24 + 116);
      b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
      b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
      b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(10000).putInt(0x10000).putShort((short) 0x100).position(b.position() + 10);
      for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(m);
      b.position(b.position() + 24);
      return new Object[]{t, b.putInt(1).array()};
    }
    if (name.endsWith(".png")) return new Object[]{t, png(name.hashCode())};
    if (name.endsWith(".apk")) return new Object[]{t, new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    return null;
  }

  // 网页与 App 的 ilearn:// 桥：参数按 URL 编码写在查询串里（data=...&__callback__=函数名），
  // common 由 App 调回函数并带上版本信息，openWebView 的 data 是 {"url":...}，exit 关闭页面
  private static final String INFO = "<p id='info'></p><p><a href='ilearn://common?data=" + enc("{\"type\":\"device\"}")
      + "&__callback__=showInfo'>查看版本信息</a></p>"
      + "<script>function showInfo(s){var j=JSON.parse(s);document.getElementById('info').innerText='版本 '+j.vcname+'（'+j.os+'）';}</script>";

  private static String enc(String s) {
    try {
      return java.net.URLEncoder.encode(s, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Object[] page(String title, String body) {
    String h = "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
        + title + "</title></head><body>" + body + "</body></html>";
    return new Object[]{"text/html;charset=UTF-8", h.getBytes(StandardCharsets.UTF_8)};
  }

  // 16x16 的单色 PNG，颜色由路径决定
  private static byte[] png(int seed) {
    byte[] raw = new byte[16 * (1 + 16 * 3)];
    for (int y = 0; y < 16; y++) {
      for (int x = 0; x < 16; x++) {
        int i = y * 49 + 1 + x * 3;
        raw[i] = (byte) (seed >> 16);
        raw[i + 1] = (byte) (seed >> 8);
        raw[i + 2] = (byte) seed;
      }
    }
    Deflater d = new Deflater();
    d.setInput(raw);
    d.finish();
    byte[] z = new byte[1024];
    int n = d.deflate(z);
    d.end();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(0x89);
    out.write('P');
    out.write('N');
    out.write('G');
    out.write(new byte[]{13, 10, 26, 10}, 0, 4);
    chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0}, 13);
    chunk(out, "IDAT", z, n);
    chunk(out, "IEND", new byte[0], 0);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    int4(out, len);
    out.write(t, 0, 4);
    out.write(data, 0, len);
    CRC32 c = new CRC32();
    c.update(t);
    c.update(data, 0, len);
    int4(out, (int) c.getValue());
  }

  private static void int4(ByteArrayOutputStream out, int v) {
    out.write(v >>> 24);
    out.write(v >>> 16);
    out.write(v >>> 8);
    out.write(v);
  }
}
