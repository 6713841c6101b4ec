/*
 * Map screen callbacks, one for each payload: the map itself, its poet data and its expand data.
 */
package com.fenmezo.gushi.ui.iview;

import com.fenmezo.gushi.bean.response.MapBean;
import com.fenmezo.gushi.bean.response.MapExpandBean;
import com.fenmezo.gushi.bean.response.MapPoetBean;

public interface MapView extends BaseView {
    void showMap(MapBean map);

    void showMapPoet(MapPoetBean mapPoet);

    void showMapExpand(MapExpandBean mapExpand);
}
