package app.throttle;

import java.util.concurrent.atomic.AtomicLong;

public abstract class ThrottleGate {
    protected final AtomicLong permits = new AtomicLong(1);
    protected volatile boolean tripped = false, available = true;
    private volatile long trippedAt = 0L;

    public synchronized boolean tryAcquire() {
        if (isAvailable()) {
            if (permits.getAndIncrement() > 0)
                return true;
            else permits.getAndDecrement(); // undo the increment
        }
        return false;
    }

    public boolean isAvailable() {
        return available;
    }

    public void markFailure(long intervalMs) {
        if (available) {
            available = false;
            trippedAt = System.currentTimeMillis();
            release();
        } else if (getPermits() > 0 && (System.currentTimeMillis() - trippedAt) >= intervalMs) {
            permits.set(-1000 - getPermits());// release condition
            release();
        }
    }

    public void release() {
        long p = permits.decrementAndGet();
        if (p > 0)
            return;
        synchronized (this) {
            tripped = checkState(p);
        }
    }

    public long getPermits() {
        return permits.get();
    }

    public abstract boolean checkState(long permits);

    public boolean isTripped() {
        return (permits.get() <= 0) && tripped;
    }
}
