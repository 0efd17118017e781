/*
 * Serializable carrier for the promotion parameters of a request: a required pid, an optional
 * subPid and unionId, and a map of extra string parameters. All fields are public and can be
 * changed directly after construction.
 */
package com.alibaba.alibcprotocol.param;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 该类主要用于承接淘客相关参数
 * @see #extParams 淘客参数
 */

public class AlibcTaokeParams implements Serializable {

    private static final String TAG = "AlibcTaokeParams";
    private static final long serialVersionUID = -991490994204513259L;
    /** ISV申请下来的pid,必填，要是接入淘宝的媒体账号，格式为mmx_xxx_xxx*/
    public String pid;

    /**阿里妈妈的子pid，非必填，为了跟踪不同营销方式，区别看来自哪个业务流程中*/
    public String subPid;

    /**appkey对应的appname，非必填，由阿里妈妈帮忙映射获取*/
    public String unionId;

    public String materialSourceUrl;
    public String relationId;
    /**
     * Both constructors create it empty with initial capacity 16, so it is non-null after
     * construction unless a caller replaces it.
     */
    public Map<String, String> extParams;

    /**
     * 构造函数
     *
     * @param pid     ISV申请下来的pid,必填，要是接入淘宝的媒体账号，格式为mmx_xxx_xxx
     * @param subPid  阿里妈妈的子pid，非必填，为了跟踪不同营销方式，区别看来自哪个业务流程中
     * @param unionId appkey对应的appname，非必填，由阿里妈妈帮忙映射获取
     */
    public AlibcTaokeParams(String pid, String subPid, String unionId) {
        this.pid = pid;
        this.subPid = subPid;
        this.unionId = unionId;
        this.extParams = new HashMap<String, String>(16);
    }

    /**
     * Leaves subPid and unionId null.
     */
    public AlibcTaokeParams(String pid) {
        this.pid = pid;
        this.extParams = new HashMap<String, String>(16);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints only pid and subPid; unionId, relationId, materialSourceUrl and extParams are
        // left out, and a null pid prints as "null".
        builder.append(TAG).append("{pid=").append(pid)
                .append(", subPid=").append(subPid).
                append("}");
        return builder.toString();
    }
}
