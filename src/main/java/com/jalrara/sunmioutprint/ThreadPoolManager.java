/*
 * Process-wide singleton that runs Runnables on one fixed pool of twenty threads per available
 * processor; four cores, for example, give 80 threads. The pool is built eagerly when the class
 * loads.
 */
package com.jalrara.sunmioutprint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static final ThreadPoolManager manager = new ThreadPoolManager();
    private ExecutorService service;

    private ThreadPoolManager(){
        service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 20);
    }

    public static ThreadPoolManager getInstance(){
        return manager;
    }

    public void executeTask(Runnable r){
        service.execute(r);
    }
}
