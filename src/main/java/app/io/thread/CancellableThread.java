/*
 * Thread whose cancel raises a volatile flag that isCancelled reports, then interrupts it.
 */
package app.io.thread;

public class CancellableThread extends Thread {
    private volatile boolean cancelled;

    //--- constructors
    public CancellableThread(String name) {
        super(name);
    }

    //--- utilities
    public void cancel() {
        // The flag is set before the interrupt, so code woken by it already sees isCancelled true.
        cancelled = true;
        interrupt();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
