/*
 * Shows a focusable PopupWindow below an anchor view, with one row per User in the list given to
 * the constructor. Each row gets two handlers. Tapping the name reports the user to onItemClick
 * and closes the popup. The delete control removes the record through UserUtils, removes the user
 * from the same LinkedList object the caller passed in, and removes the row. Every way the popup
 * closes, including an outside touch, ends in the listener's onDismiss.
 */
package com.en.gm.sdk.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

import java.util.LinkedList;

/**
 * Drop-down list of the stored accounts under the login screen's name field. A tap on a name
 * picks that account; each row's delete control removes the account from {@link UserUtils}'
 * records and from the list.
 */
public class AccountPopView {

    private Context mContext;
    private int mWidth;
    /**
     * The caller's own list, not a copy, so deletions here also change the caller's list.
     */
    private LinkedList<User> mUsers;
    private PopListener mListener;
    private PopupWindow popupWindow;
    private LinearLayout listLl;

    public AccountPopView(Context context, int width, LinkedList<User> users, PopListener listener) {
        mContext = context;
        mWidth = width;
        mUsers = users;
        mListener = listener;
    }

    /**
     * Shows the list right under the anchor, as wide as given to the constructor.
     */
    public void showAccountView(View anchor) {
        View view = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("account_pop"), mContext), null);
        listLl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("acc_pop_list"), mContext));
        // Rows come from the list's contents at the time of the call; calling this again builds a
        // new PopupWindow and replaces the field.
        for (User user : mUsers) {
            listLl.addView(buildRow(user));
        }
        // With focusable set to true the popup takes touch and key focus. With outside touches
        // allowed and a background set, a touch outside it dismisses it.
        popupWindow = new PopupWindow(view, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    private View buildRow(final User user) {
        // listLl is passed only to get the right layout params; attaching is left to addView in
        // the show loop.
        final View row = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("account_pop_item"), mContext), listLl, false);
        TextView nameTv = row.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("acc_pop_name"), mContext));
        View deleteV = row.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("acc_pop_delete"), mContext));
        nameTv.setText(user.getUserName());
        nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener gets the user before the popup closes, so onItemClick always
                    // runs before onDismiss.
                    mListener.onItemClick(user);
                }
                dismiss();
            }
        });
        deleteV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored record goes first, then the entry in the shared list, then the row on
                // screen.
                UserUtils.deleteUserRecord(user);
                mUsers.remove(user);
                listLl.removeView(row);
                // With the last account gone the list closes; the caller's onDismiss sees no record left.
                if (listLl.getChildCount() == 0) {
                    dismiss();
                }
            }
        });
        return row;
    }

    /**
     * The isShowing check makes repeated calls harmless, so the dismiss listener fires once per
     * show.
     */
    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface PopListener {
        void onItemClick(User user);

        void onDismiss();
    }
}
