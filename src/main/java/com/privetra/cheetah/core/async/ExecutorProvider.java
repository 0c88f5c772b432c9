/*
 * Creates IAsyncExecutor instances from an optional configured class through its no-argument
 * constructor, falling back to RxJavaExecutor, and lazily caches one shared instance.
 */
package com.privetra.cheetah.core.async;

public class ExecutorProvider {
    private static IAsyncExecutor executor;
    private static Class<? extends IAsyncExecutor> executorClass;

    public ExecutorProvider() {
    }

    /**
     * Instantiates the configured executor class, falling back to {@link RxJavaExecutor}.
     */
    public static IAsyncExecutor createExecutor() {
        IAsyncExecutor created = null;
        if (executorClass != null) {
            try {
                created = executorClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // created is still null when no class is set or instantiation threw.
        return created == null ? new RxJavaExecutor() : created;
    }

    public static IAsyncExecutor getExecutor() {
        if (executor == null) {
            // Only the first call creates; later calls return the cached executor.
            executor = createExecutor();
        }
        return executor;
    }
}
