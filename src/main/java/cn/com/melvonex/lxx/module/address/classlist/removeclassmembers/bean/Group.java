package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean;

/**
 * A group of the removal list (学生, 老师, 家长): its size, how many are ticked and whether the
 * whole group is ticked.
 */
public class Group {

    private String name;
    private int size;
    private int selected_num;
    private boolean choise;

    public Group(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getSelected_num() {
        return selected_num;
    }

    public void setSelected_num(int selected_num) {
        this.selected_num = selected_num;
    }

    public boolean isChoise() {
        return choise;
    }

    public void setChoise(boolean choise) {
        this.choise = choise;
    }
}
