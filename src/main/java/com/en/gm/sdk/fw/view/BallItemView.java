/*
 * A horizontal row that inflates its own layout into itself and keeps references to the icon,
 * title and red dot. One of the build methods fills it; both go through fill. fill sets the views
 * and installs a click listener that runs the caller's listener first and onActionDone after it.
 * The menu's owner can therefore react to every entry in one place, without touching each entry's
 * own action.
 */
package com.en.gm.sdk.fw.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

/**
 * One row of the floating ball's menu: an icon, a title and, when asked, a red dot.
 */
public class BallItemView extends LinearLayout {

    private Activity mActivity;
    private ImageView iconIv;
    private TextView titleTv;
    private View redV;
    /**
     * Read at click time, not in fill, so it may be set either before or after the row is built.
     */
    private Runnable onActionDone;

    public BallItemView(Activity activity) {
        super(activity);
        mActivity = activity;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passing this as the root attaches the layout's children straight to this row.
        inflate(activity, ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("fw_ball_item"), activity), this);
        iconIv = findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_item_icon"), activity));
        titleTv = findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_item_title"), activity));
        redV = findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("fw_item_red"), activity));
    }

    /**
     * Builds a menu entry; the icon is the drawable of that name, or the placeholder icon when the
     * app has none of that name.
     */
    public void buildView(String title, String drawable, boolean red, OnClickListener listener) {
        int iconId = ResUtil.getDrawableID(ResUtils.getInstance().getIconStr(drawable), mActivity);
        // A drawable ID of 0 means there is no drawable of that name, so the placeholder icon is
        // used instead.
        if (iconId == 0) {
            iconId = ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("fw_item_icon"), mActivity);
        }
        fill(title, iconId, red, listener);
    }

    /**
     * Builds the logout entry.
     */
    public void buildLogoutView(OnClickListener listener) {
        fill(mActivity.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("fw_logout"), mActivity)),
                ResUtil.getDrawableID(ResUtils.getInstance().getIconStr("fw_logout_icon"), mActivity), false, listener);
    }

    /**
     * Run after the entry's own action, so the menu holding it can close.
     */
    public void setOnActionDone(Runnable onActionDone) {
        this.onActionDone = onActionDone;
    }

    private void fill(String title, int iconId, boolean red, final OnClickListener listener) {
        iconIv.setImageResource(iconId);
        titleTv.setText(title);
        redV.setVisibility(red ? VISIBLE : GONE);
        // Replaces any earlier click listener, so building the same row twice keeps only the last
        // action.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener still lets the row run onActionDone, so tapping it still closes
                // the menu.
                if (listener != null) {
                    listener.onClick(v);
                }
                if (onActionDone != null) {
                    onActionDone.run();
                }
            }
        });
    }
}
