/*
 * Scrolling list of lyric rows that highlights one line and scrolls it towards the middle.
 * setLyrics rebuilds the rows from LyricLine data, updateProgress maps a progress value onto a
 * line by its time, and selectLine highlights that row and scrolls to it. lines and lineViews are
 * kept in the same order, and selectLine indexes both.
 */
package com.lorvavia.musickaraoke.widget.lyric;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lorvavia.musickaraoke.widget.lyric.model.LyricLine;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends ScrollView {
    private LinearLayout container;
    private List<LyricLine> lines;
    private Context context;
    /**
     * Read when the posted scroll runs, not when it is posted.
     */
    int scrollOffset;
    private final String tag = "LyricView";
    private List<LyricLineView> lineViews;
    private int currentIndex = -1;

    public LyricView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    public void setLyrics(List<LyricLine> list){
        lines.clear();
        lineViews.clear();
        currentIndex = -1;
        container.removeAllViews();
        // An empty or null list leaves lines empty but still shows a single Empty row. Until real
        // lyrics arrive, selectLine and updateProgress do nothing.
        if(list!=null && list.size()>0){
            lines.addAll(list);
        }else {
            if(list == null){
                list = new ArrayList<>();
            }
            LyricLine line = new LyricLine();
            line.setText("Empty");
            list.add(line);
        }

        if(list!=null && list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                LyricLineView lineView = new LyricLineView(context, list.get(i).getText());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                container.addView(lineView, layoutParams);
                lineViews.add(lineView);
            }
        }

    }

    private void initViews(){
        lines = new ArrayList<>();
        container = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.setOrientation(LinearLayout.VERTICAL);
        this.addView(container);
        lineViews = new ArrayList<>();
    }

    public void selectLine(int index){
        if(index< lines.size() && currentIndex!=index){
            currentIndex = index;
            scrollOffset=0;
            // scrollOffset becomes the top of the chosen row, which is the sum of the measured
            // heights of the rows above it.
            for (int i = 0; i < index; i++) {
                scrollOffset+= lineViews.get(i).getMeasuredHeight();
            }

            // Subtracting viewCenter from the row's top centres the row. With rows 40 high, index
            // 5 and a view 300 high, the offset is 200 and viewCenter is 130, so the scroll goes
            // to 70 and the row's middle lands at 150.
            int viewCenter = getMeasuredHeight()/2 - lineViews.get(index).getMeasuredHeight()/2;
            if(scrollOffset>viewCenter){
                scrollOffset = scrollOffset-viewCenter;
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(0, scrollOffset);
                    }
                });
            }else {
                // Rows near the top cannot be centred, so the view scrolls back to the start
                // instead.
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(0,0);
                    }
                });
            }

            for (int i = 0; i < lineViews.size(); i++) {
                if(i == index){
                    lineViews.get(i).setSelection(true);
                }else {
                    lineViews.get(i).setSelection(false);
                }
            }
        }
    }

    public void updateProgress(int progress){
        if(lines!=null && lines.size()>1){
            if(progress>=lines.get(1).getTime()/5){
                for (int i = 0; i < lines.size(); i++) {
                    // Only an exact match selects a line, and the first match wins. A line with
                    // time 47 is chosen at progress 9, and a progress with no match keeps the
                    // current line.
                    if(lines.get(i).getTime()>0 && progress == lines.get(i).getTime()/5){
                        selectLine(i);
                        return;
                    }
                }
            }else {
                selectLine(0);
            }
        }
    }
}
