package com.mitarel.quketang.model.m3u8;

/**
 * One stream entry in a stream list. url is relative to the list's own address.
 */
public class M3U8ListItem{
    public String url; //相对地址
    public int programId; //程序id
    public int bandwidth;//传输速度
}
