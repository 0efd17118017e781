// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: one launch prepare step.
package com.alibaba.ariver.resource.api.prepare;

public interface PrepareStep {
    StepType getType();

    /**
     * Does the step's work and calls {@code done} when the controller may go on (now or later,
     * from any thread); throws or calls {@link PrepareController#moveToError} on failure.
     */
    void execute(PrepareController controller, PrepareContext context, PrepareCallback callback, Runnable done)
            throws PrepareException;
}
