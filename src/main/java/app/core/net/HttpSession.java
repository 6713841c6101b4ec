package app.core.net;

/**
 * 登录会话；token 由 HeaderInterceptor 每次请求时读取，换会话时丢弃旧会话的连接
 */
public class HttpSession {
  private static final HttpSession instance = new HttpSession();

  public static HttpSession getInstance() {
    return instance;
  }

  public void refresh() {
    ApiClient.client().connectionPool().evictAll();
  }
}
