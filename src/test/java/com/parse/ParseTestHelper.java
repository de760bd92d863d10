package com.parse;

/**
 * Resets Parse's static state, so that the next test's application initialises it anew.
 */
public final class ParseTestHelper {
    public static void destroy() {
        // Robolectric grants no permission, so the queue was made without the network listener
        // that its onDestroy removes: drop it unstopped.
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
