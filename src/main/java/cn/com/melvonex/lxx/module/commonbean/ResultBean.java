/*
 * Plain holder of per-section integer counts such as jobs, live, leave, messages and syllabus. The
 * getters and setters store any value unchecked, including negatives. Every count starts at 0
 * until it is set. Unlike the other beans here, it does not implement Serializable.
 */
package cn.com.melvonex.lxx.module.commonbean;

public class ResultBean {

    /**
     * These are primitive ints, so an unset count reads as 0, never null, and cannot be told apart
     * from a real zero.
     */
    private int jobCount;//作业
    private int liveCount;//直播
    private int activityCount;//活动
    private int assActivityCount;//其他活动
    private int applyRecordCount;//申请记录
    /**
     * groupCount has no label, but its getter and setter behave like the others.
     */
    private int groupCount;
    private int leaveCount;    //请假
    private int homeCircleCount;//家校圈
    private int gradeCount;//成绩
    private int messageCount;//消息
    private int sysMsgCount;//通知
    private int syllabusCount;//课程表


    /**
     * The accessors are not in field order, and each pair maps straight onto one field with no
     * derived values.
     */
    public int getSyllabusCount() {
        return syllabusCount;
    }

    public void setSyllabusCount(int syllabusCount) {
        this.syllabusCount = syllabusCount;
    }

    public int getAssActivityCount() {
        return assActivityCount;
    }

    public void setAssActivityCount(int assActivityCount) {
        this.assActivityCount = assActivityCount;
    }

    public int getSysMsgCount() {
        return sysMsgCount;
    }

    public void setSysMsgCount(int sysMsgCount) {
        this.sysMsgCount = sysMsgCount;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public void setActivityCount(int activityCount) {
        this.activityCount = activityCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    public void setLeaveCount(int leaveCount) {
        this.leaveCount = leaveCount;
    }

    public int getGradeCount() {
        return gradeCount;
    }

    public void setGradeCount(int gradeCount) {
        this.gradeCount = gradeCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getApplyRecordCount() {
        return applyRecordCount;
    }

    public void setApplyRecordCount(int applyRecordCount) {
        this.applyRecordCount = applyRecordCount;
    }

    public int getHomeCircleCount() {
        return homeCircleCount;
    }

    public void setHomeCircleCount(int homeCircleCount) {
        this.homeCircleCount = homeCircleCount;
    }

    public int getJobCount() {
        return jobCount;
    }

    public void setJobCount(int jobCount) {
        this.jobCount = jobCount;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }
}
