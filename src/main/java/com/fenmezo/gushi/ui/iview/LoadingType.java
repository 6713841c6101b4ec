/*
 * Kinds of loading display: LIBAI, OTHER, and LOADING for the animation.
 */
package com.fenmezo.gushi.ui.iview;

public enum LoadingType {
    LIBAI,
    OTHER,      //其他
    LOADING     //加载动画
}
