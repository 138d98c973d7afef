package com.rt.printerlibrary.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replaces the Rongta printer library's PrinterObserverManager: the observers that every
 * connection reports to.
 */
public class PrinterObserverManager {

    private static final PrinterObserverManager INSTANCE = new PrinterObserverManager();
    private final List<PosObserver> observers = new CopyOnWriteArrayList<>();

    public static PrinterObserverManager getInstance() {
        return INSTANCE;
    }

    public void add(PosObserver observer) {
        observers.add(observer);
    }

    public void clear() {
        observers.clear();
    }

    public List<PosObserver> getObservers() {
        return observers;
    }
}
