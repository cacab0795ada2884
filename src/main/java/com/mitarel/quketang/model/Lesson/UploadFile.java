/*
 * Upload flags canDownload and isPublic as ints, plus storage and convertStatus strings.
 */
package com.mitarel.quketang.model.Lesson;

public class UploadFile {
    public int canDownload;
    public int isPublic;
    public String storage;
    public String convertStatus;
}
