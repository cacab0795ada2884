/*
 * Download states, plus a factory that maps integer codes to them.
 */
package com.mitarel.quketang.model.Status;

public enum DownLoadStatus{
    STARTING,FINISH,NONE,BEGIN;
    /**
     * Maps 0 to NONE, 1 to BEGIN and 2 to STARTING; any code outside the listed cases, such as -1
     * or 7, falls to NONE rather than throwing.
     */
    public static DownLoadStatus value(int code){
        DownLoadStatus status;
        switch (code){
            case 0:
                status=NONE;
                break;
            case 1:
                status=BEGIN;
                break;
            case 2:
                status=STARTING;
                break;
            case 3:
                status=STARTING;
                break;
            default:
                status=NONE;
                break;
        }
        return status;
    }
}
