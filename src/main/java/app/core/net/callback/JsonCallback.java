/*
 * Adds nothing to ResponseCallback; the class passed in drives ApiClient's data conversion.
 */
package app.core.net.callback;

/**
 * JSON 接口回调
 */
public abstract class JsonCallback<T> extends ResponseCallback<T> {
  public JsonCallback(Class<T> clazz) {
    super(clazz);
  }
}
