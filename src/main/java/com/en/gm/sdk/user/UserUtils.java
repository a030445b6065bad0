package com.en.gm.sdk.user;

import android.text.TextUtils;

import com.en.gm.sdk.EnGMData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps the accounts that logged in on this device, last login first and one entry per user
 * name. The list is stored through EnGMData as a JSON array of {@link User#toUserString()} texts.
 */
public class UserUtils {

    private UserUtils() {
    }

    /**
     * Puts the user at the head of the records, replacing an older entry with the same user name.
     */
    public static synchronized void addUserRecord(User user) {
        if (user == null || TextUtils.isEmpty(user.getUserName())) {
            return;
        }
        LinkedList<User> records = getUserRecord();
        removeByName(records, user.getUserName());
        records.addFirst(user);
        saveUserRecord(records);
    }

    /**
     * The stored accounts, last login first; an empty list when none is stored.
     */
    public static synchronized LinkedList<User> getUserRecord() {
        LinkedList<User> records = new LinkedList<>();
        String text = EnGMData.getUserRecord();
        if (TextUtils.isEmpty(text)) {
            return records;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                User user = User.parseLocalUser(array.optString(i));
                if (user != null) {
                    records.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Gives the stored entry with the user's name the user's new password; its place is kept.
     */
    public static synchronized void updateUserRecordPwd(User user) {
        if (user == null || TextUtils.isEmpty(user.getUserName())) {
            return;
        }
        LinkedList<User> records = getUserRecord();
        for (User record : records) {
            if (user.getUserName().equals(record.getUserName())) {
                record.setUserPassword(user.getUserPassword());
            }
        }
        saveUserRecord(records);
    }

    /**
     * Removes the stored entry with the user's name.
     */
    public static synchronized void deleteUserRecord(User user) {
        if (user == null || TextUtils.isEmpty(user.getUserName())) {
            return;
        }
        LinkedList<User> records = getUserRecord();
        removeByName(records, user.getUserName());
        saveUserRecord(records);
    }

    private static void removeByName(LinkedList<User> records, String userName) {
        Iterator<User> iterator = records.iterator();
        while (iterator.hasNext()) {
            if (userName.equals(iterator.next().getUserName())) {
                iterator.remove();
            }
        }
    }

    private static void saveUserRecord(LinkedList<User> records) {
        JSONArray array = new JSONArray();
        for (User record : records) {
            array.put(record.toUserString());
        }
        EnGMData.setUserRecord(array.toString());
    }
}
