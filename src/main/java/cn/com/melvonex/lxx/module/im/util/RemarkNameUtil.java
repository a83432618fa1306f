/*
 * Keeps one static in-memory map from user id to Contact so remark names can be looked up without
 * a query. saveAddressFriendsToMap replaces the whole map. The other methods read, change or
 * remove single entries. The map stays null until a non-empty list is saved, and until then every
 * lookup returns null. Edits change the Contact objects held in the map.
 */
package cn.com.melvonex.lxx.module.im.util;

import cn.com.melvonex.lxx.module.address.bean.Contact;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Desc : 根据userId获取备注名 如果没有会返回null
 * 备注名存储在hashMap中
 */
public class RemarkNameUtil {

	/**
	 * Shared across the process and public; it is null before the first non-empty save.
	 */
	public static HashMap<String, Contact> contactHashMap ;

	/**
	 * 将联系人信息map化  更新备注名
	 */
	public static void saveAddressFriendsToMap(ArrayList<Contact> contacts_friends) {
		// A null or empty list returns early, so the old map is kept rather than cleared.
		if (contacts_friends == null || contacts_friends.size() == 0) {
			return;
		}
		if (contactHashMap == null) {
			contactHashMap = new HashMap<>();
		}else{
			contactHashMap.clear();
		}
		for (Contact contact : contacts_friends){
			// If two contacts share a user id, the later one in the list wins.
			contactHashMap.put(contact.getUserId(), contact);
		}
	}

	/**
	 * 根据userId获得备注名
	 * @return : 如果有备注名则返回备注名，如果没有或者userId不存在则返回null
	 */
	public static String getRemarkName(String userId){
		String aliyas = null;
		if (contactHashMap != null){
			Contact contact = contactHashMap.get(userId);
			// An empty alias counts as none, so a contact with alias "" gives null.
			if (contact != null && contact.getAlias() !=null && !"".equals(contact.getAlias())){
				aliyas = contact.getAlias();
			}
		}
		return aliyas;
	}

	/**
	 * 更新本地的联系人信息列表的备注名
	 */
	public static void updateRemarkName(String aliyased_id, String aliyased_yas) {
		if (contactHashMap != null){
			Contact contact = contactHashMap.get(aliyased_id);
			// Any cached contact is updated, whether or not it already has an alias.
			if (contact != null){
				contact.setAlias(aliyased_yas);
				contactHashMap.put(aliyased_id, contact);
			}
		}
	}

	/**
	 * 通过userId删除对用的remarkName
	 */
	public static void deleteRemarkName(String userId){
		if (contactHashMap != null){
			// This drops the whole Contact, not only its alias. A later updateRemarkName for that
			// id does nothing until the next save.
			contactHashMap.remove(userId);
		}
	}

}
