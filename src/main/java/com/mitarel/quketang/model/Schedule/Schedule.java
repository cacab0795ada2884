/*
 * Plain data holder for one schedule entry: course, work and challenge references, status strings,
 * and the students who finished the work.
 */
package com.mitarel.quketang.model.Schedule;

import com.mitarel.quketang.model.User.User;

import java.util.ArrayList;

public class Schedule{
    public int id, seq, courseId;
	public String title, scheduleType, courseTitle, replayStatus, finishStatus, workStatus;
    public int workId, challengeId, startTime, showStartTime;
    public String courseType, challengeTitle;
    public ArrayList<User> finishedStudents;//作业完成同学
    public int finishedStudentsCount;//作业完成的同学数量
}
