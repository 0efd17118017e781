package com.alibaba.triver.audio;

/**
 * What the background audio player plays: the source and the metadata the page set.
 */
public class AudioInfo {
    public String src;
    public String title;
    public String epname;
    public String singer;
    public String coverImgUrl;
    public String webUrl;
    public String description;
    public boolean recordPlayState;

    @Override
    public String toString() {
        // Feeds the debug log in AudioPlayer.notifyOptionChanged; a new field shows there only if
        // it is added here.
        return "AudioInfo{src='" + src + "', title='" + title + "', epname='" + epname + "', singer='" + singer
                + "', coverImgUrl='" + coverImgUrl + "', webUrl='" + webUrl + "', description='" + description
                + "', recordPlayState=" + recordPlayState + "}";
    }
}
