/*
 * Serializable record of a chosen video's path, length, size and pixel dimensions. Callers fill it
 * field by field and send it as an Intent extra.
 */
package com.alibaba.triver.embed.video.video;

import java.io.Serializable;

public class VideoModel implements Serializable {
    private static final long serialVersionUID =1L;
    public String apFilePath;//应用AP文件
    public String relativeFilePath; //相对clientpath的路径
    public long duration;//视频时间长度 单位 秒
    public double size = 0 ;//单位  KB
    public long width; //单位 px
    public long height; //单位 px

    @Override
    public String toString() {
        // relativeFilePath is left out of this text.
        return "VideoModel{" +
                "apFilePath='" + apFilePath + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
