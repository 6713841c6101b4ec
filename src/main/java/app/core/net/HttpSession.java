/*
 * Singleton whose refresh evicts pooled connections through RequestManager, so later requests open
 * fresh connections.
 */
package app.core.net;

/**
 * 登录会话；token 由 HeaderInterceptor 每次请求时读取，换会话时只需重置请求状态
 */
public class HttpSession {
  private static final HttpSession instance = new HttpSession();

  public static HttpSession getInstance() {
    return instance;
  }

  public void refresh() {
    RequestManager.getInstance().reset();
  }
}
