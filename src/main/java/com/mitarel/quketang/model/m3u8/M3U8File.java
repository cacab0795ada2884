/*
 * Parsed M3U8 playlist state: which of three kinds the file is, its parsed entries, its key and
 * segment URL lists, its target duration and its cache flag.
 */
package com.mitarel.quketang.model.m3u8;

import java.util.ArrayList;

public class M3U8File {
    public static int STREAM_LIST = 1;    //最高描述文件, 可切换清晰度
    public static int PLAY_LIST = 2; //播放列表
    public static int STREAM = 3;  //切片
    public int type;   //类型 [1,2,3]
    public ArrayList<M3U8ListItem> m3u8List; //解析playlist列表
    /**
     * Both string lists start empty, while m3u8List stays null until something assigns it.
     */
    public ArrayList<String> keyList = new ArrayList<>();//守护列表
    public ArrayList<String> urlList = new ArrayList<>();//播放列表
    public String content; //缓存读取中的字符串
    public int targetDuration;
    public boolean allowCache;
}
