/*
 * Wraps a CustomSeekBar with an info label and a small arrow that follow the thumb. init inflates
 * the layout detached, styles the thumb, track, range and label from XML attributes, and then adds
 * the layout as this view's child. Every change of progress, whether from the user or from code,
 * goes through onProgressChanged, which moves the arrow and label over the thumb and writes the
 * number. setInfo moves the bar and then writes custom text. Positions come from the widths of the
 * bar, arrow and label, so they are only right once layout has given those widths.
 */
package com.lorvavia.musickaraoke.widget.lyric.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvavia.musickaraoke.AppResources;
import com.lorvavia.musickaraoke.R;

public class DynamicSeekBarView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private CustomSeekBar seekBar;
    private View arrow;
    private TextView infoText;
    private String info = "";
    private LinearLayout infoLayout;

    public DynamicSeekBarView(Context context) {
        super(context);
        init(context, null);
    }

    public DynamicSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public DynamicSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated detached so it can be styled first; addView at the end of init puts it on
        // screen.
        View view = layoutInflater.inflate(R.layout.dynamic_seek_bar_view, this, false);
        seekBar = (CustomSeekBar) view.findViewById(R.id.seekBar);
        arrow = view.findViewById(R.id.arrow);
        infoText = (TextView) view.findViewById(R.id.tvInfo);
        infoLayout = (LinearLayout)view.findViewById(R.id.llInfo);
        // Registered before the attributes are applied, so setProgress below already calls
        // onProgressChanged whenever the value changes.
        seekBar.setOnSeekBarChangeListener(this);
        infoText.setText(seekBar.getProgress() + "");

        int infoTextColor;
        int infoBackground;

        if (attrs != null) {
            TypedArray styled = context.obtainStyledAttributes(attrs, AppResources.Styleable.DynamicSeekBarView, 0, 0);
            // The numeric indexes read positions in AppResources.Styleable.DynamicSeekBarView and
            // must stay in step with the order of that array.
            int thumbSize = styled.getDimensionPixelSize(13, getResources().getDimensionPixelSize(R.dimen.default_thumb_size));
            int thumbDrawable = styled.getResourceId(12, 0);
            int progressDrawable = styled.getResourceId(11, 0);
            int progressTint = styled.getResourceId(10, 0);
            int progressBackTint = styled.getResourceId(9, 0);
            int infoWidth = styled.getDimensionPixelSize(3, 0);
            int infoTextSize = styled.getDimensionPixelSize(5,0);
            infoTextColor = styled.getResourceId(4, 0);
            int cornerRadius = styled.getInt(2, 0);
            infoBackground = styled.getResourceId(0, 0);
            int max = styled.getInt(7, 100);
            int progress = styled.getInt(8, 0);
            boolean infoHide = styled.getBoolean(6,false);
            String infoTemp = styled.getString(1);
            if (thumbDrawable != 0) {
                seekBar.setThumbDrawable(thumbDrawable, thumbSize);
            }
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            if (progressDrawable != 0) {
                seekBar.setProgressDrawable(getResources().getDrawable(progressDrawable));
            } else {
                // Without a custom drawable, the bar's default progress drawable must be a
                // LayerDrawable. Its progress and background layers are tinted separately with
                // SRC_ATOP.
                LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
                if (progressTint != 0) {
                    Drawable progressDrawableTemp = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                    progressDrawableTemp.setColorFilter(resolveColor(progressTint), mode);
                    layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawableTemp);
                }
                if (progressBackTint != 0) {
                    Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);
                    backgroundDrawable.setColorFilter(resolveColor(progressBackTint), mode);
                    layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
                }
            }
            // Max is set first because setProgress clamps to the current max, so a progress above
            // the old max would be cut down.
            seekBar.setMax(max);

            seekBar.setProgress(progress);

            if(!infoHide){
                infoLayout.setVisibility(VISIBLE);
                if (infoWidth != 0) {
                    LayoutParams layoutParams = (LayoutParams) infoText.getLayoutParams();
                    layoutParams.width = infoWidth;
                    infoText.setLayoutParams(layoutParams);
                }

                if(infoTextSize!=0){
                    infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoTextSize);
                }

                if (infoTextColor !=0){
                    infoText.setTextColor(resolveColor(infoTextColor));
                }

                // The arrow is tinted with the same colour as the label background. Without the
                // attribute, both use the default colour.
                if(infoBackground !=0){
                    GradientDrawable infoDrawable= new GradientDrawable();
                    infoDrawable.setShape(GradientDrawable.RECTANGLE);
                    if(cornerRadius !=0){
                        infoDrawable.setCornerRadius(cornerRadius);
                    }
                    infoDrawable.setColor(resolveColor(infoBackground));
                    infoText.setBackground(infoDrawable);
                    arrow.getBackground().setColorFilter(resolveColor(infoBackground), mode);
                }else {
                    GradientDrawable infoDrawable= new GradientDrawable();
                    infoDrawable.setShape(GradientDrawable.RECTANGLE);
                    if(cornerRadius !=0){
                        infoDrawable.setCornerRadius(cornerRadius);
                    }
                    infoDrawable.setColor(resolveColor(R.color.default_color));
                    infoText.setBackground(infoDrawable);
                    arrow.getBackground().setColorFilter(resolveColor(R.color.default_color), mode);
                }

                // Widths are zero until layout, so positioning now would work from zero sizes. The
                // half-second delay places the label later, using the progress from the
                // attributes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setInfoPosition(progress);
                    }
                },500L);

                // Custom info text replaces the number written by onProgressChanged; otherwise the
                // starting progress is shown.
                if(!TextUtils.isEmpty(infoTemp)){
                    infoText.setText(infoTemp);
                }else{
                    infoText.setText(progress+"");
                }

            }else {
                infoLayout.setVisibility(GONE);
            }
            styled.recycle();

        }

        addView(view);
    }

    private int resolveColor(int colorRes) {
        return ResourcesCompat.getColor(getResources(), colorRes, null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setInfoPosition calls setProgress again with the same value, which does not call back,
        // so there is no loop.
        setInfoPosition(progress);
        infoText.setText(progress + "");
    }



    private void setInfoPosition(int progress){
        progress = roundProgress(progress);
        seekBar.setProgress(progress);
        // The arrow is centred on the thumb, so a 20-wide arrow over a thumb at 170 gets x 160.
        arrow.setX(computeThumbX(seekBar) - (arrow.getWidth() / 2));
        infoText.setX(computeInfoX(seekBar, infoText));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private int computeInfoX(SeekBar seekBar, View infoText) {
        int thumbX = computeThumbX(seekBar);
        int seekBarWidth = seekBar.getWidth();

        // Near the right end the label is pinned to the bar's right edge: a thumb at 520, a label
        // 80 wide and a bar 540 wide give 460.
        if (thumbX + (infoText.getWidth() / 2) >= seekBarWidth) {
            return seekBarWidth - infoText.getWidth();
        } else if (thumbX - (infoText.getWidth() / 2) <= seekBar.getPaddingLeft()) {
            return (int) seekBar.getX();
        } else {
            return thumbX - (infoText.getWidth() / 2);
        }
    }

    /**
     * With a partition of 1 the result always equals the input, so 37 stays 37.
     */
    private int roundProgress(int progress) {
        int partition = 1;
        return Math.round(progress / partition) * partition;
    }

    private int computeThumbX(SeekBar seekBar) {
        // The thumb's x is the padded track width scaled by progress over max, plus the left
        // padding. A bar 540 wide with 20 padding on each side at progress 30 of 100 gives
        // 500*30/100+20 = 170.
        int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        int x = width * seekBar.getProgress() / seekBar.getMax();
        x = x + seekBar.getPaddingLeft();
        return x;
    }

    /**
     * This replaces the view's own listener, so afterwards the label and arrow no longer follow
     * the thumb by themselves.
     */
    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * The text is set after the move, so the progress change does not replace it with the number.
     */
    public void setInfo(String info, int value) {
        setInfoPosition(value);
        infoText.setText(info);
    }

    public void setMax(int max){
        seekBar.setMax(max);
    }

    public void setSeekEnable(boolean flag){
        seekBar.setEnabled(flag);
    }
}
