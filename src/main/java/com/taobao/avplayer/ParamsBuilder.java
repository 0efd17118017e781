package com.taobao.avplayer;

import java.util.Map;

/**
 * interface of video params Builder
 *
 */
public interface ParamsBuilder {
    /**
     * Builds request parameters from a size, a URL and an id.
     */
    public Map<String, String> build(float[] size, String videoUrl, String videoId);
}
