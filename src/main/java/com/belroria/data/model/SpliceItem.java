package com.belroria.data.model;

/**
 * One part of a splice source: where it is fetched from, and the file it is (or will be) in.
 */
public class SpliceItem {
    public String url;
    public String localPath;
    /** False when the part is in localPath already. */
    public boolean needDownload;
}
