/*
 * Shows a group's name and number from saved preferences and lets the user join it through an
 * external app. initData parses the stored JSON into mUserGroupBean and fills the labels. The
 * submit button then passes the bean's group key to joinQQGroup, which embeds it in a deep-link
 * URI and starts whichever app handles it.
 */
package com.melladex.textaddsticker.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.identification.utils.SaveConstants;
import com.ixralio.map.base.BaseActivty;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.bean.UserGroupBean;

/**
 * 用户群组
 */
public class UserGroupActivity extends BaseActivty {


    private TextView mTvActivityUserGroupNumber;
    private TextView mTvActivityUserGroupSubmit;
    private TextView mTvActivityUserGroupName;

    /**
     * Stays null when nothing is saved, and the submit handler treats that as nothing to join.
     */
    private UserGroupBean mUserGroupBean;

    @Override
    public int getRootView() {
        return R.layout.activity_user_group;
    }

    @Override
    public void initView() {
        mTvActivityUserGroupNumber = findViewById(R.id.tv_activity_user_group_number);
        mTvActivityUserGroupSubmit = findViewById(R.id.tv_activity_user_group_submit);
        mTvActivityUserGroupName = findViewById(R.id.tv_activity_user_group_name);

        mTvActivityUserGroupSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserGroupBean == null) {
                    return;
                }
                String groupKey = mUserGroupBean.getGroupKey();
                // An empty key also ends the tap, without any feedback.
                if (!TextUtils.isEmpty(groupKey)) {
                    joinQQGroup(groupKey);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The empty default marks missing info; the labels then keep their layout text and the
        // bean stays null.
        String userGroupInfo = SaveUtils.getString(SaveConstants.INSTANCE.getUSER_GROUP_INFO(), "");
        if (!TextUtils.isEmpty(userGroupInfo)) {
            Gson gson = new Gson();
            // Gson throws JsonSyntaxException on malformed text, and nothing here catches it.
            mUserGroupBean = gson.fromJson(userGroupInfo, UserGroupBean.class);

            mTvActivityUserGroupName.setText(mUserGroupBean.getGroupName());
            mTvActivityUserGroupNumber.setText(mUserGroupBean.getGroupNumber());
        }
    }

    /******************
     *
     * 发起添加群流程。调用 joinQQGroup(key) 即可发起手Q客户端申请加群
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        // Only the data URI is set, so the system resolves the intent by its scheme; the key is
        // appended as given, without further encoding.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            // startActivity throws when no app handles the URI, and the catch turns that into a
            // toast and a false return.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(this, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

}
