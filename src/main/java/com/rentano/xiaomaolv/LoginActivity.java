/*
 * Shows the login form and fills it in from the saved user, from an account and password passed in
 * the launching intent, or from the result of the registration screen. Typing in either field
 * re-checks whether the login button can be clicked. Pressing the button trims both fields and
 * hashes the password unless it equals the saved value. It then sends the request on a
 * SubmitRequestThread whose reply comes back to mHandler. On success the user is saved through the
 * application object, a timing entry is written, and MainActivity replaces this screen.
 */
package com.rentano.xiaomaolv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rentano.xiaomaolv.model.UserBean;
import com.rentano.xiaomaolv.util.LogUtil;
import com.rentano.xiaomaolv.util.MD5Util;
import com.rentano.xiaomaolv.util.SubmitRequestThread;
import com.rentano.xiaomaolv.util.ToastUtil;
import com.rentano.xiaomaolv.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher{

    /**
     * Request code for the registration screen; onActivityResult matches on it to copy back the
     * account and password.
     */
    private static final int LOGIN_2_REGISTER = 1001;
    private TextView login_register_tv;
    private TextView login_findback_tv;
    private Button login_btn;
    private AutoCompleteTextView login_account_et;
    private EditText login_psw_et;
    /**
     * Trimmed field values captured by login(); getLoginResult may replace login_psw with its
     * hash, and succ stores that value as the user's password.
     */
    private String login_account;
    private String login_psw;
    private ImageView title_back_img;
    private int retry = 0;

    /**
     * The msg.what value that otherBis treats as a wrong name or password.
     */
    private static final int NAME_OR_PWD_ERR = 1;
    /**
     * The timing log records this URL's path with API_URL stripped off.
     */
    private static final String URL_USER_LOGIN = Constants.API_URL+"/login/in";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initActivityTitle("登录");
        init();
        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserBean user = gapp.getSavedUser();
        if(user !=null && getIntent().getStringExtra("password") == null){// 带来的账号密码（如找回密码后）不被保存的用户覆盖
            // getLoginName and getPassword must not return null here, because equals is called on
            // them directly.
            if(!user.getLoginName().equals(""))
                login_account_et.setText(user.getLoginName());
            if(!user.getPassword().equals(""))
                login_psw_et.setText(user.getPassword());
        }
    }

    private void initHandler(){
        mHandler = new UplusHandler(this,dig) {

            @Override
            public void succ(Message msg) {//登录成功
                //弹出登录成功的Toast
                ToastUtil.showShort(getApplicationContext(), "登录成功");
                try {
                    // Any failure inside this try is only printed; the activity still goes on to
                    // setAlias, the log entry and MainActivity.
                    JSONObject jo = JSONObject.parseObject(msg.obj.toString());
                    UserBean user = null;
                    if(jo.containsKey("user")){
                        user = JSONObject.parseObject(jo.getJSONObject("user").toString(), UserBean.class);
                        if(user !=null){
                            user.setRid(jo.getString("rid"));
                            // Unlike auto-login, uid here is taken from the top-level field and
                            // overrides the one from the nested object.
                            user.setUid(jo.getInteger("uid"));
                        }
                    }else{
                        user = new UserBean();
                        if(jo.containsKey("rid"))
                            user.setRid(jo.getString("rid"));
                        if(jo.containsKey("uid"))
                            user.setUid(jo.getInteger("uid"));
                    }
                    // Stores the value computed in getLoginResult, so the next pre-fill shows the
                    // hash, and sending it unchanged skips hashing it a second time.
                    user.setPassword(login_psw);
                    gapp.saveUser(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAlias();
                // msg.arg2 is passed both as a value and as the amount subtracted from the current
                // time in milliseconds; for example, an arg2 of 1000 at time 5000 gives 4000.
                new WriteLog2Queue(LoginActivity.this,gapp.getUid(), URL_USER_LOGIN.replace(Constants.API_URL, ""), msg.arg2,new Date().getTime()-msg.arg2).write();
                Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                startActivity(intent);
                // Calling finish means that pressing back in MainActivity does not return to this
                // screen.
                finish();

            }

            @Override
            public void succ2(Message msg) {

            }

            @Override
            public void succ3(Message msg) {

            }

            @Override
            public void succ_pn(Message msg) {

            }

            @Override
            public void relogin(Message msg) {

            }

            @Override
            public void otherBis(Message msg) {
                // Any other what value reaches this method without showing a message.
                if(msg.what == LoginActivity.NAME_OR_PWD_ERR){//用户名或密码错误
                    ToastUtil.showShort(LoginActivity.this, "登录失败，用户名或密码错误");
                }
            }
        };

    }

    protected void setAlias() {
        // Posts a message with what set to 900 to mHandler.
        mHandler.sendMessage(mHandler.obtainMessage(900));
    }

    private void init(){
        login_account_et = (AutoCompleteTextView) findViewById(R.id.login_account_input);
        login_psw_et = (EditText) findViewById(R.id.login_psw_input);
        login_btn = (Button) findViewById(R.id.login_btn);
        login_findback_tv = (TextView) findViewById(R.id.login_findback_tv);
        login_register_tv = (TextView) findViewById(R.id.login_register_tv);

        login_btn.setOnClickListener(this);
        login_findback_tv.setOnClickListener(this);
        login_register_tv.setOnClickListener(this);

        //试图恢复上次的登录
        UserBean user = gapp.getSavedUser();
        if(user !=null){
            if(!user.getLoginName().equals(""))
                login_account_et.setText(user.getLoginName());
            if(!user.getPassword().equals(""))
                login_psw_et.setText(user.getPassword());
        }
        Intent intent = getIntent();
        LogUtil.i(TAG,String.valueOf(intent.getStringExtra("loginName")));
       	// Intent values replace the saved user only when both the login name and the password are
       	// non-empty.
       	if( intent!=null && intent.getStringExtra("loginName")!=null &&
                intent.getStringExtra("password")!=null &&
                !intent.getStringExtra("loginName").equals("") &&
                !intent.getStringExtra("password").equals("") ){
               		login_account_et.setText(intent.getStringExtra("loginName"));
               		login_psw_et.setText(intent.getStringExtra("password"));
   		}

        // The listeners are attached after the fields are filled, so the setText calls above do
        // not trigger isBtnCanClick; the explicit call below sets the starting state instead.
        login_account_et.addTextChangedListener(this);
        login_psw_et.addTextChangedListener(this);
        isBtnCanClick();

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.login_btn:
                login();
                break;
            case R.id.login_findback_tv:
                findBackPsw();
                break;
            case R.id.login_register_tv:
                register();
                break;
            default:
                break;
        }
    }

    private void findBackPsw() {

        Intent intent = new Intent(LoginActivity.this,FindBackPswActivity.class);
        startActivity(intent);
    }

    private void register() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("login_2_register", "login_2_register");
        startActivityForResult(intent, LOGIN_2_REGISTER);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_2_REGISTER:
                // On RESULT_OK the returned account and password fill the fields; setText fires
                // the text watcher, so the button state updates as well.
                if (resultCode == RESULT_OK) {
                    String account = data.getStringExtra("account");
                    String psw = data.getStringExtra("password");
                    login_account_et.setText(account);
                    login_psw_et.setText(psw);
                }
                break;

            default:
                break;
        }
    }
    /**
     * A field that is empty after trimming stops with a toast and sends no request; the name is
     * checked first, so when both are blank only the name prompt appears.
     */
    private void login() {
        login_account = login_account_et.getText().toString().trim();
        login_psw = login_psw_et.getText().toString().trim();
        if(login_account.length() == 0){
            ToastUtil.showShort(LoginActivity.this, "请输入用户名");
        }else if(login_psw.length() == 0){
            ToastUtil.showShort(LoginActivity.this, "请输入密码");
        }else{
            getLoginResult();
        }
    }

    private void getLoginResult(){
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", ""));
        params.add(new BasicNameValuePair("loginName", login_account));
        // 保存的用户只存密码的MD5：栏里填的正是它时原样发送，登录成功后保存的也是MD5
        UserBean saved = gapp.getSavedUser();
        // If the field still holds exactly the saved password, that string is sent as it is; if
        // the user typed, for example, "123456", it is replaced by MD5Util.md5("123456").
        if(saved == null || !login_psw.equals(saved.getPassword()))
            login_psw = MD5Util.md5(login_psw);
        params.add(new BasicNameValuePair("password", login_psw));

        // The request runs off the UI thread, and its outcome comes back as messages to mHandler.
        SubmitRequestThread mThread = new SubmitRequestThread(LoginActivity.this,1,URL_USER_LOGIN, TAG , mHandler, params, 1);
        mThread.start();
    }

    @Override
    public void beforeTextChanged(CharSequence s ,int start ,int count, int after){

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){

    }
    @Override
    public void afterTextChanged(Editable s){
        isBtnCanClick();
    }

    /**
     * Checks untrimmed lengths, so a field holding only spaces enables the button and login() then
     * rejects it; while either field is empty the button is not clickable and its text is drawn in
     * translucent white.
     */
    private void isBtnCanClick() {
        if (login_account_et.getText().toString().length() == 0 || login_psw_et.getText().toString().length() == 0) {
            login_btn.setClickable(false);
            login_btn.setTextColor(Color.parseColor("#51FFFFFF"));
        } else {
            login_btn.setClickable(true);
            login_btn.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }
}
