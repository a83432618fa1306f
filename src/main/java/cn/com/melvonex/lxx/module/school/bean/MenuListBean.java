/*
 * Carries a title string, a logo string and fourteen int values as one Serializable value object.
 * Each field is private and is read or written only through its matching getter and setter, which
 * pass the value straight through with no checking or conversion. An instance can therefore be
 * filled in field by field and then handed on whole, for example inside an Intent extra.
 */
package cn.com.melvonex.lxx.module.school.bean;

import java.io.Serializable;

/**
 * Serializable works because every field is an int or a String; adding a field of a type that is
 * not serializable would make writing an instance fail at run time.
 */
public class MenuListBean implements Serializable{
    /**
     * All int fields start at 0 and both String fields at null until a setter runs, so a reader
     * cannot tell an unset value from a stored 0.
     */
    private int syllabus;
    private String title;
    private int schoolSee;
    /**
     * schoolSeeLogo is a separate String beside the schoolSee int; nothing in the class ties the
     * two together or keeps them in step.
     */
    private String schoolSeeLogo;
    private int microSchool;
    private int microClass;
    private int more;
    private int leave;
    private int association;
    private int homework;
    private int sport;
    private int schoolTV;
    private int grade;
    private int notice;
    private int activity;
    private int  homeSchoolCircle;

    public int getSyllabus() {
        return syllabus;
    }

    /**
     * No setter checks its range; any int, negative ones included, is stored as given.
     */
    public void setSyllabus(int syllabus) {
        this.syllabus = syllabus;
    }

    public int getSchoolSee() {
        return schoolSee;
    }

    public void setSchoolSee(int schoolSee) {
        this.schoolSee = schoolSee;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSchoolSeeLogo() {
        return schoolSeeLogo;
    }

    public void setSchoolSeeLogo(String schoolSeeLogo) {
        this.schoolSeeLogo = schoolSeeLogo;
    }

    public int getMicroSchool() {
        return microSchool;
    }

    public void setMicroSchool(int microSchool) {
        this.microSchool = microSchool;
    }

    public int getMicroClass() {
        return microClass;
    }

    public void setMicroClass(int microClass) {
        this.microClass = microClass;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public int getAssociation() {
        return association;
    }

    public void setAssociation(int association) {
        this.association = association;
    }

    public int getHomework() {
        return homework;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public int getSchoolTV() {
        return schoolTV;
    }

    public void setSchoolTV(int schoolTV) {
        this.schoolTV = schoolTV;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public int getHomeSchoolCircle() {
        return homeSchoolCircle;
    }

    public void setHomeSchoolCircle(int homeSchoolCircle) {
        this.homeSchoolCircle = homeSchoolCircle;
    }
}
