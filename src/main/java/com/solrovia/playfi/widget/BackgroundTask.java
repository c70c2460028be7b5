/*
 * Every subclass of BackgroundTask2 built on this class gets priority 3. The final override
 * prevents subclasses from changing it.
 */
package com.solrovia.playfi.widget;

/**
 * BackgroundTask2 with a fixed priority value of 3.
 */
public abstract class BackgroundTask<Params, Progress, Result>
                                                extends BaseTask<Params, Progress, Result> {

    @Override
    protected final int getPriority() {
        return 3;
    }

}
