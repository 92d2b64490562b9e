/*
 * Keeps one static, unbounded, thread-safe queue of log lines that any thread may add to and one
 * writer drains.
 */
package com.lorrera.recruit.service;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Log lines waiting for LogService, which appends them to FilePaths.logFile.
 */
public class LogCollector {

    public static final LinkedBlockingQueue<String> logQueue = new LinkedBlockingQueue<>();
}
