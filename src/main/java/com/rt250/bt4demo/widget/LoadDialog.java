/*
 * Shows a loading dialog with no title whose only content is the load_dialog layout, with a label
 * that setText fills from a string or a string resource id.
 */
package com.rt250.bt4demo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.TextView;

import com.rt250.bt4demo.R;

public class LoadDialog extends Dialog{

    public LoadDialog(Context context) {
        super(context);
        init();
    }

    public LoadDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        Window window = getWindow();
        // requestFeature must come before setContentView, so init sets the window features first;
        // the empty BitmapDrawable leaves the window background with no image.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.load_dialog);
    }

    public void setText(String text){
        TextView lable = findViewById(R.id.load_lable);
        lable.setText(text);
    }

    public void setText(int id){
        TextView lable = findViewById(R.id.load_lable);
        lable.setText(id);
    }
}
