// Stand-in for an outside test library's port guard: the default port has one holder at a time.
package io.confluent.testing.ldap;

import java.util.concurrent.Semaphore;

public class DefaultPortMutex {
    private final int defaultPort;
    private final Semaphore defaultPortHolder = new Semaphore(1);

    public DefaultPortMutex(int defaultPort) {
        this.defaultPort = defaultPort;
    }

    /**
     * Waits until the default port is free and holds it; any other port comes back at once.
     */
    public int assignPort(int requestedPort) {
        if (requestedPort == defaultPort) {
            defaultPortHolder.acquireUninterruptibly();
        }
        return requestedPort;
    }

    /**
     * Frees the default port for the next caller; any other port, or a free default port, is left
     * as it is.
     */
    public synchronized void releasePort(int port) {
        if (port == defaultPort && defaultPortHolder.availablePermits() == 0) {
            defaultPortHolder.release();
        }
    }
}
