package com.zenlavex.HDvideoplayer.model;

import java.io.File;

/**
 * One row of a list: a video (MediaStore row or file on disk), a folder with its video count, or
 * an ad row. Names that stand for the same value (path and filePath, title, videoTitle and name,
 * folderName and bucketName, type and viewType, count and videoCount) read and write one field.
 */
public class VideoItem {

    private String id;
    private String title;
    private String path;
    private String folderName;
    private String dateTaken;
    private String duration;
    private String resolution;
    private String size;
    /**
     * The count is kept as text and is read back through getVideoCount.
     */
    private String count;
    private String fileName;
    /**
     * This stays 0 until a type is set, since neither constructor sets it.
     */
    private int type;
    private boolean selected;

    public VideoItem() {
    }

    /**
     * Count, fileName, type and selected keep their defaults here: null, null, 0 and false.
     */
    public VideoItem(String id, String title, String path, String folderName, String dateTaken, String duration, String resolution, String size) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.folderName = folderName;
        this.dateTaken = dateTaken;
        this.duration = duration;
        this.resolution = resolution;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return path;
    }

    public void setFilePath(String filePath) {
        this.path = filePath;
    }

    /**
     * The file's own name with its extension, taken from the path unless one was set; a
     * MediaStore title has no extension, so it is not used here.
     */
    public String getFileName() {
        // For "/sdcard/Movies/a.mp4" this gives "a.mp4". With neither a name nor a path set, new
        // File(null) throws a NullPointerException.
        return fileName != null ? fileName : new File(path).getName();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getBucketName() {
        return folderName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVideoCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getViewType() {
        return type;
    }

    public void setViewType(int viewType) {
        this.type = viewType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
