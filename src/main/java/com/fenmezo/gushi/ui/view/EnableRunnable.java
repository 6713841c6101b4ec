/*
 * Runnable that re-enables the nextButton of the GameResultView it was given.
 */
package com.fenmezo.gushi.ui.view;

/**
 * 500ms后重新启用结果页的“下一首”按钮
 */
class EnableRunnable implements Runnable {

    private final GameResultView resultView;

    EnableRunnable(GameResultView resultView) {
        this.resultView = resultView;
    }

    @Override
    public void run() {
        // Reads the package-private nextButton field directly, so this class must stay in the same
        // package.
        resultView.nextButton.setEnabled(true);
    }
}
