/*
 * Collects the phone numbers of one picked contact in two content-provider queries. The contact
 * URI gives its id and whether it has any number, and the phone data table is then queried by that
 * id. Each cursor is closed in its own finally block. A failure is printed, and the method returns
 * whatever it has collected by then.
 */
package com.pridalia.imobpay.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * 通讯录工具：从选中的联系人取出电话号码
 */
public class ContactHelper {

	/**
	 * 读取通讯录选择界面返回的联系人的全部电话号码
	 * 
	 * @param contactUri
	 *            选择联系人后返回的Uri
	 * @param context
	 * @return 该联系人的电话号码列表（没有号码时为空列表）
	 */
	public static ArrayList<String> getContactPhoneNo(Uri contactUri,
			Context context) {
		ArrayList<String> phoneList = new ArrayList<String>();
		if (contactUri == null || context == null) {
			return phoneList;
		}
		ContentResolver resolver = context.getContentResolver();
		String contactId = null;
		boolean hasPhone = false;
		Cursor contactCursor = null;
		try {
			contactCursor = resolver.query(contactUri, new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.HAS_PHONE_NUMBER }, null, null,
					null);
			// Only the first row is read; a missing or empty cursor leaves contactId null.
			if (contactCursor != null && contactCursor.moveToFirst()) {
				contactId = contactCursor.getString(0);
				hasPhone = contactCursor.getInt(1) > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contactCursor != null) {
				contactCursor.close();
			}
		}
		// Skips the second query when the contact has no number or could not be read.
		if (contactId == null || !hasPhone) {
			return phoneList;
		}

		// 按联系人编号查出其所有号码
		Cursor phoneCursor = null;
		try {
			phoneCursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { contactId }, null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					String number = phoneCursor.getString(0);
					// Blank numbers and exact repeats are dropped; the same number written
					// differently, for example with spaces, counts as a new one.
					if (number != null && number.trim().length() > 0
							&& !phoneList.contains(number)) {
						phoneList.add(number);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		return phoneList;
	}
}
