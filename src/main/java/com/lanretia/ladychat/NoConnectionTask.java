/*
 * Runnable that shows the short no_connection toast each time it is run.
 */
package com.lanretia.ladychat;

final class NoConnectionTask implements Runnable {
    NoConnectionTask() {
    }

    @Override
    public void run() {
        AppUtils.showShortToastRes(AppUtils.getResourceId("string", "no_connection"));
    }
}
