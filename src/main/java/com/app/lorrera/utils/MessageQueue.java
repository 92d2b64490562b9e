/*
 * An unbounded, thread-safe queue: any thread may offer lines, and the consumer takes them in
 * order.
 */
package com.app.lorrera.utils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Log lines waiting for LogService, which appends them to AppPaths.logFile.
 */
public class MessageQueue {

    public static final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
}
