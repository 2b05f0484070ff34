/*
 * Small working replacement for the discreetapprate library's RetryPolicy (outside code that
 * isn't served).
 */
package fr.nicolaspomepuy.discreetapprate;

public enum RetryPolicy {
    /**
     * After the n-th prompt turned down, the next one waits n + 1 times the initial launch count.
     */
    INCREMENTAL;

    int launchesUntilRetry(int initialLaunchCount, int declines) {
        return initialLaunchCount * (declines + 1);
    }
}
