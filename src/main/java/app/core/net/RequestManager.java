/*
 * Singleton whose reset clears the shared OkHttp client's connection pool, building the client
 * first if needed.
 */
package app.core.net;

/**
 * 请求状态：换会话（重新保存用户信息）前丢弃旧会话留在连接池里的连接
 */
public class RequestManager {
  private static final RequestManager instance = new RequestManager();

  public static RequestManager getInstance() {
    return instance;
  }

  public void reset() {
    ApiClient.client().connectionPool().evictAll();
  }
}
