/*
 * Runnable with an empty constructor and run method, so running it does nothing.
 */
package com.valredor.utilities.CwMonitor;

class Wait implements Runnable {
    public Wait() {
    }

    public void run() {
    }
}
