/*
 * Gates entry to the game behind a consent dialog. onCreate first reads two meta-data values from
 * this activity's manifest entry, then checks a stored acceptance flag. If the flag is set it
 * starts AppActivity at once; otherwise it shows a dialog holding a WebView with either inline
 * HTML or a remote page. Both dialog buttons go to onClick: the positive button stores the flag
 * and enters the game, and the negative button closes this activity. The flag is kept in the
 * "PlayerPrefs" shared preferences under "PrivacyAccepted", so acceptance persists across
 * launches.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import top.niunaijun.pushnews.Newsoogm;

public class LaunchActivity extends Activity implements DialogInterface.OnClickListener {
    /**
     * These defaults apply only if the meta-data lookup throws; otherwise Bundle getters replace
     * them, giving false and null for missing keys.
     */
    boolean useLocalHtml = true;
    String privacyUrl = "http://203.0.113.1:8093/";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the consent check, on every launch.
        Newsoogm.supoortsystem(this);
        super.onCreate(savedInstanceState);
        try {
            ActivityInfo actInfo = getPackageManager().
                    getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            useLocalHtml = actInfo.metaData.getBoolean("useLocalHtml");
            privacyUrl = actInfo.metaData.getString("privacyUrl");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The flag defaults to false, so a first launch always shows the dialog.
        if(GetPrivacyAccept())
        {
            EnterGameActivity();
        }
        else
        {
            ShowPrivacyDialog();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_NEGATIVE)
        {
            // Exiting leaves the flag unset, so the dialog appears again on the next launch.
            finish();
        }
        else if(which == DialogInterface.BUTTON_POSITIVE)
        {
            SetPrivacyAccept(true);
            EnterGameActivity();
        }
    }

    final String htmlStr = "欢迎使用本游戏，在使用本游戏前，请您充分阅读并理解<a href=\"http://203.0.113.1:8093\">《用户协议》</a>和<a href=\"http://203.0.113.1:8094\">《隐私政策》</a>各条\n" +
            "款，了解我们对于个人信息的处理规则和权限申请的目的，特别提醒您注意前述协议中关于\n" +
            "我们将严格遵守相关法律法规和隐私政策以保护您的个人隐私。为确保您的游戏体验，我们会向您申请以下必要权限，您可选择同意或者拒绝，拒绝可能会导致无法进入本游戏。同时，我们会根据本游戏中相关功能的具体需要向您申请非必要的权限，您可选择同意或者拒绝，拒绝可能会导致部分游戏体验异常。其中必要权限包括：设备权限(必要)：读取唯一设备标识 (AndroidID、mac)，生成帐号、保存和恢复游戏数据，识别异常状态以及保障网络及运营安全。存储权限(必要)：访问您的存储空间，以便使您可以下载并保存游戏内容存储及上传、个人设置缓存读写、系统及日志文件创建。\n";

    private void ShowPrivacyDialog() {
        WebView wvPrivacy = new WebView(this);
        if(useLocalHtml)
        {
            wvPrivacy.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
        }
        else
        {
            wvPrivacy.loadUrl(privacyUrl);
            // Only the remote page gets this client; the inline HTML keeps the WebView's default
            // link handling.
            wvPrivacy.setWebViewClient(new WebViewClient() {
                boolean reloaded;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);// 重写此方法表明点击网页里面的链接还是在当前的webview
                    return true;
                }

                @SuppressLint("NewApi")
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Retry once only, so an unreachable page does not reload forever.
                    if(!reloaded)
                    {
                        // Set before reloading so an error raised by the retry itself does not
                        // cause another reload.
                        reloaded = true;
                        view.reload();
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back and outside taps cannot dismiss the dialog, so the user must choose one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setView(wvPrivacy);
        builder.setTitle("用户协议与隐私政策");
        builder.setNegativeButton("退出", this);
        builder.setPositiveButton("同意", this);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void EnterGameActivity()
    {
        Intent appIntent = new Intent(this, org.cocos2dx.lua.AppActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(appIntent);
        // Finishing after the start keeps this screen off the back stack, so Back from the game
        // does not return to it.
        finish();
    }

    private void SetPrivacyAccept(boolean accepted) {
        SharedPreferences.Editor editor = getSharedPreferences("PlayerPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("PrivacyAccepted", accepted);
        editor.apply();
    }

    private boolean GetPrivacyAccept() {
        SharedPreferences pref = getSharedPreferences("PlayerPrefs", MODE_PRIVATE);
        return pref.getBoolean("PrivacyAccepted", false);
    }
}
