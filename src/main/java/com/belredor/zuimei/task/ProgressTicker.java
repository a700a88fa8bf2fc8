/*
 * Posts a countdown to a Handler from whatever thread runs it. setRunning(true) must be called
 * before run, since run exits at once while running is false.
 */
package com.belredor.zuimei.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ProgressTicker implements Runnable {

    private Handler handler;
    private int progress;
    private boolean running;

    public ProgressTicker(Context context, Handler handler) {
        this.handler = handler;
        this.running = false;
        this.progress = 0;
    }

    public void setRunning(boolean running) {
        this.running = running;
        this.progress = 0;
    }

    // Sends the remaining seconds of a 90-second countdown once per second, then 7001 when it ends.
    @Override
    public void run() {
        while (running) {
            try {
                if (handler != null) {
                    Message msg = Message.obtain();

                    // The comparison uses the old value, so arg1 runs from 89 down to 0 over 90
                    // messages. The next tick sends 7001, and its setRunning(false) also resets
                    // progress to 0.
                    if (progress++ < 90) {
                        msg.what = 7000;
                        msg.arg1 = 90-progress;
                    } else {
                        msg.what = 7001;
                        setRunning(false);
                    }
                    handler.sendMessage(msg);

                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
