package com.mitarel.quketang.model.Course;

import com.mitarel.quketang.model.BaseModel.CoverImage;
import com.mitarel.quketang.model.Profile.Medal;
import com.mitarel.quketang.model.User.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field type must also be Serializable, or serializing a Challenge throws
 * NotSerializableException.
 */
public class Challenge implements Serializable{
    public int id;
    public String title; //": "您到底是怎么回事",
    public int courseId; //": 1,
    public String content; //": "这不能憾美国人啊5",
    public Medal medal;

    public String finishStatus;//" finished 已完成 | unfinished 未完成",
    public boolean canSubmitWork;// true,
    public String scheduleStatus;//" 是否需要排期? > undefined 启用 | notStart 未开始 | running 进行中 | ended 已结束",
    public String workId;// ": null,
    public String workStatus;// ": null 已提交 | pass  已通过 | none  | unpass 未通过,

    public Media lesson; //视频课程表


    public CoverImage coverImg;


    public Media[] medias;
    //medias.type text rich mp4 swf pdf jpeg jpg png gif mp3;

    public static class Media implements Serializable{
        public String type;// ": "mp4",
        public String mediaUri;// ": "web/swf/course/80/80.swf",
        public int id;// ": 112,
        public String title;// ": "视频标题",
        public int startTimeSec;// ": 0,
        public int endTimeSec;// ": 0,
        public String liveStatus;// ": "unpublished"
    }

    /**
     * The count is a separate field; nothing here keeps it equal to the size of finishedStudents.
     */
    public ArrayList<User> finishedStudents;// ": [],
    public int finishedStudentsCount;//": 0
}
