/*
 * Holds process-wide state for the app: a reference to the running instance, the header map sent
 * with API calls, the session rid and uid, two HTTP clients and a bounded queue of web-log
 * strings. On creation it installs the crash handler, builds the header map from device details
 * and creates the clients. It then restores a saved user from shared preferences and, if that user
 * is complete, logs in again on a background thread. Login results are stored through saveUser,
 * which also keeps rid, uid and the "uid" header in step with each other.
 */
package com.rentano.xiaomaolv;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.rentano.xiaomaolv.model.UserBean;
import com.rentano.xiaomaolv.util.CrashHandler;
import com.rentano.xiaomaolv.util.DensityUtil;
import com.rentano.xiaomaolv.util.HttpUtil;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.MD5Util;
import com.rentano.xiaomaolv.util.MobileState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;

public class GlobalApplication extends Application {
    /**
     * Set in onCreate to the running instance; the auto-login thread and the preference helpers
     * read it, so they only work once onCreate has run.
     */
    static GlobalApplication mGapp;
    /**
     * Header name-to-value pairs sent with each auto-login request; the "uid" entry is rewritten
     * whenever uid changes so that it matches the session.
     */
    private Map<String, String> headerMap = null;
    /**
     * Session id from the server; null or empty means there is no session, and that is what makes
     * initPrefandAutoLogin try the saved user.
     */
    private String rid = null;
    /**
     * User id, with 0 used when logged out; the "uid" header holds its decimal string, so 0
     * becomes "0".
     */
    private int uid = 0;
    private UplusHandler mHandler = null;
    /**
     * Read by the handler's succ callback, which sets it back to 0 once it goes above 3.
     */
    private int retry = 0;
    private String wxPayFrom="";
    /**
     * Holds the two HTTP clients created in onCreate; it stays null until then.
     */
    private HttpClient[] httpConnPool = null;
    /**
     * Bounded to 20 entries; once it is full, offer returns false and add throws
     * IllegalStateException.
     */
    private Queue<String> webLogQueue = new LinkedBlockingQueue<String>(20);
    private static final String TAG = "GlobalApplication";
    private String shareMapJson;

    public GlobalApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //设置该CrashHandler为程序的默认处理器
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(getApplicationContext());
        mGapp = this;
        // The handler has to exist before auto-login starts, because a successful login calls
        // setAlias, which sends through mHandler.
        initHandler();

        // On first creation headerMap is still null, so this block fills it; uid is still 0 here,
        // so the header starts as "0" until a saved user or a login replaces it.
        if(headerMap==null){
            headerMap = new HashMap<String,String>();
            headerMap.put("uid", ""+uid);
            headerMap.put("machineCode", MobileState.getIMEI(mGapp));
            headerMap.put("screenSize", DensityUtil.getScreenSize(mGapp));
            headerMap.put("packageName", MobileState.getPackageName(mGapp,"com.rentano.xiaomaolv"));
            headerMap.put("deviceType", MobileState.getPhoneMODEL());
            headerMap.put("osVersion", MobileState.getSDKVersionRelase());
            headerMap.put("lngLat", "120.000000_30.000000");
            headerMap.put("downloadChannel", "360");
            headerMap.put("appName", "xiaomaolv");
            headerMap.put("Cache-Control", "max-age");
        }
        //init httpclient conn pool
        this.httpConnPool = new HttpClient[2];
        httpConnPool[0] = HttpUtil.getNewHttpClient(mGapp);
        httpConnPool[1] = HttpUtil.getNewHttpClient(mGapp);
        LogUtil.i(TAG,"httpConnPool addr: conn1="+httpConnPool[0].toString()+";conn2="+httpConnPool[1].toString());
        //初始化数据 以及自动登陆
        initPrefandAutoLogin();

    }

    public Queue<String> getWebLogQueue() {
        return webLogQueue;
    }
    public void setWebLogQueue(Queue<String> webLogQueue) {
        this.webLogQueue = webLogQueue;
    }

    public HttpClient[] getHttpConnPool() {
        return httpConnPool;
    }
    public void setHttpConnPool(HttpClient[] httpClientPool) {
        this.httpConnPool = httpClientPool;
    }
    public int getUid() {
        return uid;
    }
    public void setUid(int uid) {
        this.uid = uid;
    }
    public Map<String, String> getHeaderMap() {
        return headerMap;
    }
    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    };

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    /**
     * Restores only when no session is held, and only if the saved user has a rid, a login name
     * and a password; otherwise nothing is restored and no request is sent. rid and uid are set
     * before the request, so the header already reflects the saved user while the login is in
     * flight.
     */
    private void initPrefandAutoLogin(){
        if(rid == null || rid.equals("")){
            UserBean user = getSavedUser();
            if(user != null && user.getRid()!=null && user.getLoginName()!=null && user.getPassword()!=null){
                rid = user.getRid();
                uid = user.getUid();
                headerMap.put("uid", uid+"");
                antoLogin(user.getLoginName(),user.getPassword());
            }
        }
    }
    /**
     * Returns true as soon as the thread starts, so the value says nothing about how the login
     * turned out; the password is sent exactly as it was stored.
     */
    private boolean antoLogin(final String _loginName,final String _password) {
        LogUtil.i("gApp", "自动登录begin");
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("rid", rid==null?"":rid));
                    params.add(new BasicNameValuePair("loginName", _loginName));
                    params.add(new BasicNameValuePair("password", _password));// 保存的已是密码的MD5

                    List<BasicHeaderElement> header = new ArrayList<BasicHeaderElement>();
                    if(headerMap!=null){
                        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                            header.add(new BasicHeaderElement(entry.getKey(), entry.getValue()));
                        }
                    }
                    // Any exception here leaves result null, so the finally block does nothing and
                    // the restored rid and uid stay in place.
                    result = HttpUtil.post(Constants.API_URL+"/login/in", params,header,mGapp);
                    LogUtil.webLog(TAG,"/login/in",params);
                    LogUtil.webLog(TAG,"/login/in",result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {// 防止抛出异常时。。有一些还需要执行的操作
                    // Handling the response in finally means it still gets parsed when one of the
                    // webLog calls after a successful post throws.
                    if(result != null && !result.equals("")){
                        try {
                            JSONObject jo = JSONObject.parseObject(result);
                            // Status 0 counts as success; any other status, or a missing "status"
                            // key, clears the session and resets the header uid to "0".
                            if(jo.containsKey("status") && jo.getInteger("status")==0){
                                UserBean user = null;
                                if(jo.containsKey("user")){
                                    // The nested user object is parsed into a UserBean and given
                                    // the top-level rid; its uid comes from the nested object, not
                                    // from the top-level field.
                                    user = JSONObject.parseObject(jo.getJSONObject("user").toString(),UserBean.class);
                                    if(user !=null){
                                        user.setRid(jo.getString("rid"));
                                    }
                                }else{
                                    // Without a nested user, only the top-level rid and uid are
                                    // copied, so no login name is set on this bean.
                                    user = new UserBean();
                                    try {
                                        if(jo.containsKey("rid"))
                                            user.setRid(jo.getString("rid"));
                                        if(jo.containsKey("uid"))
                                            user.setUid(jo.getInteger("uid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Stores the password exactly as it was sent, so the next launch
                                // can repeat the login with the same value.
                                user.setPassword(_password);
                                // saveUser overwrites rid, uid and the "uid" header with the
                                // values from the response.
                                saveUser(user);
                                setAlias();
                                LogUtil.i("gApp", "自动登录 finished");
                            }else{
                                rid = null;
                                uid = 0;
                                headerMap.put("uid", uid+"");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
        return true;
    }
    /**
     * Reads the JSON stored under "user_sp" in the private "baseInfo" preferences; returns null
     * when nothing has been saved.
     */
    public UserBean getSavedUser(){
        String user_sp = mGapp.getSharedPreferences("baseInfo", MODE_PRIVATE).getString("user_sp", null);
        UserBean user = null;
        if(user_sp!=null){
            user = JSONObject.parseObject(user_sp, UserBean.class);
        }
        return user;
    }
    /**
     * Null input is ignored. Otherwise it updates the in-memory rid, uid and "uid" header, then
     * writes the user as JSON using commit, which writes synchronously.
     */
    public void saveUser(UserBean user){
        if(user !=null){
            rid = user.getRid();
            uid = user.getUid();
            headerMap.put("uid", uid+"");
            SharedPreferences sp = mGapp.getSharedPreferences("baseInfo", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("user_sp",JSONObject.toJSONString(user));
            editor.commit();
        }
    }
    private void initHandler(){
        mHandler = new UplusHandler(this,null) {

            @Override
            public void succ(Message msg) {
                // reset the retry counter once it has gone past three
                if(retry>3){
                    retry = 0;
                }
            }

            @Override
            public void succ2(Message msg) {}

            @Override
            public void succ3(Message msg) {}

            @Override
            public void succ_pn(Message msg) {}

            @Override
            public void relogin(Message msg) {}

            @Override
            public void otherBis(Message msg) {}
        };
    }

    /**
     * Posts a message with what set to 0 to this class's own handler.
     */
    protected void setAlias() {
        mHandler.sendMessage(mHandler.obtainMessage(0));
    }

    public String getWxPayFrom() {
        return wxPayFrom;
    }

    public void setWxPayFrom(String wxPayFrom) {
        this.wxPayFrom = wxPayFrom;
    }

    public String getShareMapJson() {
        return shareMapJson;
    }

    public void setShareMapJson(String shareMapJson) {
        this.shareMapJson = shareMapJson;
    }

}
