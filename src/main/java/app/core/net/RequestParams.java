/*
 * Holds string fields for ApiClient. Putting an existing key replaces its value but keeps its
 * first position, and an int such as 42 is stored as "42".
 */
package app.core.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按放入顺序发送
 */
public class RequestParams {
  final Map<String, String> params = new LinkedHashMap<>();

  public void put(String key, String value) {
    params.put(key, value);
  }

  public void put(String key, int value) {
    params.put(key, String.valueOf(value));
  }
}
