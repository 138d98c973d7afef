package com.rt.printerlibrary.factory.connect;

import com.rt.printerlibrary.connect.PosInterface;

/**
 * Replaces the Rongta printer library's PIFactory: makes a connection of one kind.
 */
public interface PIFactory {
    PosInterface create();
}
