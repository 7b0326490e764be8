/*
 * A single shared instance is reached through OmLogger.logger. The level, target and Android
 * switch are static volatile, so changes made on one thread are seen on others. log filters each
 * message, then queues it for the worker or writes it on the calling thread. write reads target
 * once, so a concurrent setLogger cannot swap it in the middle of a call.
 */
package opt.log;

import com.evrarel.tunnel.MabLoggerQueue;

/**
 * The app's logger. Messages at or above the set level go to the logger given with setLogger once
 * Android logging is enabled; after start() they pass through MabLoggerQueue and a background
 * thread, so that logging never blocks the tunnel threads.
 */
public class OmLogger {
    /**
     * Ordered from lowest to highest; log compares against this order, so ALL passes every level.
     */
    public enum LogLevel { ALL, DEBUG, INFO, WARN, ERROR }

    public interface Logger {
        void log(LogLevel level, String tag, String message, Throwable error);
    }

    public static final OmLogger logger = new OmLogger();
    private static final String TAG = "OmLogger";
    private static volatile Logger target;
    private static volatile boolean androidLogging;
    private static volatile LogLevel logLevel = LogLevel.ALL;
    private Thread worker;

    public static void setLogger(Logger logger) {
        target = logger;
    }

    public static void enableAndroidLogging() {
        androidLogging = true;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public synchronized void start() {
        // Extra calls return here, and synchronized keeps two callers from each creating a worker.
        if (worker != null) return;
        worker = new Thread(() -> {
            while (true) {
                try {
                    // take blocks until an item arrives. Items are arrays of level, tag, message
                    // and error, in the order log builds them.
                    Object[] m = (Object[]) MabLoggerQueue.queue.take();
                    write((LogLevel) m[0], (String) m[1], (String) m[2], (Throwable) m[3]);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "OmLogger");
        // A daemon thread does not keep the process alive on exit.
        worker.setDaemon(true);
        worker.start();
    }

    private void log(LogLevel level, String tag, String message, Throwable error) {
        // With the level set to WARN, for example, a DEBUG message returns here.
        if (level.compareTo(logLevel) < 0 || !androidLogging || target == null) return;
        // Before start(), or when offer refuses the item, the message is written synchronously
        // instead.
        if (worker == null || !MabLoggerQueue.queue.offer(new Object[]{level, tag, message, error})) {
            write(level, tag, message, error);
        }
    }

    private static void write(LogLevel level, String tag, String message, Throwable error) {
        Logger logger = target;
        if (logger != null) logger.log(level, tag, message, error);
    }

    public void debug(String message) { log(LogLevel.DEBUG, TAG, message, null); }

    public void debug(String tag, String message) { log(LogLevel.DEBUG, tag, message, null); }

    public void debug(String message, Throwable error) { log(LogLevel.DEBUG, TAG, message, error); }

    public void info(String message) { log(LogLevel.INFO, TAG, message, null); }

    public void info(String tag, String message) { log(LogLevel.INFO, tag, message, null); }

    public void warn(String message) { log(LogLevel.WARN, TAG, message, null); }

    public void warn(String tag, String message) { log(LogLevel.WARN, tag, message, null); }

    public void error(String message) { log(LogLevel.ERROR, TAG, message, null); }

    public void error(String tag, String message) { log(LogLevel.ERROR, tag, message, null); }
}
