/*
 * Interface fields are implicitly public static final, so this is one process-wide raw-typed queue
 * holding at most 65536 elements.
 */
package com.evrarel.tunnel;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public interface MabLoggerQueue {
    BlockingQueue queue = new ArrayBlockingQueue(1<<16);
}
