/*
 * View contract that receives a GameBean to display, plus the BaseView errors.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.GameBean;

public interface GameView extends BaseView {
    void showGame(GameBean game);
}
