package blackboard.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Factory for getting a ThreadPool - {@link ExecutorService}.
 * 
 */
public class ThreadPoolFactory
{
    /**
     * Returns a fixed thread pool with threadCount number of threads
     * @param poolName name given to the pool's threads
     * @param threadCount number of threads in the pool
     * @return the thread pool
     */
    public static ExecutorService getThreadPool(String poolName, int threadCount)
    {
        // The threads stay alive until the caller shuts the pool down. A threadCount below 1 makes
        // Executors throw IllegalArgumentException.
        return Executors.newFixedThreadPool(threadCount, new NamedThreadFactory(poolName));
    }
}
