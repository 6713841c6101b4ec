/*
 * Runnable that, when run, calls openPoetryPage(false) on the StudyPoemActivity passed to its
 * constructor.
 */
package com.fenmezo.gushi.ui.activity;

class StudyPoemUnlockTask implements Runnable {
    final StudyPoemActivity activity;

    StudyPoemUnlockTask(StudyPoemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.openPoetryPage(false);
    }
}
