/*
 * Stores the signed-in user, auth token, CDN token, app configuration and a few launch flags in
 * the default SharedPreferences, turning beans to and from JSON with fastjson. Every preference
 * accessor first calls initPrefs, which binds the static preferences object once from the first
 * Context it sees. Cleared or never-set string entries hold an empty string, which getters report
 * as null, or as a default config in getAppCfg. It also counts faces in an OpenCV Mat and shows a
 * custom centred toast.
 */
package com.belredor.zuimei.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.AppCfg;
import com.belredor.zuimei.bean.Cfg;
import com.belredor.zuimei.bean.Token;
import com.belredor.zuimei.bean.Upd;
import com.belredor.zuimei.bean.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.objdetect.CascadeClassifier;

public class Prefs {
    /**
     * Shared across all calls and set lazily by initPrefs; it is never reset.
     */
    private static SharedPreferences prefs;
    /**
     * Holds the last shown toast so the next call can cancel it before showing another.
     */
    private static Toast toast = null;

    public static void clearToken(Context context) {
        initPrefs(context);
        // Writes an empty string instead of removing the key; getToken treats that as no token and
        // returns null.
        prefs.edit().putString("token", "").commit();
    }

    public static void clearUser(Context context) {
        initPrefs(context);
        prefs.edit().putString("user", "").commit();
    }

    /**
     * Never returns null: with nothing saved it returns a fresh AppCfg holding empty Cfg and Upd
     * objects, so callers can read the nested fields directly.
     */
    public static AppCfg getAppCfg(Context context) {
        initPrefs(context);
        String json = prefs.getString("appcfg", "");
        if (json != null && !json.equals("")) {
            return JSON.parseObject(json, AppCfg.class);
        } else {
            AppCfg appCfg = new AppCfg();
            Cfg cfg = new Cfg();
            Upd upd = new Upd();
            appCfg.setCfg(cfg);
            appCfg.setUpd(upd);
            return appCfg;
        }
    }

    public static String getCdnToken(Context context) {
        initPrefs(context);
        String json = prefs.getString("cdntoken", "");
        if (json != null && !json.equals("")) {
            return json;
        } else {
            return null;
        }
    }

    //检查照片中人脸的个数
    public static int countFaces(Context context, Mat mat) {
        // Copies the cascade XML from raw resources into the cache directory on every call,
        // because CascadeClassifier loads only from a file path, then runs detectMultiScale on mat
        // with default parameters.
        try {
            // 加载人脸特征码
            InputStream is = context.getResources().openRawResource(R.raw.lbpcascade_frontalface);
            // 存放特征码的缓存目录
            File cascadeDir = new File(PhotoImageUtils.getSvideoCacheDir(context));
            // 创建该目录下的 人脸特征码文件
            File mCascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            // 开始向 创建好的文件中 写入人脸特征码
            FileOutputStream os = new FileOutputStream(mCascadeFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();
            // 分类器中填放 人脸特征码文件
            CascadeClassifier classifier = new CascadeClassifier(mCascadeFile.getAbsolutePath());
            final MatOfRect rowFaces = new MatOfRect();
            // 用分类器识别出 mat 中的人脸
            classifier.detectMultiScale(mat, rowFaces);
            // 将 人脸的矩阵变成一个数组，数组的长度就是 人脸的个数。
            Rect[] faces = rowFaces.toArray();
            // One rectangle is returned per detected face, so the array length is the face count.
            return faces.length;
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so a failure to read the resource, write the file or
        // run detection is reported as zero faces.
        return 0;
    }

    public static Token getToken(Context context) {
        initPrefs(context);
        String json = prefs.getString("token", "");
        if (json != null && !json.equals("")) {
            Token token = JSON.parseObject(json, Token.class);
            return token;
        } else {
            return null;
        }
    }

    public static User getUser(Context context) {
        initPrefs(context);
        String json = prefs.getString("user", "");
        if (json != null && !json.equals("")) {
            User user = JSON.parseObject(json, User.class);
            return user;
        } else {
            return null;
        }
    }
    private static void initPrefs(Context context) {
        if (prefs == null) {
            // The first Context passed decides which preferences file is bound; later calls reuse
            // it regardless of their Context.
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public static boolean isAgreed(Context context) {
        initPrefs(context);
        return prefs.getBoolean("isAgreement", false);
    }
    public static boolean isFirstLaunch(Context context) {
        initPrefs(context);
        // Defaults to true, so a fresh install counts as a first launch until setFirstLaunch
        // stores false.
        return prefs.getBoolean("isFirstLaunch", true);
    }

    public static boolean hasUser(Context context) {
        initPrefs( context);
        // Checks only that a non-empty user string is stored, without parsing it as getUser would.
        String json = prefs.getString("user", "");
        if (json != null && !json.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public static void setAgreed(Context context, boolean agreed) {
        initPrefs(context);
        // commit writes to disk before returning; its boolean result is not checked.
        prefs.edit().putBoolean("isAgreement", agreed).commit();
    }

    public static void setAppCfg(Context context, AppCfg appCfg) {
        initPrefs(context);
        String json = JSON.toJSONString(appCfg);
        prefs.edit().putString("appcfg", json).commit();
    }

    public static void setCdnToken(Context context, String cdnToken) {
        initPrefs(context);
        prefs.edit().putString("cdntoken", cdnToken).commit();
    }

    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        initPrefs(context);
        prefs.edit().putBoolean("isFirstLaunch", isFirstLaunch).commit();
    }

    public static void setToken(Context context, Token token) {
        initPrefs(context);
        String json = JSON.toJSONString(token);
        prefs.edit().putString("token", json).commit();
    }

    public static void setUser(Context context, User user) {
        initPrefs(context);
        String json = JSON.toJSONString(user);
        prefs.edit().putString("user", json).commit();
    }

    /**
     * img 0 hides the icon, any other value is used as a drawable resource; time goes to
     * setDuration, such as Toast.LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast(Context context, int img, String content ,int time){
        if (toast != null){
            // Cancelling the previous toast keeps rapid messages from queueing behind one another.
            toast.cancel();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
        ImageView iv = view.findViewById(R.id.imgIcon);
        if(img==0){
            iv.setVisibility(View.GONE);
        }else{
            iv.setBackgroundResource(img);
        }
        TextView tv = view.findViewById(R.id.tvContent);
        tv.setText(content);
        toast = new Toast(context);

        //设置显示位置 居中
        toast.setGravity(Gravity.CENTER, 0, 0);
        //设置显示时长
        toast.setDuration(time);
        //设置提示内容
        toast.setView(view);

        //显示Toast
        toast.show();
    }
}
