/*
 * Builds a toast whose view is the custom_toast layout, with an image and a text resource set at
 * construction. The overridden setText writes into the same layout's text view, so later text
 * changes land in the custom view.
 */
package com.quatero.hedumeeting.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatero.hedumeeting.R;

/**
 * 功能描述：
 * 自定义Toast
 */

public class CustomToast extends Toast {

    /**
     * 唯一构造函数
     *
     * @param context 构造器需要传入一个activity
     * @param image   重写的自定义图片资源
     * @param text    重写的自定义文本资源
     */
    public CustomToast(Activity context, int image, int text) {
        super(context);

        LayoutInflater inflater = context.getLayoutInflater();
        // The root is looked up in the activity's own view tree; if the lookup returns null, the
        // layout is inflated unattached.
        View view = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) context.findViewById((R.id.toast_layout_root)));

        toastImage = view.findViewById(R.id.toast_image);
        toastImage.setImageResource(image);

        toastText = view.findViewById(R.id.toast_text);
        toastText.setText(text);

        setView(view);
    }

    /**
     * 重写setText(CharSequence s)
     *
     * @param s 文本内容
     */
    @Override
    public void setText(CharSequence s) {
        // Overridden so new text goes into the custom layout's TextView instead of the platform's
        // default toast view.
        toastText.setText(s);
    }

    /**
     * Both fields are set in the constructor before any setText call can run.
     */
    private ImageView toastImage;
    private TextView toastText;
}
