package com.im.domain;

public class VideoEntity {
    public int ID;//视频id
    public String title;//视频标题
    public String filePath;//视频文件本地位置
    public int size;//文件大小
    public int duration;//视频时长
}
