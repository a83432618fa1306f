/*
 * Builds the contacts tab as a list. Its header holds the inbox entry with its red dot, the
 * shortcut buttons and the class rows; its items are the friends, grouped by first letter.
 * onResume fetches both classes with friends and the unread application count. Local broadcasts
 * either refetch the list or light the dot. The dot state is mirrored to the host's bottom tab
 * through the listener given to the factory. Requests are tagged with the fragment, so
 * onDestroyView cancels any still pending and also unregisters the receiver set up in
 * onCreateView.
 */
package cn.com.melvonex.lxx.module.address;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.addressdetail.AddressDetailsActivity;
import cn.com.melvonex.lxx.module.address.bean.AddressBean;
import cn.com.melvonex.lxx.module.address.bean.ClassBean;
import cn.com.melvonex.lxx.module.address.bean.Contact;
import cn.com.melvonex.lxx.module.address.chatroom.AddressChatRoomActivity;
import cn.com.melvonex.lxx.module.address.classlist.ClassListActivity;
import cn.com.melvonex.lxx.module.address.util.PinyinComparator;
import cn.com.melvonex.lxx.module.commonbean.ResultBean;
import cn.com.melvonex.lxx.module.im.util.RemarkNameUtil;
import cn.com.melvonex.lxx.module.main.MainActivity;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 通讯录 (tab 2 of MainActivity): the application inbox with its red dot, join a class, link a
 * child (parents), group chats, my classes (each opens its roster) and my friends sorted by first letter (each
 * opens the friend's details). Reloads on every resume and when a friend is added or deleted
 * ("add_friend_agree").
 */
public class AddressMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds one header view followed by the friend rows, so item positions are offset by the
     * header count.
     */
    private ListView address_main_list;
    private View address_new_friends_dot;
    private LinearLayout address_class_layout;
    private TextView address_friends_title;
    /**
     * Adapts the friends list object itself. That list is refilled in place and
     * notifyDataSetChanged refreshes the view, so friends must not be reassigned to a new list.
     */
    private CommonAdapter<Contact> friendsAdapter;
    private ArrayList<Contact> friends = new ArrayList<>();
    /**
     * Set only by the factory. A fragment the system recreates through the empty constructor has
     * none, and showApplyDot tolerates that.
     */
    private MainActivity.buttomRedListener redListener;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Creates the fragment with the listener that mirrors the red dot to the tab bar.
     */
    public static AddressMainFragment getAddressMainFragmentInstance(MainActivity.buttomRedListener redListener) {
        AddressMainFragment fragment = new AddressMainFragment();
        fragment.redListener = redListener;
        return fragment;
    }

    /**
     * add_friend_agree: a friend was added or deleted, reload the list. has_address_push_msg: a
     * new application arrived by push, show the red dots.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Registered only between onCreateView and onDestroyView, so the header views exist
        // whenever this runs; LocalBroadcastManager delivers on the main thread.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConfigParams.UPDATE_FRIEND_LIST.equals(intent.getAction())) {
                getData();
            } else if (ConfigParams.HAS_ADDRESS_PUSH_MSG.equals(intent.getAction())) {
                showApplyDot(true);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_main_fragment, container, false);
        address_main_list = (ListView) view.findViewById(R.id.address_main_list);
        // Inflated against the list without attaching, so its layout params suit a list header;
        // addHeaderView attaches it below.
        View header = inflater.inflate(R.layout.address_main_header, address_main_list, false);
        address_new_friends_dot = header.findViewById(R.id.address_new_friends_dot);
        address_class_layout = (LinearLayout) header.findViewById(R.id.address_class_layout);
        address_friends_title = (TextView) header.findViewById(R.id.address_friends_title);
        header.findViewById(R.id.address_new_friends).setOnClickListener(this);
        header.findViewById(R.id.address_add_class).setOnClickListener(this);
        header.findViewById(R.id.address_chat_room).setOnClickListener(this);
        View address_add_parents = header.findViewById(R.id.address_add_parents);
        address_add_parents.setOnClickListener(this);
        // 关联小孩 is the parents' entry
        Account account = AccountUtils.getLoginAccount(getActivity());
        // Only user type 2 sees the link-child button; a missing login account hides it.
        address_add_parents.setVisibility(account != null && account.getUserType() == 2 ? View.VISIBLE : View.GONE);
        // Added before setAdapter, which older platforms require for header views.
        address_main_list.addHeaderView(header);

        friendsAdapter = new CommonAdapter<Contact>(getActivity(), friends, R.layout.address_main_friend_item) {
            @Override
            public void convert(ViewHolder holder, Contact contact, int position) {
                // the letter heads the first friend of each letter
                boolean newLetter = position == 0 || !contact.getFirstLetter().equals(friends.get(position - 1).getFirstLetter());
                // Relies on friends being sorted by letter, and each contact needs a non-null
                // first letter. For letters A, A, B, the letter shows on rows 0 and 2 only. Both
                // branches set the visibility because rows are recycled and would otherwise keep
                // an earlier row's state.
                holder.getTextView(R.id.address_friend_letter).setVisibility(newLetter ? View.VISIBLE : View.GONE);
                holder.setText(R.id.address_friend_letter, contact.getFirstLetter());
                // A non-empty alias wins over the user name.
                holder.setText(R.id.address_friend_name, TextUtils.isEmpty(contact.getAlias()) ? contact.getUserName() : contact.getAlias());
                GlideLoader.loadUrl(getActivity(), contact.getPhoto(), holder.getCircleImageView(R.id.address_friend_head), R.mipmap.app_common_list_icon_man);
            }
        };
        address_main_list.setAdapter(friendsAdapter);
        address_main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header first. With one header, position 1 is
                // friends[0]; the header itself gives -1 and is ignored.
                int index = position - address_main_list.getHeaderViewsCount();
                if (index >= 0 && index < friends.size()) {
                    Intent intent = new Intent(getActivity(), AddressDetailsActivity.class);
                    intent.putExtra("userId", friends.get(index).getUserId());
                    startActivity(intent);
                }
            }
        });

        // One receiver handles both actions; it is unregistered in onDestroyView, matching this
        // view's lifecycle.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConfigParams.UPDATE_FRIEND_LIST);
        filter.addAction(ConfigParams.HAS_ADDRESS_PUSH_MSG);
        localBroadcastManager.registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so changes made in the activities opened from here show on
        // return.
        getData();
        getApplyCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_new_friends:
                // Opening the inbox clears both dots locally at once; the next resume rechecks the
                // server count.
                showApplyDot(false);
                startActivity(new Intent(getActivity(), AddressAddApplyActivity.class));
                break;
            case R.id.address_add_class:
                startActivity(new Intent(getActivity(), AddressAddClassActivity.class));
                break;
            case R.id.address_add_parents:
                startActivity(new Intent(getActivity(), AddressAddParentsActivity.class));
                break;
            case R.id.address_chat_room:
                startActivity(new Intent(getActivity(), AddressChatRoomActivity.class));
                break;
        }
    }

    /**
     * 我的班级和好友
     */
    private void getData() {
        OkHttpUtils.get(API.Address_Get_PersonalList).tag(this)
                .execute(new JsonCallback<AddressBean>(AddressBean.class, getActivity().getApplicationContext(), 0) {
                    @Override
                    public void onSuccess(AddressBean addressBean, Call call, Response response) {
                        // The response can arrive after the view is gone. A null getView() means
                        // onDestroyView has run, so no view may be touched.
                        if (addressBean == null || getView() == null) {
                            return;
                        }
                        // A missing class list still clears the old class rows.
                        showClasses(addressBean.getClassList() == null ? new ArrayList<ClassBean>() : addressBean.getClassList());
                        friends.clear();
                        if (addressBean.getPersonList() != null) {
                            friends.addAll(addressBean.getPersonList());
                        }
                        // Sorted before the adapter reads it, because the letter headings compare
                        // each row with the one before.
                        Collections.sort(friends, new PinyinComparator());
                        RemarkNameUtil.saveAddressFriendsToMap(friends);
                        address_friends_title.setText("我的好友(" + friends.size() + ")");
                        friendsAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void showClasses(ArrayList<ClassBean> classList) {
        // Clears the old rows first so repeated loads do not stack duplicate class rows.
        address_class_layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final ClassBean classBean : classList) {
            View item = inflater.inflate(R.layout.address_main_class_item, address_class_layout, false);
            ((TextView) item.findViewById(R.id.address_class_name)).setText(classBean.getClassName());
            // classBean is final, so each row's listener captures its own class and opens the
            // roster with that class's four strings as extras.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ClassListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("classId", classBean.getClassId());
                    bundle.putString("className", classBean.getClassName());
                    bundle.putString("adviserId", classBean.getAdviserId());
                    bundle.putString("adviserName", classBean.getAdviserName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            address_class_layout.addView(item);
        }
    }

    /**
     * Unhandled applications: the red dot of 新的朋友 and of the tab.
     */
    private void getApplyCount() {
        OkHttpUtils.get(API.UnRead_Red_Msg).tag(this)
                .execute(new JsonCallback<ResultBean>(ResultBean.class, getActivity().getApplicationContext(), 0) {
                    @Override
                    public void onSuccess(ResultBean resultBean, Call call, Response response) {
                        // Any count above zero lights both dots; zero or less clears them, so
                        // handled applications turn the dots off.
                        if (resultBean != null && getView() != null) {
                            showApplyDot(resultBean.getApplyRecordCount() > 0);
                        }
                    }
                });
    }

    private void showApplyDot(boolean show) {
        // The header dot and the tab's dot always change together here.
        address_new_friends_dot.setVisibility(show ? View.VISIBLE : View.GONE);
        if (redListener != null) {
            redListener.setButtomRed(2, show);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so no later broadcast or response reaches
        // views that are gone.
        localBroadcastManager.unregisterReceiver(receiver);
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
