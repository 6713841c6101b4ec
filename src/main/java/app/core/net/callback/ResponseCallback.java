/*
 * Holds the class that ApiClient.convert targets for data. Only onSuccess is abstract, so failures
 * are silently dropped unless onFailure or onError is overridden.
 */
package app.core.net.callback;

/**
 * 接口回调（主线程）。data 按构造时给的类型转换；失败先到 onFailure，默认转给 onError
 */
public abstract class ResponseCallback<T> {
  private final Class<T> clazz;

  public ResponseCallback(Class<T> clazz) {
    this.clazz = clazz;
  }

  public Class<T> getClazz() {
    return clazz;
  }

  public abstract void onSuccess(T data);

  public void onFailure(int code, String desc) {
    onError(code, desc);
  }

  public void onError(int code, String msg) {
  }
}
