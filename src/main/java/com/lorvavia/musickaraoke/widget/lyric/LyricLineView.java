/*
 * One lyric row that inflates its layout into itself and shows the given text. LyricView selects
 * or deselects it, which switches the row between a highlighted and a normal colour and
 * background.
 */
package com.lorvavia.musickaraoke.widget.lyric;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavia.musickaraoke.R;

public class LyricLineView extends LinearLayout {
    private TextView textView;
    private Context context;
    private String text;
    public LyricLineView(Context context, String text) {
        super(context);
        this.context = context;
        this.text = text;
        inflateViews();

        // A null text leaves whatever text the layout defines.
        if(text!=null){
            textView.setText(text);
        }


    }

    private void inflateViews(){
        LayoutInflater.from(context).inflate(R.layout.layout_lyric, this, true);
        textView = (TextView)findViewById(R.id.myTextViewLyric);
    }

    /**
     * Each call sets both colour and background, so a row that is switched off returns fully to
     * the normal look.
     */
    public void setSelection(boolean isActive){
        if(isActive)
        {
            textView.setTextColor(context.getResources().getColor(R.color.hightlight_lyric));
            textView.setBackgroundResource(R.drawable.bg_lyric_active);
        }
        else
        {
            textView.setTextColor(context.getResources().getColor(R.color.normal_lyric));
            textView.setBackgroundResource(R.drawable.bg_lyric_normal);
        }
    }
}
