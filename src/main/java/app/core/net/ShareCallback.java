/*
 * Receives requestShareInfo results; onError gets the server code, or -1 for local failures.
 */
package app.core.net;

import com.fenmezo.gushi.bean.response.ShareBean;

/**
 * 分享信息回调（主线程）
 */
public interface ShareCallback {
  void onSuccess(ShareBean shareBean);

  void onError(int code, String retMsg);
}
