/*
 * Callback for a selected id and text, for completion, and for success by id.
 */
package com.fenmezo.businesscommon.callback;

public interface ActionCallback {

    void onSelected(String id, String text);

    void onComplete();

    void onSuccess(String id);
}
