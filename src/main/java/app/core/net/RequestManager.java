package app.core.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

/**
 * 记录进行中的接口请求（以路径为 tag），reset 时全部取消
 */
public class RequestManager {
  private static final RequestManager instance = new RequestManager();
  private final Set<Call> calls = Collections.synchronizedSet(new HashSet<Call>());

  public static RequestManager getInstance() {
    return instance;
  }

  void add(Call call) {
    calls.add(call);
  }

  void remove(Call call) {
    calls.remove(call);
  }

  /** 取消上一个会话未完成的请求，它们的回调不再送达 */
  public void reset() {
    for (Call call : new ArrayList<>(calls)) {
      call.cancel();
    }
    calls.clear();
  }
}
