/*
 * Drives an expandable list of member groups for removing people from a class, where each group
 * header and each member row carries a checkbox. Selection lives in three places that the
 * listeners keep in step: each Item's choice flag, each Group's choise flag and selected count,
 * and three per-role lists picked by group index (0, 1, 2). Group clicks select or clear a whole
 * group, and row toggles update one member and then re-derive the group flag. After either change
 * the optional button listener is told whether anything is still selected. The getAllSelected
 * methods then turn the chosen items into request beans.
 */
package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.RemoveMembersActivity;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.DeleteUserBean;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.DeleteUserBean2;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.Group;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.Item;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.ParentUploadBean;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.StudentUploadBean;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.TeacherUploadBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class RemoveAddressExpandableListAdapter extends BaseExpandableListAdapter {
   /**
    * Group headers; index i here pairs with the child list at the same index in iData.
    */
   private ArrayList<Group> gData;
   /**
    * Child items per group, read and mutated in place, so the Item objects also hold the selection
    * state.
    */
   private ArrayList<ArrayList<Item>> iData;
   private Context mContext;
   /**
    * Selected items of group 0; parents and students below serve groups 1 and 2, as mapped by
    * getSelectArrayContainer.
    */
   private ArrayList<Item> teachers;
   private ArrayList<Item> parents;
   private ArrayList<Item> students;
   private RemoveMembersActivity.IsButtonShowListener isButtonShowListener;

   /**
    * Stores the caller's lists by reference, so later changes the caller makes to them show up
    * here after notifyDataSetChanged.
    */
   public RemoveAddressExpandableListAdapter(ArrayList<Group> gData, ArrayList<ArrayList<Item>> iData, Context mContext) {
      super();
      this.gData = gData;
      this.iData = iData;
      this.mContext = mContext;
      teachers = new ArrayList<Item>();
      parents = new ArrayList<Item>();
      students = new ArrayList<Item>();
   }

   @Override
   public int getGroupCount() {
      return gData.size();
   }

   @Override
   public int getChildrenCount(int groupPosition) {
      return iData.get(groupPosition).size();
   }

   @Override
   public Group getGroup(int groupPosition) {
      return gData.get(groupPosition);
   }

   @Override
   public Item getChild(int groupPosition, int childPosition) {
      return iData.get(groupPosition).get(childPosition);
   }

   /**
    * Ids are plain positions, which is why hasStableIds reports false.
    */
   @Override
   public long getGroupId(int groupPosition) {
      return groupPosition;
   }

   @Override
   public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
   }

   @Override
   public boolean hasStableIds() {
      return false;
   }

   @Override
   public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      final ViewHolderGroup groupHolder;
      final int gp = groupPosition;
      if (convertView == null) {
         convertView = LayoutInflater.from(mContext).inflate(R.layout.address_removemanager_group, parent, false);
         groupHolder = new ViewHolderGroup();
         groupHolder.group_cb = (CheckBox) convertView.findViewById(R.id.group_cb);
         groupHolder.group_name = (TextView) convertView.findViewById(R.id.group_name);
         groupHolder.count_textview = (TextView) convertView.findViewById(R.id.count_textview);
         groupHolder.group_arrow = (ImageView) convertView.findViewById(R.id.group_arrow);
         convertView.setTag(groupHolder);
      } else {
         groupHolder = (ViewHolderGroup) convertView.getTag();
      }
      // The arrow image is swapped on every bind because a recycled header may come from a group
      // in the other state.
      if (isExpanded) {
         groupHolder.group_arrow.setBackgroundResource(R.mipmap.app_common_arrow_down);
      } else {
         groupHolder.group_arrow.setBackgroundResource(R.mipmap.app_common_arrow_up);
      }
      groupHolder.group_name.setText(gData.get(groupPosition).getName());
      // Shows selected over total, for example a selected count of 2 in a group of 5 children
      // gives "2/5".
      groupHolder.count_textview.setText(gData.get(groupPosition).getSelected_num() + "/" + iData.get(groupPosition).size());
      // A fresh listener is set on each bind so a recycled header acts on this position; gp is the
      // final copy the anonymous class needs.
      groupHolder.group_cb.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Decides from the group's stored flag, not the box; a group whose getSize is 0 is
            // left untouched either way.
            if (!gData.get(gp).isChoise()) {
               if (gData.get(gp).getSize() > 0) {
                  setIDataAllSelected(iData.get(gp));
                  // Clearing before addAll keeps the role list free of duplicates when items were
                  // already picked one by one.
                  getSelectArrayContainer(gp).clear();
                  getSelectArrayContainer(gp).addAll(iData.get(gp));
                  gData.get(gp).setChoise(true);
               }
            } else {
               if (gData.get(gp).getSize() > 0) {
                  setIDataAllUnSelected(iData.get(gp));
                  getSelectArrayContainer(gp).clear();
                  gData.get(gp).setChoise(false);
               }
            }
            if (isButtonShowListener != null) {
               isButtonShowListener.isNeedShow(hasSelected());
            }

            // CheckBox toggles itself before onClick runs, so isChecked is the new state; the
            // count becomes getSize or 0 accordingly.
            if (groupHolder.group_cb.isChecked()) {
               gData.get(groupPosition).setSelected_num(gData.get(groupPosition).getSize());
               notifyDataSetChanged();
            } else {
               gData.get(groupPosition).setSelected_num(0);
               notifyDataSetChanged();
            }

         }
      });
      // Sets the box from the model after the click listener is attached; a click listener does
      // not fire on setChecked.
      groupHolder.group_cb.setChecked(gData.get(groupPosition).isChoise());
      return convertView;
   }

   private int selected_num() {

      return 0;
   }

   @Override
   public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      final ViewHolderItem itemHolder;
      final int gp = groupPosition;
      final int cp = childPosition;
      if (convertView == null) {
         convertView = LayoutInflater.from(mContext).inflate(R.layout.address_removemanager_item, parent, false);
         itemHolder = new ViewHolderItem();
         itemHolder.item_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
         itemHolder.child_head_img = (CircleImageView) convertView.findViewById(R.id.child_head_img);
         itemHolder.name_textview = (TextView) convertView.findViewById(R.id.name_textview);
         itemHolder.relationship_textview = (TextView) convertView.findViewById(R.id.relationship_textview);
         convertView.setTag(itemHolder);
      } else {
         itemHolder = (ViewHolderItem) convertView.getTag();
      }
      itemHolder.name_textview.setText(iData.get(groupPosition).get(childPosition).getName());
      itemHolder.relationship_textview.setText(iData.get(groupPosition).get(childPosition).getParentType() == null ? "" : "(" + iData.get(groupPosition).get(childPosition).getParentType() + ")");
      // Registered before setChecked below so a recycled row's old listener, bound to other
      // positions, is replaced before any state change.
      itemHolder.item_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Guards against repeat events, so the role list gets each item at most once per
            // selection.
            if (iData.get(gp).get(cp).isChoice() == isChecked) {
               return;
            }
            if (isChecked) {
               iData.get(gp).get(cp).setChoice(true);
               getSelectArrayContainer(gp).add(iData.get(gp).get(cp));
            } else {
               iData.get(gp).get(cp).setChoice(false);
               getSelectArrayContainer(gp).remove(iData.get(gp).get(cp));
            }
            // Re-derives the group flag from all children; notifyDataSetChanged only runs when the
            // flag actually flips, which redraws the header checkbox.
            if (isAllSelect(iData.get(gp))) {
               if (!gData.get(gp).isChoise()) {
                  gData.get(gp).setChoise(true);
                  notifyDataSetChanged();
               }
            } else {
               if (gData.get(gp).isChoise()) {
                  gData.get(gp).setChoise(false);
                  notifyDataSetChanged();
               }
            }
            // The button listener gets the state across all groups, not just this one.
            if (isButtonShowListener != null) {
               isButtonShowListener.isNeedShow(hasSelected());
            }

         }
      });

      itemHolder.item_cb.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Adjusts the header count by one per user click, e.g. 2 becomes 3 on checking, and 3
            // becomes 2 on unchecking.
            if (itemHolder.item_cb.isChecked()) {
               gData.get(groupPosition).setSelected_num(gData.get(groupPosition).getSelected_num() + 1);
               notifyDataSetChanged();
            } else {
               gData.get(groupPosition).setSelected_num((gData.get(groupPosition).getSelected_num() - 1));
               notifyDataSetChanged();
            }
         }
      });
      // The checked-change listener is registered just above, so any state change caused here runs
      // it, but it returns at once because the box then already matches the item's choice.
      itemHolder.item_cb.setChecked(iData.get(groupPosition).get(childPosition).isChoice());
      // Uses the application context for loading and falls back to the default avatar resource.
      GlideLoader.loadUrl(BaseApplication.getContext(), iData.get(groupPosition).get(childPosition).getHeadimg(), itemHolder.child_head_img, R.mipmap.personal_user_avator_man);
      return convertView;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }

   /**
    * Marks every item chosen and refreshes the list; the role lists are left to the caller, as the
    * group click does.
    */
   public void setIDataAllSelected(ArrayList<Item> items) {
      for (Item i : items) {
         if (!i.isChoice()) {
            i.setChoice(true);
         }
      }
      notifyDataSetChanged();
   }

   public void setIDataAllUnSelected(ArrayList<Item> items) {
      for (Item i : items) {
         if (i.isChoice()) {
            i.setChoice(false);
         }
      }
      notifyDataSetChanged();
   }

   /**
    * Returns true for an empty list, since no item fails the check.
    */
   public boolean isAllSelect(ArrayList<Item> items) {
      boolean flag = true;
      for (Item i : items) {
         if (!i.isChoice()) {
            flag = false;
         }
      }
      return flag;
   }

   /**
    * Builds one DeleteUserBean per chosen item across all groups, copying id, user type and class
    * lesson id; groups whose list is null are skipped.
    */
   public ArrayList<DeleteUserBean> getAllSelectedUserIds() {
      ArrayList<DeleteUserBean> deleteUserBeens = new ArrayList<>();
      for (int i = 0; i < iData.size(); i++) {
         ArrayList<Item> items = iData.get(i);
         if (items != null) {
            for (Item item : items) {
               if (item.isChoice()) {
                  DeleteUserBean deleteUserBean = new DeleteUserBean();
                  deleteUserBean.setUserId(item.getId());
                  deleteUserBean.setUserType(item.getUserType());
                  deleteUserBean.setClassLessonId(item.getClassLessonId());
                  deleteUserBeens.add(deleteUserBean);
               }
            }
         }
      }
      // Returns null rather than an empty list when nothing is chosen, so callers must null-check.
      if (deleteUserBeens == null || deleteUserBeens.size() <= 0) {
         deleteUserBeens = null;
      }
      return deleteUserBeens;
   }

   /**
    * Sorts chosen items by getUserType into the bean's student (1), parent (2) and teacher (4)
    * lists; any other type creates the bean but adds nothing.
    */
   public DeleteUserBean2 getAllSelectedUser() {
      // Stays null until the first chosen item, so a result of null means no selection.
      DeleteUserBean2 deleteUserBean2 = null;
      for (int i = 0; i < iData.size(); i++) {
         ArrayList<Item> items = iData.get(i);
         for (Item item : items) {
            if (item.isChoice()) {
               if (deleteUserBean2 == null) {
                  deleteUserBean2 = new DeleteUserBean2();
               }
               if (item.getUserType() == 1) {
                  StudentUploadBean bean = new StudentUploadBean();
                  bean.setUserId(item.getId());
                  deleteUserBean2.getStudents().add(bean);
               } else if (item.getUserType() == 2) {
                  ParentUploadBean bean = new ParentUploadBean();
                  // Parent entries also carry the son id, and teacher entries below carry the
                  // class lesson id.
                  bean.setSonId(item.getSonId());
                  bean.setUserId(item.getId());
                  deleteUserBean2.getParents().add(bean);
               } else if (item.getUserType() == 4) {
                  TeacherUploadBean bean = new TeacherUploadBean();
                  bean.setUserId(item.getId());
                  bean.setClassLessonId(item.getClassLessonId());
                  deleteUserBean2.getTeachers().add(bean);
               }
            }
         }
      }
      return deleteUserBean2;
   }

   // Group 0 holds teachers, 1 parents, 2 students
   public ArrayList<Item> getSelectArrayContainer(int groupPosion) {
      ArrayList<Item> result = null;
      // Returns null for any index other than 0, 1 or 2.
      switch (groupPosion) {
      case 0:
         result = teachers;
         break;
      case 1:
         result = parents;
         break;
      case 2:
         result = students;
         break;
      }
      return result;
   }

   /**
    * Caches row views in the row's tag so findViewById runs only when a row is first inflated.
    */
   private static class ViewHolderItem {
      private CheckBox item_cb;
      private CircleImageView child_head_img;
      private TextView name_textview;
      private TextView relationship_textview;
   }

   private static class ViewHolderGroup {
      private CheckBox group_cb;
      private TextView group_name;
      private TextView count_textview;
      private ImageView group_arrow;
   }

   /**
    * Scans the Item flags rather than the role lists; the break only leaves the inner loop, but
    * the result stays true once set.
    */
   public boolean hasSelected() {
      boolean result = false;
      for (int i = 0; i < iData.size(); i++) {
         ArrayList<Item> items = iData.get(i);
         for (Item item : items) {
            if (item.isChoice()) {
               result = true;
               break;
            }
         }
      }
      return result;
   }

   /**
    * These return the live role lists, not copies, so changes by the caller alter the adapter's
    * selection record.
    */
   public ArrayList<Item> getStudents() {
      return students;
   }

   public ArrayList<Item> getParents() {
      return parents;
   }

   public ArrayList<Item> getTeachers() {
      return teachers;
   }

   public RemoveMembersActivity.IsButtonShowListener getIsButtonShowListener() {
      return isButtonShowListener;
   }

   /**
    * May stay null; every notification site checks for null before calling it.
    */
   public void setIsButtonShowListener(RemoveMembersActivity.IsButtonShowListener isButtonShowListener) {
      this.isButtonShowListener = isButtonShowListener;
   }
}
