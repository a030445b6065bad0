/*
 * Builds the contents of a floating-ball menu. It turns the JSON array from
 * EnGMData.getFloatWindowData() into a vertical list of BallItemView rows and always appends a
 * logout row last. buildItemView drives the work: it calls parseMenuItem once per array entry, and
 * the "key" field picks each row's click action. Actions open an in-app TNWebDialog, a
 * ServiceDialog, the Play Store, Facebook, or an external browser. The two dialog fields keep at
 * most one of each dialog on screen, because showing a new one first dismisses the old one.
 */
package com.en.gm.sdk.fw.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.en.gm.event.Bus;
import com.en.gm.net.params.FeiLParam;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.AskDialog;
import com.en.gm.sdk.dialog.TNWebDialog;
import com.en.gm.sdk.event.EvLogout;
import com.en.gm.sdk.fw.service.ServiceDialog;
import com.en.gm.sdk.user.TAccount;
import com.en.gm.sdk.view.common.CWTipsDialog;
import com.en.gm.sdk.view.common.CWViewUtils;
import com.en.gm.sdk.view.dialog.BounceEnter.BounceBottomEnter;
import com.en.gm.sdk.view.dialog.ZoomExit.ZoomOutExit;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.base.ResUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BallMenuView extends FrameLayout {


    /**
     * Owning activity. It is used for inflating views, resolving resources, building dialogs and
     * starting external activities.
     */
    private Activity mActivity;

    /**
     * Container that receives every row in the order the rows are built. It is set only by the
     * two-argument constructor, so buildItemView needs an instance made through that constructor
     * or the one-argument constructor.
     */
    private LinearLayout menuLl;

    /**
     * Current web dialog, or null. showTNWebDialog replaces it so that two web dialogs never
     * stack.
     */
    private TNWebDialog tnWebDialog;
    /**
     * Current customer-service dialog, or null. The "kf" click handler replaces it in the same
     * way.
     */
    private ServiceDialog serviceDialog;

    public BallMenuView(Activity activity) {
        this(activity, null);
    }

    /**
     * After the three-argument chain calls super, this constructor inflates the layout into this
     * FrameLayout and looks up the row container. The three-argument constructor used on its own
     * skips this step and leaves mActivity and menuLl null.
     */
    public BallMenuView(final Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
        View view = inflate(activity, ResUtil.getLayoutID(ResUtils.getInstance().getLayoutStr("l_16"), activity), this);
        this.mActivity = activity;
        menuLl = view.findViewById(ResUtil.getID(ResUtils.getInstance().getIdStr("id_93"), this.mActivity));
    }

    public BallMenuView(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
    }

    /**
     * Formats a string resource with the user name, the password and indexUrls. It then passes
     * each of those three values through matcherSearchText, so every literal occurrence of each
     * one is drawn blue and underlined.
     */
    private SpannableString matcherSearchString(Context context, String indexUrls) {
        String temp = String.format(context.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_6"), context)), EnGMData.getSdkUser().getUserName(), EnGMData.getSdkUser().getUserPassword(), indexUrls);
        SpannableString ssString = new SpannableString(temp);
        ssString = matcherSearchText(ssString, EnGMData.getSdkUser().getUserName());//用户名
        ssString = matcherSearchText(ssString, EnGMData.getSdkUser().getUserPassword());//密码
        ssString = matcherSearchText(ssString, indexUrls);

        return ssString;
    }


    /**
     * 解析menu item.
     *
     * @param item the item
     */
    private void parseMenuItem(final JSONObject item) {
        // One catch covers the whole entry. If "key", "title" or "drawable" is missing, getString
        // throws, the stack trace is printed and no row is added, while the other entries still
        // load.
        try {
            BallItemView itemView = null;
            final String title, drawable, key;
            key = item.getString("key");
            title = item.getString("title");
            drawable = item.getString("drawable");

            switch (key) {
                case "kf":
                    itemView = new BallItemView(mActivity);
                    itemView.buildView(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // All six fields are read when the row is clicked, not when it is
                                // built. If any one is missing, the click only prints a
                                // JSONException and no dialog opens.
                                String header = item.getString("header");
                                String gzAccount = item.getString("gzaccount");
                                String gz = item.getString("gz");
                                String info = item.getString("info");
                                String tel = item.getString("tel");
                                String qq = item.getString("qq");
                                // Any visible service dialog is dismissed before a new one is
                                // built, so repeated taps never leave two on screen.
                                if (serviceDialog != null && serviceDialog.isShowing()) {
                                    serviceDialog.dismiss();
                                }
                                serviceDialog = null;
                                serviceDialog = new ServiceDialog(mActivity,title,info, tel, gz, gzAccount,header, qq);
                                serviceDialog.showAnim(new BounceBottomEnter())
                                        .dismissAnim(new ZoomOutExit())
                                        .dimEnabled(true).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "gpdownload":
                    itemView = new BallItemView(mActivity);
                    itemView.buildView(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "pkgName" takes precedence over "pkgUrl". If the entry has neither,
                            // the click does nothing.
                            if (item.has("pkgName")) {
                                final String fanPageName, pkgName;
                                fanPageName = item.optString("fanPageName");
                                try {
                                    pkgName = item.getString("pkgName");
                                    CWViewUtils
                                            .showDownloadConfirm(
                                                    mActivity,
                                                    matcherSearchString(mActivity,fanPageName),
                                                    new CWTipsDialog.TipsConfirmCallback() {

                                                        @Override
                                                        public void onConfirm() {
                                                            try {
                                                                // The market: scheme is tried first. If no app
                                                                // handles it, ActivityNotFoundException triggers the
                                                                // same request as an https Play Store page, which a
                                                                // browser can open.
                                                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                                        Uri.parse("market://details?id=" + pkgName)));
                                                            } catch (ActivityNotFoundException ex) {
                                                                mActivity.startActivity(new Intent(
                                                                        Intent.ACTION_VIEW,
                                                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                                                + pkgName)));
                                                            }
                                                        }
                                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (item.has("pkgUrl")) {
                                // The download URL opens in the in-app web dialog, titled with the
                                // row's title.
                                String url = null;
                                try {
                                    url = item.getString("pkgUrl");
                                    showTNWebDialog(title, url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;
                case "jijin":
                    itemView = new BallItemView(mActivity);
                    // optBoolean returns false when "red" is absent or not a boolean, so
                    // getBoolean is reached only when the value is true. For example, {"red":true}
                    // shows the badge, and an entry without "red" shows none and throws nothing.
                    itemView.buildView(title, drawable, item.optBoolean("red") ? item.getBoolean("red") : false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (item.has("url")) {
                                    String url = item.getString("url");
                                    // The URL goes through FeiLParam.buildUrlWithRoleInfo before
                                    // it is shown in the web dialog. The "hongbao" branch below
                                    // repeats this path.
                                    showTNWebDialog(title, FeiLParam.buildUrlWithRoleInfo(url, true));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "hongbao":
                    itemView = new BallItemView(mActivity);
                    itemView.buildView(title, drawable, item.optBoolean("red") ? item.getBoolean("red") : false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (item.has("url")) {
                                    String url = item.getString("url");
                                    showTNWebDialog(title, FeiLParam.buildUrlWithRoleInfo(url, true));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "forum":
                    itemView = new BallItemView(mActivity);
                    itemView.buildView(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (item.has("url")) {
                                    String url = item.getString("url");
                                    // Forum links leave the app: ACTION_VIEW lets the system
                                    // choose a handler for the raw URL.
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "lianshu":
                    itemView = new BallItemView(mActivity);
                    itemView.buildView(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = null;
                            try {
                                if (item.has("url")) {
                                    url = item.getString("url");
                                    String pageId = url.replace("https://www.facebook.com/", "");
                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If launching the fb: URI fails, for example with
                                // ActivityNotFoundException, the original URL is opened with
                                // ACTION_VIEW instead.
                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }
                    });
                    break;
                default:
                    itemView = new BallItemView(mActivity);
                    itemView.buildView(title, drawable, false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (item.has("url")) {
                                    String url = item.getString("url");
                                    // Every key without its own case falls here. Its "url" is
                                    // passed through FeiLParam.buildCommonWebUrl and opened in the
                                    // web dialog.
                                    showTNWebDialog(title, FeiLParam.buildCommonWebUrl(url, true));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
            // The row is appended after the switch, so rows keep the array's order.
            menuLl.addView(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses and drops any previous web dialog before the new one is created, so only the
     * latest request is visible.
     */
    private void showTNWebDialog(String title, String url) {
        if (tnWebDialog != null) {
            if (tnWebDialog.isShowing()) {
                tnWebDialog.dismiss();
            }
            tnWebDialog = null;
        }

        tnWebDialog = new TNWebDialog(mActivity, title, url);
        tnWebDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true).show();
    }

    /**
     * Build item view.
     */
    public BallMenuView buildItemView() {

        // When the menu data is empty, only the logout row is built.
        if (!TextUtils.isEmpty(EnGMData.getFloatWindowData())) {
            JSONArray ary = null;
            try {
                // A parse failure here stops the loop. Rows built before the failing entry stay in
                // menuLl, and the logout row is still added below.
                ary = new JSONArray(EnGMData.getFloatWindowData());
                for (int i = 0; i < ary.length(); i++) {
                    parseMenuItem(ary.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The logout row is added on every call, after all data rows. Calling this method twice
        // appends a second full set of rows.
        BallItemView itemView = new BallItemView(mActivity);
        itemView.buildLogoutView(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tipStr = mActivity.getString(ResUtil.getStringID(ResUtils.getInstance().getStr("str_7"), mActivity));
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                SpannableString ssString1 = new SpannableString(tipStr);//整个内容文字
                // The whole tip text gets one grey span, from index 0 to its full length.
                ssString1.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, tipStr.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.append(ssString1);

                AskDialog.showTips(mActivity, ssb, new AskDialog.AskCallback() {
                    @Override
                    public void toConfirm() {
                        // The logout flag is set before EvLogout is posted, so subscribers
                        // handling the event already see it set. Cancelling changes nothing.
                        TAccount.setIsLogout(true);
                        Bus.getDefault().post(new EvLogout());
                    }

                    @Override
                    public void toCancel() {

                    }
                });
            }
        });
        menuLl.addView(itemView);
        // Returns this so a caller can build and use the view in a single expression.
        return this;
    }
    /**
     * Marks every literal occurrence of key in ss and returns the same object, changed in place.
     * For example, key "ab" in "ab-ab" gets spans over [0,2) and [3,5).
     */
    public SpannableString matcherSearchText(SpannableString ss, String key) {
        // Pattern.quote makes characters such as "." or "+" in a user name or password match
        // themselves instead of acting as regex operators.
        Pattern pattern = Pattern.compile(Pattern.quote(key));//key是关键字，按原文匹配
        Matcher matcher = pattern.matcher(ss);//ss是SpannableString对象，需要进行装配的数据。
        // 查询出所有的相同字段出现的地方，给予标识
        while (matcher.find()) {
            // 获取这个关键词的开始下标
            int start = matcher.start();
            // 获取这个关键词的结束下标
            int end = matcher.end();
            // The UnderlineSpan subclass overrides updateDrawState to set both the link colour and
            // the underline. With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of a match is
            // not covered by the span.
            ss.setSpan(new UnderlineSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#203F91"));// 设置超链接文字颜色
                    ds.setUnderlineText(true);// 设置下划线
                }

            }, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
