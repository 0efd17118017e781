// Stand-in for the image picker library (com.taobao.android.pissarro), not served: what the picker is opened with.
package com.taobao.android.pissarro.external;

public class Config {
    public boolean multiple;
    public int definitionMode;
    public boolean enableFilter;
    public AspectRatio aspectRatio;
    public boolean enableSticker;
    public boolean enableGraffiti;
    public boolean enableMosaic;
    public boolean enableClip;
    public int maxSelectCount = 1;

    public static class Builder {
        private final Config config = new Config();

        public Builder setMultiple(boolean multiple) { config.multiple = multiple; return this; }
        public Builder setDefinitionMode(int mode) { config.definitionMode = mode; return this; }
        public Builder setEnableFilter(boolean enable) { config.enableFilter = enable; return this; }
        public Builder setAspectRatio(AspectRatio ratio) { config.aspectRatio = ratio; return this; }
        public Builder setEnableSticker(boolean enable) { config.enableSticker = enable; return this; }
        public Builder setEnableGraffiti(boolean enable) { config.enableGraffiti = enable; return this; }
        public Builder setEnableMosaic(boolean enable) { config.enableMosaic = enable; return this; }
        public Builder setEnableClip(boolean enable) { config.enableClip = enable; return this; }
        public Builder setMaxSelectCount(int count) { config.maxSelectCount = count; return this; }

        public Config build() {
            return config;
        }
    }
}
