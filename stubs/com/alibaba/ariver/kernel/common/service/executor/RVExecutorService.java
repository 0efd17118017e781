// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the executors the kernel and container post work to.
package com.alibaba.ariver.kernel.common.service.executor;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public interface RVExecutorService extends Proxiable {
    Executor getExecutor(ExecutorType executorType);

    ScheduledThreadPoolExecutor getScheduledExecutor();

    String getCurrentScheduleType();
}
