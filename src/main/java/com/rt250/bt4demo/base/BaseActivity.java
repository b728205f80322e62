/*
 * Base for the app's activities: it sends clicks to the subclass's onClick, shares one lazily
 * built LoadDialog across the three loadDialog overloads and dismissDialog, and keeps a single
 * Toast that each showMessage replaces. Subclasses read and write view text by id through the
 * helpers, and getResources is overridden so every resource lookup sees the default configuration.
 */
package com.rt250.bt4demo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rt250.bt4demo.widget.LoadDialog;

/**
 * Subclasses must supply onClick, which receives every view registered through addClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    public LoadDialog mLoadDialog;
    private Toast mToast;
    public Context mContext;
    public Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    long exitTime=0;

    public void toActivity(Class<?> cls){
        Intent intent = new Intent(this, cls);
        this.startActivity(intent);
    }

    /**
     * Resets the configuration to defaults on each call before returning the resources, so values
     * such as the font scale stay at their defaults whatever the system setting.
     */
    public Resources getResources(){//还原字体大小
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    /**
     * One dialog is reused for the whole activity; this form always makes it non-cancelable.
     */
    public void loadDialog(String text){
        if(mLoadDialog == null){
            mLoadDialog = new LoadDialog(this);
        }
        mLoadDialog.setText(text);
        mLoadDialog.setCancelable(false);
        mLoadDialog.show();
    }

    public void loadDialog(String text,boolean cancelable){
        if(mLoadDialog == null){
            mLoadDialog = new LoadDialog(this);
        }
        mLoadDialog.setText(text);
        mLoadDialog.setCancelable(cancelable);
        mLoadDialog.show();
    }

    /**
     * The cancel listener set here stays on the shared dialog, so a later call to another overload
     * still notifies this cancelListener when the user cancels.
     */
    public void loadDialog(String text,boolean cancelable,final CancelListener cancelListener){
        if(mLoadDialog == null){
            mLoadDialog = new LoadDialog(this);
        }
        mLoadDialog.setText(text);
        mLoadDialog.setCancelable(cancelable);

        mLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Passing null leaves a cancelable dialog that simply closes.
                if(cancelListener != null){
                    cancelListener.cancelConnect();
                }
            }
        });
        mLoadDialog.show();
    }

    /**
     * Does nothing if no loadDialog call has created the dialog yet.
     */
    public void dismissDialog(){
        if(mLoadDialog != null){
            mLoadDialog.dismiss();
        }
    }

    /**
     * Call only after setContentView: each id must name a view in the current layout, because
     * findViewById's result is used directly. A null or empty array registers nothing.
     */
    public void addClick(int[] ids){
        if(ids != null){
            if(ids.length>0){
                for(int i=0;i<ids.length;i++){
                    findViewById(ids[i]).setOnClickListener(this);
                }
            }
        }
    }

    /**
     * The single positive button has no listener, so tapping it only closes the dialog.
     */
    public void showDialog(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
    }

    public void showDialog(Context context, int title, int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
    }

    protected View getView(int id){
        return findViewById(id);
    }

    /**
     * Returns true once the text is set. For an EditText the cursor moves to the end of the new
     * text, so "1234" puts the selection at 4. Returns false for a missing id or a view that shows
     * no text.
     */
    protected boolean setViewText(int id,String str){
        View view = findViewById(id);
        if(view instanceof EditText){
            EditText editext = (EditText)view;
            editext.setText(str);
            editext.setSelection(str.length());
            return true;
        } else {
            if(view instanceof TextView){
                TextView textview = (TextView)view;
                textview.setText(str);
                return true;
            }else if(view instanceof Button){
                Button button = (Button)view;
                button.setText(str);
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors setViewText and returns an empty string rather than null when the id has no text
     * view.
     */
    protected String getViewText(int id){
        View view = findViewById(id);
        if(view instanceof EditText){
            EditText editext = (EditText)view;
            return editext.getText().toString();
        } else {
            if(view instanceof TextView){
                TextView textview = (TextView)view;
                return textview.getText().toString();
            }else if(view instanceof Button){
                Button button = (Button)view;
                return button.getText().toString();
            }
        }
        return "";
    }

    /**
     * Only ERROR, WARN, INFO and DEBUG are printed; any other status, such as Log.VERBOSE, writes
     * nothing.
     */
    public void printLog(int status, String tag, String msg){
            switch (status){
                case Log.ERROR:
                    Log.e(tag,msg);
                    break;
                case Log.WARN:
                    Log.w(tag,msg);
                    break;
                case Log.INFO:
                    Log.i(tag,msg);
                    break;
                case Log.DEBUG:
                    Log.d(tag,msg);
                    break;
            }
    }

    /**
     * Cancels the previous toast first, so rapid messages replace each other instead of queueing
     * for the long duration each.
     */
    public void showMessage(String msg){
        if(mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(this,msg, Toast.LENGTH_LONG);
        mToast.show();
    }

    public void showMessage(int id){
        if(mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(this,id, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Lets a caller of the three-argument loadDialog stop its connection attempt when the user
     * cancels the dialog.
     */
    public interface CancelListener{
        void cancelConnect();
    }
}
