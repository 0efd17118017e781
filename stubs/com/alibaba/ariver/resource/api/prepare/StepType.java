// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the launch prepare steps, in the order they run.
package com.alibaba.ariver.resource.api.prepare;

public enum StepType {
    /** Local app info lookup. */
    SETUP,
    /** App info request when needed. */
    UPDATE,
    /** Package download and install when needed. */
    OFFLINE,
    /** Hand the prepared app to the callback. */
    START
}
