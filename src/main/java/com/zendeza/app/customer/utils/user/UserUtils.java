/*
 * Keeps a process-wide cache of user records keyed by id string, backed by EntityUtil persistence,
 * and handles session checks and logout. updateUser merges a server map into the cache and the
 * database. getUserDisplayName fills a TextView from the cache, or starts IMGetInfoTask, whose
 * result both sets the text and goes back through updateUser so later lookups hit the cache.
 * checkUserIsValid asks the server about the current token and opens the login screen on failure.
 * userExit logs out of both chat SDKs and clears the token.
 */
package com.zendeza.app.customer.utils.user;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.justalk.cloud.lemon.MtcApi;
import com.makeapp.android.jpa.EntityUtil;
import com.makeapp.android.util.PreferencesUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.account.AccountLoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserUtils {
    /**
     * Eagerly created single instance; every caller shares one userMap through getInstance().
     */
    private static final UserUtils instance = new UserUtils();
    /**
     * Cache keyed by the "id" string from the server map. It is written only inside updateUser's
     * lock on this singleton.
     */
    public Map<String, User> userMap = new HashMap<String, User>();

    public static UserUtils getInstance() {
        return instance;
    }


    /**
     * A null map is ignored. Lookup order is memory, then the database by "userId", then a new
     * User. All four fields are overwritten from the map, then the record is persisted and
     * re-cached. A second call with the same id therefore updates the same row rather than adding
     * one.
     */
    public void updateUser (Map userInfo) {
        if (userInfo != null) {
            String userId = MapUtil.getString(userInfo, "id");
            System.out.println("userId==" + userId);
            synchronized (this) {
                User user = userMap.get(userId);
                if (user == null) {
                    user = EntityUtil.querySingle(User.class, "userId", userId);
                }
                if (user == null) {
                    user = new User();
                }
                user.setUserId(MapUtil.getString(userInfo, "id"));
                user.setName(MapUtil.getString(userInfo, "name"));
                user.setIcon(MapUtil.getString(userInfo, "icon"));
                user.setType(MapUtil.getString(userInfo, "type"));
                EntityUtil.persist(user);
                userMap.put(userId, user);
            }
        }
    }

    /**
     * A cache hit needs username to equal the "id" key used by updateUser. An invalid username
     * leaves the TextView untouched. On a miss the text is set later, when the background task
     * returns.
     */
    public void getUserDisplayName (String username, TextView nameTV) {
        if (StringUtil.isValid(username)) {
            User user = userMap.get(username);
            if (user == null) {
                System.out.println("user == null");
                new IMGetInfoTask(nameTV, username).execute();
            }
            else {
                System.out.println("user == exist");
                nameTV.setText(user.getName());
            }
        }
    }

    public void checkUserIsValid(Context context) {
        new VerifyToken(context).execute();
    }

    /**
     * Any reply whose "status" is not 200 shows a toast and starts AccountLoginActivity from the
     * given context.
     */
    final class VerifyToken extends BaseAsyncTask<String, Map> {
        private Context context;

        public VerifyToken(Context context) {
            this.context = context;
        }

        @Override
        protected Map doInBackground(String... strings) {
            System.out.println("VerifyToken schedule");
            return RestClient.getZytClient().getUserInfo(DoctorApplication.token);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);

            if (MapUtil.getInt(map, "status") != 200) {
                ToastUtil.show(context, "账号token失效，请重新登陆");
                Intent intent = new Intent(context, AccountLoginActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Fetches info for the ids string and writes the result into the TextView it was built with.
     */
    final class IMGetInfoTask extends BaseAsyncTask<String, Map> {
        private TextView nameTV;
        private String ids;
        private IMGetInfoTask(TextView nameTV, String ids) {
            this.nameTV = nameTV;
            this.ids    = ids;
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().imGetInfo(ids, DoctorApplication.token);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);

            // A null reply leaves the TextView's current text unchanged.
            if (map != null) {
                if (MapUtil.getInt(map, "status") == 200) {
                    List data = (List) map.get("data");
                    if (CollectionUtil.isValid(data)) {
                        // Only the first entry is used. With status 200 and an empty list, nothing
                        // is set.
                        Map data0 = (Map) data.get(0);
                        if (data0 != null) {
                            String name = MapUtil.getString(data0, "name");
                            nameTV.setText(StringUtil.isValid(name) ? name : "未知用户");
                            // Caching the entry lets the next getUserDisplayName call for the same
                            // id skip the network.
                            updateUser(data0);
                        }
                    }
                }
                else {
                    nameTV.setText("未知用户");
                }
            }
        }
    }

    /**
     * Logs out of the Justalk and Easemob SDKs, then clears the app token.
     */
    public void userExit(Context context) {
        MtcApi.logout();

        //环信im退出
        EMChatManager.getInstance().logout();

        //自有项目退出
        DoctorApplication.token = null;
        // Stores the cleared in-memory token under "token", so the stored value matches it.
        PreferencesUtil.put(context, "token", DoctorApplication.token);
    }
}
