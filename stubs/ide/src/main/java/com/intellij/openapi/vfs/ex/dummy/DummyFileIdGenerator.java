// Stand-in for the IDE's DummyFileIdGenerator: hands out ids for in-memory files.
package com.intellij.openapi.vfs.ex.dummy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Increasing ids for in-memory files.
 */
public final class DummyFileIdGenerator {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private DummyFileIdGenerator() {
    }

    public static int next() {
        return NEXT.getAndIncrement();
    }
}
