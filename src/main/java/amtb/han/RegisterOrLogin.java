/*
 * Signs a user up or in against a remote list of accounts. A radio group sets one of two mode
 * flags, and the confirm button acts on whichever is set; before any choice it does nothing. Both
 * modes fetch the whole user list (POST first, GET if that returns null), parse it as a JSON array
 * of objects with "account" and "password", and scan it into haveData. Registration refuses a name
 * that is already listed, and otherwise sends the URL-encoded account and password in a GET
 * request. Login needs both fields to match one entry. Success in either mode opens SplashScreen.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

public class RegisterOrLogin extends AppCompatActivity {
    EditText et_account;
    EditText et_password;
    RadioButton rb_register,rb_login;
    RadioGroup rg; //儲存註冊或登入欄
    Button btn_correct;

    String status;
    /**
     * haveData holds the result of the latest list scan; isRegister and isLogin hold the chosen
     * mode, and at most one of them is true after any radio change.
     */
    private boolean haveData,
            isRegister,isLogin;


    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_or_login_adapter);
        context = RegisterOrLogin.this;

        initView();//建構功件
        //註冊或登入選項;控制其布林值改變;
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_register:
                        isRegister = true;
                        isLogin = false;
                        break;
                    case R.id.rb_login:
                        isRegister = false;
                        isLogin = true;
                        break;
                }
            }
        });
        //確定按鈕;判斷是需要登入或註冊
        btn_correct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRegister){
                    //判斷是否與帳號重複
                    try{
                        String URL = "http://app.example/webservice/query_login_user.php";
                        String result = HttpUtils.post(context,URL,null);
                        // A null from POST means the request gave no body, so the same address is
                        // tried with GET.
                        if (result == null) result = HttpUtils.get(context,URL,null);
                        //判斷已查詢到資料
                        if("null".equals(result)){
                            haveData = false;
                        }
                        //進行解析
                        JSONArray jsonArray = new JSONArray(result);
                        // Stops at the first entry with the same account name; each non-matching
                        // entry sets haveData false.
                        for(int i = 0 ;i < jsonArray.length();i++)
                        {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            if(et_account.getText().toString().equals(jsonData.getString("account")) )
                            {
                                haveData = true;
                                break;
                            }else haveData = false;
                        }
                    }catch (Exception e){
                        Log.e("log_tag", e.toString());
                    }
                    //有比對結果，顯示帳號重複
                    if(haveData){
                        Toast.makeText(context,"此帳號已有人使用!",Toast.LENGTH_LONG).show();
                    }else{ //沒有比對結果;存入帳號與密碼
                        String added = null;
                        try {

                            // Encoding keeps user input from splitting the query: an account "a&b"
                            // is sent as "a%26b", so it cannot start a new parameter.
                            String URL = "http://app.example/webservice/add_login_user.php?" + "account=" +
                                    URLEncoder.encode(et_account.getText().toString(), "UTF-8") + "&password=" +
                                    URLEncoder.encode(et_password.getText().toString(), "UTF-8");
                            added = HttpUtils.get(context, URL, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null reply, or an exception while building or sending the request,
                        // counts as a failed registration.
                        if (added == null) {
                            Toast.makeText(context,"註冊失敗!",Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(context,"註冊成功!",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.setClass(RegisterOrLogin.this,SplashScreen.class);
                        startActivity(intent);

                    }
                }else if (isLogin){
                    //查詢註冊資料庫裡的帳號密碼進行登入判斷
                    try{
                        String URL = "http://app.example/webservice/query_login_user.php";
                        String result = HttpUtils.post(context,URL,null);
                        if (result == null) result = HttpUtils.get(context,URL,null);
                        //判斷已查詢到資料
                        if("null".equals(result)){
                            haveData = false;
                        }
                        //進行解析
                        JSONArray jsonArray = new JSONArray(result);
                        for(int i = 0 ;i < jsonArray.length();i++)
                        {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            // Both account and password must equal the same entry exactly, so case
                            // and spacing matter.
                            if(et_account.getText().toString().equals(jsonData.getString("account")) &&
                                    et_password.getText().toString().equals((jsonData.getString("password")) ))
                            {
                                haveData = true;
                                break;
                            }else haveData = false;
                        }
                    }catch (Exception e){
                        Log.e("log_tag", e.toString());
                    }
                    if(haveData){
                        Toast.makeText(context,"登入成功!",Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.setClass(context,SplashScreen.class);
                        startActivity(intent);
                    }else {
                        Toast.makeText(context,"帳號或密碼有誤",Toast.LENGTH_LONG).show();
                    }
                }

            }
        });




    }


    /**
     * Must run before onCreate attaches the listeners, since rg and btn_correct are used right
     * after it.
     */
    private void initView(){
        et_account = (EditText)findViewById(R.id.et_account);
        et_password = (EditText)findViewById(R.id.et_password);
        rb_register = (RadioButton)findViewById(R.id.rb_register);
        rb_login = (RadioButton)findViewById(R.id.rb_login);
        rg = (RadioGroup)findViewById(R.id.rg);
        btn_correct = (Button)findViewById(R.id.btn_correct);
    }
}
