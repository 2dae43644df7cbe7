/*
 * Lets the user edit a pre-filled message and post it as a Weibo status update, then records the
 * share with ShopService. onCreate finds the views, reads the intent extras into the editor, shows
 * whether stored access info exists, and attaches the listeners. A remaining-character label is
 * recomputed on every edit from a weighted length in which ASCII characters count half. The share
 * button re-reads the stored access info: with it, the status is posted asynchronously and the
 * result arrives in RequestClass; without it, WebViewActivity is opened instead.
 */
package com.prilalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalor.comm.InfoHelper;
import com.prilalor.entity.AccessInfo;
import com.prilalor.sian.AccessToken;
import com.prilalor.sian.AsyncWeiboRunner;
import com.prilalor.sian.Weibo;
import com.prilalor.sian.WeiboException;
import com.prilalor.sian.WeiboParameters;
import com.prilalor.util.ShopService;

import java.io.IOException;

public class ShareSinaActivity extends Activity {
    
    /**
     * Text placed in the editor; when both "TemaiInfo" and "ShopInfo" extras are present,
     * "ShopInfo" wins because it is read second.
     */
    private String Info; 
    private String mId;
    private String mTitle;
    private EditText editContent;
    private Button butShare;
    private TextView txtWork;
    private TextView txtBind;
    
    private Context mContext;
    
    /**
     * Read once in GetParameters for the bind label and read again on every share click, so a
     * binding stored after this screen opened is still used.
     */
    private AccessInfo accessInfo = null;
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_sina);
        // ConstructObject must run before GetParameters, which writes into the editor and labels
        // through the fields it sets.
        ConstructObject();
        GetParameters();
        BindListener();
    }
    /**
     * 对象实例化
     */
    private void ConstructObject() {
        editContent = (EditText) findViewById(R.id.editContent);
        butShare = (Button) findViewById(R.id.butShare);
        txtWork = (TextView) findViewById(R.id.txtWork);
        txtBind = (TextView) findViewById(R.id.txtBind);
    }
    /**
     * 从上个页面获取参数
     */
    private void GetParameters() {
         Bundle bundle = getIntent().getExtras();
         if (bundle != null && bundle.size() > 0) {
             if (bundle.getString("TemaiInfo") != null) {
                 Info = bundle.getString("TemaiInfo");
             }
             if (bundle.getString("ShopInfo") != null) {
                 Info = bundle.getString("ShopInfo");
             }
             if (bundle.getString("ID") != null) {
                 mId = bundle.getString("ID");
             }
             if (bundle.getString("Title") != null) {
                 mTitle = bundle.getString("Title");
             }
            
         }
         editContent.setText(Info);
         
         mContext = getApplicationContext();
         accessInfo = InfoHelper.getAccessInfo(mContext);
         if (accessInfo != null) {
             txtBind.setText("已绑定");
         } else {
             txtBind.setText("未绑定");
         }
         
         //设置当前页面的剩余字数
         setLeftCount();
         // The watcher is attached only after the initial text is set, so the pre-filled text is
         // counted once by the direct setLeftCount call above.
         editContent.addTextChangedListener(mTextWatcher);
    }
    
    private void setLeftCount() {
        // The limit of 140 is only shown, never enforced, so the figure can go negative; a
        // weighted length of 150 shows "-10".
        txtWork.setText("还可以输入" + String.valueOf((140 - getInputCount())) + "个字");
    }
    
    private long getInputCount() {
        return calculateLength(editContent.getText().toString());
    }
    
    /**
     * 按钮事件绑定
     */
    private void BindListener() {
        butShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing binding sends the user to WebViewActivity instead of posting.
                accessInfo = InfoHelper.getAccessInfo(mContext);
                if (accessInfo != null) {
                    String accessToken = accessInfo.getAccessToken();
                    String msg = editContent.getText().toString();
                    //新浪微博入口
                    Weibo weibo = Weibo.getInstance();
                    
                    AccessToken token = new AccessToken(accessToken,"YOUR_WEIBO_APP_SECRET");
                    
                    weibo.setAccessToken(token);
                    //Key赋值
                    weibo.setupConsumerConfig("YOUR_WEIBO_APP_KEY","YOUR_WEIBO_APP_SECRET");
                    weibo.setRedirectUrl("http://www.sina.com");
                    WeiboParameters bundle = new WeiboParameters();
                    bundle.add("source", "YOUR_WEIBO_APP_KEY");
                    bundle.add("status", msg);
                    // The status field carries the editor text unchanged; the request goes to
                    // statuses/update.json on Weibo.SERVER as a POST.
                    String url = Weibo.SERVER + "statuses/update.json";
                    AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo); 
                    // The call returns at once, and the outcome is delivered later to a fresh
                    // RequestClass instance.
                    weiboRunner.request(ShareSinaActivity.this, url, bundle, "POST", new RequestClass());
                } else {
                    Intent intent = new Intent(ShareSinaActivity.this, WebViewActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * 新浪微博事件方法类
     *
     */
    class RequestClass implements AsyncWeiboRunner.RequestListener
     {
         @Override
         public void onComplete(String response)
         {
             // AddPageView runs only after the user confirms the success dialog, and the activity
             // finishes right after it.
             AlertDialog.Builder builder = new AlertDialog.Builder(ShareSinaActivity.this).setTitle("温馨提示").setMessage("分享成功！").setPositiveButton("确定", new DialogInterface.OnClickListener() 
             {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    AddPageView();
                    ShareSinaActivity.this.finish();
                    dialog.cancel();
                }
             });
             builder.show();
         }
         @Override
         public void onIOException(IOException e)
         {
             // Both failure callbacks show the same toast and leave the activity open, so the user
             // can press share again.
             Toast.makeText(ShareSinaActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
         }
 
         @Override
         public void onError(WeiboException e)
         {
             Toast.makeText(ShareSinaActivity.this, "分享失败！", Toast.LENGTH_LONG).show();
         }
     }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity; auto-repeat events fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ShareSinaActivity.this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart ; 
        @Override
        public void afterTextChanged(Editable s) {
            
            // The caret position is saved before the update so it can be restored once the label
            // is refreshed.
            editStart = editContent.getSelectionStart();
            // 先去掉监听器，否则会出现栈溢出
            editContent.removeTextChangedListener(mTextWatcher);
         // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
            setLeftCount();
            // 恢复监听器
            editContent.setSelection(editStart);
            // Re-attaching the watcher only after the label and caret are updated keeps those
            // changes from triggering this callback again.
            editContent.addTextChangedListener(mTextWatcher);
            
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };
    
    /**
     * Characters with codes 1 to 126 add 0.5 and every other character adds 1; the sum is rounded
     * half up, so "abc" gives 1.5 and then 2, and "ab中" gives exactly 2.
     */
    private long calculateLength(CharSequence c) { 
        double len = 0; 
        for (int i = 0; i < c.length(); i++) { 
            int tmp = (int) c.charAt(i); 
            if (tmp > 0 && tmp < 127) { 
                len += 0.5; 
            } else { 
                len += 1; 
            } 
        } 
        return Math.round(len); 
    } 
    
    /**
     * 更新转发次数
     */
    private void AddPageView() {
        // This runs only when an "ID" extra was given; any exception is swallowed so the dialog
        // can still finish the activity.
        try {
            if (mId != null && !mId.equals("")) {
                String result = ShopService.UpdateForward(mId ,"柠檬圈" ,mTitle);
                if (result.subSequence(0, 1).equals("0")) {
                }
            }
        }catch(Exception e) {
            
        }
        
    }
}
