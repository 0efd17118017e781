/*
 * Holds one thumbnail entry of the frame strip: its position and the name of its saved image file.
 * Both are set at construction and can be replaced through setters, which do no checks.
 */
package com.alibaba.triver.embed.video.video;

public class FrameItem {


    /**
     * Frame index
     */
    private int index;

    /**
     * Frame file name
     */
    private String fileName;

    public FrameItem(int index, String fileName) {
        this.index = index;
        this.fileName = fileName;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
