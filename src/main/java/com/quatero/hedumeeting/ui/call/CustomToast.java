/*
 * Builds a toast that uses the custom_toast layout, filling its image and text from resource ids
 * passed in. setText is overridden so that later text updates go to this layout's text view.
 */
package com.quatero.hedumeeting.ui.call;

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
     * @param context 构造器需要传入一个activity
     * @param image 重写的自定义图片资源
     * @param text 重写的自定义文本资源
     */
    public CustomToast(Activity context, int image, int text) {
        super(context);

        LayoutInflater inflater = context.getLayoutInflater();
        // The root view comes from the activity's view tree; a null lookup result means the layout
        // is inflated without a parent.
        View view = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) context.findViewById((R.id.toast_layout_root)));

        toastImage = (ImageView) view.findViewById(R.id.toast_image);
        toastImage.setImageResource(image);

        toastText = (TextView) view.findViewById(R.id.toast_text);
        toastText.setText(text);

        setView(view);
    }

    /**
     * 重写setText(CharSequence s)
     * @param s 文本内容
     */
    @Override
    public void setText(CharSequence s)
    {
        // Writes to the custom TextView instead of the platform's default toast message view.
        toastText.setText(s);
    }

    /**
     * Assigned in the constructor, so setText always finds toastText set.
     */
    private ImageView toastImage;
    private TextView toastText;
}
