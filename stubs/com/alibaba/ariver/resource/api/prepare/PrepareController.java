// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: runs the launch prepare steps of one app start.
package com.alibaba.ariver.resource.api.prepare;

public interface PrepareController {
    /** Runs the steps from the first one. */
    void start();

    /**
     * Goes on after an interceptor took a step over: a step held in before() is run, otherwise the
     * next step starts.
     */
    void moveToNext();

    /** Stops the steps with this error. */
    void moveToError(PrepareException error);

    PrepareContext getContext();
}
