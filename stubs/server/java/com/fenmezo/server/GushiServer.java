// 应用后端服务器的替身（stand-in for the app's backend server, which cannot be had）：
// JDK 自带 HttpServer 上的接口、静态页、媒体文件和 OSS 对象存储。答复信封 {"code":200,"desc":"...","data":...}，
// 309 表示未登录或会话已失效。启动：mvn exec:java -Dexec.mainClass=com.fenmezo.server.GushiServer -Dexec.classpathScope=test
package com.fenmezo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GushiServer {
  interface Api {
    Object call(Req r);
  }

  static class Fail extends RuntimeException {
    final int code;

    Fail(int code, String desc) {
      super(desc);
      this.code = code;
    }
  }

  // 一次请求：参数（查询串、表单或 JSON 体）、token 头、服务器自己的地址
  static class Req {
    final Map<String, String> p;
    final String token, base;
    final Store st;

    Req(Map<String, String> p, String token, String base, Store st) {
      this.p = p;
      this.token = token == null ? "" : token.trim();
      this.base = base;
      this.st = st;
    }

    String str(String k) {
      String v = p.get(k);
      return v == null ? "" : v.trim();
    }

    String need(String k) {
      String v = str(k);
      if (v.isEmpty()) throw new Fail(301, "参数错误，请稍后再试");
      return v;
    }

    int num(String k) {
      try {
        return Integer.parseInt(str(k));
      } catch (NumberFormatException e) {
        return 0;
      }
    }

    Store.User guest() {
      return token.isEmpty() ? null : st.tokens.get(token);
    }

    Store.User user() {
      Store.User u = guest();
      if (u == null) throw new Fail(309, "登录已过期，请重新登录");
      return u;
    }

    String url(String rel) {
      return rel == null || rel.isEmpty() || rel.startsWith("http") ? rel : base + rel;
    }
  }

  final Store store;
  private final HttpServer http;
  private final Map<String, Api> apis = new HashMap<>();

  private GushiServer(int port) throws IOException {
    store = new Store(GushiServer.class.getResourceAsStream("seed.json"));
    http = HttpServer.create(new InetSocketAddress(port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool());
    AccountApi.register(this);
    HomeApi.register(this);
    StudyApi.register(this);
    MediaApi.register(this);
  }

  public static GushiServer start(int port) throws IOException {
    GushiServer s = new GushiServer(port);
    s.http.start();
    return s;
  }

  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  public void stop() {
    http.stop(0);
    ((ExecutorService) http.getExecutor()).shutdownNow();
  }

  // 测试用：服务器给这个手机号发出的最近一条验证码
  public String lastCode(String phone) {
    synchronized (store) {
      return store.lastCode.get(phone);
    }
  }

  public static void main(String[] args) throws Exception {
    GushiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    System.out.println("诗词乐园服务器已启动：" + s.url());
    Thread.currentThread().join();
  }

  void on(String path, Api api) {
    apis.put(path, api);
  }

  static JSONObject o(Object... kv) {
    JSONObject j = new JSONObject(true);
    for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
    return j;
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      String name = path.replaceAll("^/+", "");
      byte[] body = readAll(ex.getRequestBody());
      String host = ex.getRequestHeaders().getFirst("Host");
      String base = host == null ? url() : "http://" + host + "/";
      Api api = apis.get(name);
      if (api != null) {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
          for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet())
            p.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        } else {
          form(text, p);
        }
        answer(ex, api, new Req(p, ex.getRequestHeaders().getFirst("token"), base, store));
      } else if ("PUT".equals(ex.getRequestMethod())) {
        // OSS 上传：路径式 /<bucket>/<key>，内容存在内存里。终端地址是 IP 时 SDK 发 //<key>（桶由 Host 头指明），存进本桶
        String ssp = ex.getRequestURI().getSchemeSpecificPart();
        store.objects.put(ssp.startsWith("//") ? "/" + store.bucket + ssp.substring(1) : path, body);
        ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        send(ex, 200, "text/plain", new byte[0]);
      } else if (store.objects.containsKey(path)) {
        send(ex, 200, Files.type(path), store.objects.get(path));
      } else {
        Map<String, String> q = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), q);
        Object[] file;
        synchronized (store) {
          file = Files.serve(this, name, new Req(q, "", base, store));
        }
        if (file == null) send(ex, 404, "text/plain;charset=UTF-8", "404 找不到该文件".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, (String) file[0], (byte[]) file[1]);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", new byte[0]);
    } finally {
      ex.close();
    }
  }

  private void answer(HttpExchange ex, Api api, Req r) throws IOException {
    JSONObject env = new JSONObject(true);
    try {
      Object data;
      synchronized (store) {
        data = api.call(r);
      }
      env.put("code", 200);
      env.put("desc", "成功");
      env.put("data", data);
    } catch (Fail f) {
      env.put("code", f.code);
      env.put("desc", f.getMessage());
      env.put("data", null);
    } catch (RuntimeException e) {
      e.printStackTrace();
      env.put("code", 500);
      env.put("desc", "服务器开小差了，请稍后再试");
      env.put("data", null);
    }
    byte[] out = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
        SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    send(ex, 200, "application/json;charset=UTF-8", out);
  }

  private static void form(String text, Map<String, String> p) throws IOException {
    if (text == null || text.isEmpty()) return;
    for (String pair : text.split("&")) {
      int i = pair.indexOf('=');
      if (pair.isEmpty()) continue;
      String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
      p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
    if (!head && body.length > 0) {
      try (OutputStream os = ex.getResponseBody()) {
        os.write(body);
      }
    }
  }

  private static String md5(byte[] b) {
    try {
      StringBuilder s = new StringBuilder();
      for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02X", x));
      return s.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
