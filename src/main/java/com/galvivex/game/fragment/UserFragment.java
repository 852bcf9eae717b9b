/*
 * Shows the user's profile tab: login state, a login or logout button, and a menu that opens
 * account screens, a web page, a version check or cache clearing. Login state is drawn by
 * initUserStatus, which runs on view creation, on resume, after logout and after a successful
 * login result. Menu rows hold an id, title, icon and url, and the url decides how a tap is
 * handled. The update path goes from a version request to a confirm dialog, then a storage
 * permission check, then a background download and install. If storage permission is missing, the
 * download target is parked in pendingDownload and resumed when permission is granted.
 */
package com.galvivex.game.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvivex.game.GameApplication;
import com.galvivex.game.R;
import com.galvivex.game.api.ApiHttpClient;
import com.galvivex.game.auth.AppConst;
import com.galvivex.game.base.BaseFragment;
import com.galvivex.game.bean.ResultBean;
import com.galvivex.game.bean.User;
import com.galvivex.game.bean.Version;
import com.galvivex.game.helper.AccountHelper;
import com.galvivex.game.helper.CircleTransform;
import com.galvivex.game.helper.UIHelper;
import com.galvivex.game.util.TCache;
import com.galvivex.game.util.TDevice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of external storage with a trailing slash; the downloaded APK is written directly under
     * it.
     */
    protected String sdFolder = Environment.getExternalStorageDirectory() + "/";
    /**
     * Used both when requesting storage permission and when matching the result in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_STORAGE = 101;
    //等待存储权限的下载：地址与文件名
    private String[] pendingDownload;
    @Bind(R.id.login_btn)
    Button loginBtn;
    @Bind(R.id.user_avatar)
    ImageView mUserAvatar;
    @Bind(R.id.logout_btn)
    Button logoutBtn;
    @Bind(R.id.username)
    TextView username;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.main_tab_name_me);
    }

    /**
     * initUserStatus runs only after super.onCreateView, so it touches the views after the base
     * fragment's setup; the returned view is the inherited field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initUserStatus();
        return view;
    }

    /**
     * Login is started for a result with REQUEST_CODE.LOGIN, which onActivityResult handles.
     * Logout hands AccountHelper a callback so the header is redrawn once logout is done.
     */
    @Override
    protected void initView(View view) {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showLoginActivity(UserFragment.this, AppConst.REQUEST_CODE.LOGIN);
            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.logout(v, new Runnable() {
                    @Override
                    public void run() {
                        initUserStatus();
                    }
                });
            }
        });

    }

    /**
     * Also called again after the cache is cleared, which builds a fresh adapter so the cache-size
     * title is recomputed.
     */
    @Override
    protected void initData() {
        ListView listView = (ListView) view.findViewById(R.id.user_menu);
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), getMenuList(),
                R.layout.user_list_item, new String[]{"title", "img"},
                new int[]{R.id.name, R.id.head}) {
            // Overrides row creation so that every row, reused or new, gets a click listener bound
            // to its current position.
            public View getView(final int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = (String) ((Map) getItem(position)).get("id");
                        String url = (String) ((Map) getItem(position)).get("url");
                        String title = (String) ((Map) getItem(position)).get("title");
                        if (url.startsWith("http://")) {
                            UIHelper.redirectUrl(getActivity(), url, title);

                        } else if (url.contains("Activity")) {
                            try {
                                // Screens whose class name contains "account" require login; when
                                // logged out, the login screen opens instead of the target
                                // activity.
                                if (url.contains("account") && !AccountHelper.isLogin()) {
                                    UIHelper.showLoginActivity(UserFragment.this, AppConst.REQUEST_CODE.LOGIN);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClassName(getContext(), url);
                                    startActivity(intent);
                                }

                            } catch (Exception ex) {
                                // A failure to start the named activity is only printed, so the
                                // tap has no visible effect.
                                ex.printStackTrace();
                            }

                        } else {
                            onMenuClick(id);
                        }
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Toggles the logout and login buttons and sets the name text depending on login state. Both
     * branches load the same empty-avatar image with a circular crop, so only the name and buttons
     * differ.
     */
    protected void initUserStatus() {
        if (AccountHelper.isLogin()) {
            User user = AccountHelper.getUser();
            username.setText(user.getUserName());
            logoutBtn.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.GONE);
            Picasso.with(getContext())
                    .load(R.mipmap.user_avatar_empty)
                    .transform(new CircleTransform())
                    .into(mUserAvatar);
        } else {
            username.setText("未登录");
            logoutBtn.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(R.mipmap.user_avatar_empty)
                    .transform(new CircleTransform())
                    .into(mUserAvatar);
        }
    }

    /**
     * Builds a new list on each call. Keys match the adapter's from-array ("title", "img") plus
     * "id" and "url", which the click handler reads.
     */
    private List<Map<String, Object>> getMenuList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;

        map = new HashMap<String, Object>();
        map.put("id", "menu_game_list");
        map.put("title", "我的游戏");
        map.put("img", R.mipmap.ic_my_game);
        map.put("url", "com.galvivex.game.improve.account.GameListActivity");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("id", "menu_game_list");
        map.put("title", "我的礼包");
        map.put("img", R.mipmap.ic_gift);
        map.put("url", "com.galvivex.game.improve.account.UserGiftActivity");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("id", "menu_trade_list");
        map.put("title", "消费记录");
        map.put("img", R.mipmap.ic_trade);
        map.put("url", "com.galvivex.game.improve.account.TradeListActivity");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("id", "menu_update_password");
        map.put("title", "修改密码");
        map.put("img", R.mipmap.ic_password);
        map.put("url", "com.galvivex.game.improve.account.UpdatePasswordActivity");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("id", "menu_online_service");
        map.put("title", "在线客服");
        map.put("url", "http://kefu.easemob.com/webim/im.html?tenantId=YOUR_TENANT_ID");
        map.put("img", R.mipmap.ic_kefu);
        list.add(map);


        map = new HashMap<String, Object>();
        map.put("id", "menu_update_version");
        map.put("title", "版本更新");
        map.put("img", R.mipmap.ic_update_ver);
        map.put("url", "");
        list.add(map);

        map = new HashMap<String, Object>();
        map.put("id", "menu_delete_cache");
        // The cache size is read once, when the list is built, so the label stays the same until
        // initData rebuilds the list.
        map.put("title", "清除缓存(" + TCache.getSize(getContext()) + ")");
        map.put("img", R.mipmap.ic_clear_cache);
        map.put("url", "");
        list.add(map);

        return list;
    }

    /**
     * Receives avatar clicks through the generated binder; the switch has no cases, so every click
     * ends at default.
     */
    @Override
    @OnClick(R.id.user_avatar)
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Handles only the two ids reached through an empty url; any other id does nothing.
     */
    protected void onMenuClick(String id) {
        switch (id) {
            case "menu_update_version":
                updateVersion();
                break;
            case "menu_delete_cache":
                showCacheDialog();
                break;
        }
    }

    /**
     * Clearing happens only on confirm. After clearing, initData is called before the toast so the
     * menu shows the new cache size.
     */
    private void showCacheDialog() {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(getContext());
        normalDialog.setMessage("确认清除缓存?");
        normalDialog.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TCache.clearAppCache(getContext());
                        initData();
                        showToast("缓存清除成功");
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    /**
     * Fetches "apk/version" asynchronously and parses the body as a ResultBean of Version with
     * Gson. A non-ok result, a failed request or an up-to-date version each end in a toast.
     */
    protected void updateVersion() {
        showToast("正在检查版本信息");
        ApiHttpClient.get("apk/version", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Type type = new TypeToken<ResultBean<Version>>() {
                }.getType();
                Gson gson = new GsonBuilder().create();
                ResultBean<Version> resultBean = gson.fromJson(new String(response), type);
                if (!resultBean.isOk()) {
                    showToast("获取版本信息失败，请稍后尝试更新！");
                    return;
                }
                Version ver = resultBean.getData();
                int versionCode = GameApplication.getVersionCode();
                String versionName = GameApplication.getVersionName();
                // Example: installed code 5, latest 7, force code 5 gives forced (5 <= 5) and a
                // dialog (5 < 7). With installed code 7, no dialog is shown even if it is at or
                // below the force code, because only the check on the next line opens it.
                boolean isForceUpdateVersion = (versionCode <= ver.getForceVersionCode());// 是否强制更新的版本
                if (versionCode < ver.getVersionCode()) {
                    // The file name passed on is the package prefix joined with the new version
                    // name, and ".apk" is added later when the path is built.
                    showVersionConfirmDialog(versionName, ver.getVersionName(), ver.getDownload(), "com.galvivex.game." + ver.getVersionName(), ver.getSize(), isForceUpdateVersion);
                } else {
                    showToast("当前已是最新版本");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                showToast("请求版本信息失败");
            }
        });
    }

    /**
     * A forced update gets no "later" button and cannot be cancelled, leaving "update now" as the
     * only button. The optional case adds a do-nothing "later" button.
     */
    private void showVersionConfirmDialog(String versionName, String newVerName, final String path, final String appName, String size, boolean isForceupdate) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getContext());
        normalDialog.setTitle("版本升级");
        if (!isForceupdate) {
            normalDialog.setMessage("当前版本" + versionName + "，最新版本" + newVerName + "，是否更新(" + size + ")？");
            normalDialog.setNegativeButton("稍后提醒", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            normalDialog.setMessage("已安装版本过低，请更新到最新版本" + newVerName + "使用(" + size + ")！");
            normalDialog.setCancelable(false);
        }
        normalDialog.setPositiveButton("立即更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDonwloadDialog(path, appName);
                    }
                });
        normalDialog.show();
    }

    /**
     * Without storage permission on API 23 or later, the arguments are saved and permission is
     * requested. onRequestPermissionsResult then calls this method again, and it goes past this
     * check once permission is granted.
     */
    private void showDonwloadDialog(final String path, final String appName) {
        //先申请存储权限，许可后再下载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingDownload = new String[]{path, appName};
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            return;
        }

        // The dialog is set to a 0..100 range, and it is handed to TDevice.downloadApkFile
        // together with the URL and target path.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgress(0);
        progressDialog.setTitle("正在下载最新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.show();
        // Download and install run off the main thread. Any exception leaves file null, so the
        // dialog is still cancelled but nothing is installed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        //验证是否许可权限
                        for (String str : permissions) {
                            if (ContextCompat.checkSelfPermission(getContext(), str) != PackageManager.PERMISSION_GRANTED) {
                                //申请权限
                                requestPermissions(permissions, REQUEST_CODE_STORAGE);
                            }
                        }
                    }
                    String path_full = sdFolder + appName + ".apk";
                    // The download happens only if the built path still resolves under sdFolder.
                    if (isInsideFolder(sdFolder, path_full)) {
                        file = TDevice.downloadApkFile(path, path_full, progressDialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cancelled on every outcome; installation follows only when the download returned
                // a file.
                progressDialog.cancel();
                if (file != null)
                    TDevice.installAPK(getContext(), file);
            }
        });
        thread.start();
    }

    /**
     * Both paths are resolved to their canonical form and the base gets a separator added.
     * Example: with base "/storage/emulated/0/", a name containing "../x" resolves outside the
     * base and returns false, and the added separator stops a sibling like
     * "/storage/emulated/0abc" from matching.
     */
    private static boolean isInsideFolder(String folder, String filePath) throws IOException {
        String base = new File(folder).getCanonicalPath() + File.separator;
        return new File(filePath).getCanonicalPath().startsWith(base);
    }


    /**
     * Redraws login state every time the tab returns to the foreground, so changes made on other
     * screens are picked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        initUserStatus();
    }

    /**
     * Resumes the parked download only for this request code, when arguments were saved and the
     * first permission was granted; denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE && pendingDownload != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDonwloadDialog(pendingDownload[0], pendingDownload[1]);
        }
    }

    /**
     * Only a successful return from the login screen refreshes the header; a cancelled login keeps
     * the current state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConst.REQUEST_CODE.LOGIN && resultCode == Activity.RESULT_OK) {
            initUserStatus();
        }
    }

}
