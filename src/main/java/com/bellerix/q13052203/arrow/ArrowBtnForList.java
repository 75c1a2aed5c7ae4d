/*
 * Compound view for one list row's download control: the constructor inflates a layout looked up
 * by name, keeps its button and two image views, and adds the inflated tree as its only child.
 * Callers take the button to attach click handling, and push a state number and a 0–100 progress
 * value; each is mapped to a drawable that is also looked up by name.
 */
package com.bellerix.q13052203.arrow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellerix.q13052203.utils.MyApplication;

public class ArrowBtnForList extends LinearLayout {
    private Context context;
    private Button downloadButton;
    private ImageView stateImage;
    private ImageView progressImage;

    public ArrowBtnForList(final Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

        // Inflated with a null parent, so the layout's root params are ignored until addView below
        // attaches it with default LinearLayout params.
        View dview = View.inflate(this.context, MyApplication.getResourceId("layout", "easygame_downloadbtn"), null);
        downloadButton = (Button)dview.findViewById(MyApplication.getResourceId("id", "easygame_downloadbtn"));
        stateImage = (ImageView)dview.findViewById(MyApplication.getResourceId("id", "easygame_downloadstate"));
        progressImage = (ImageView)dview.findViewById(MyApplication.getResourceId("id", "easygame_downloadpro"));

        addView(dview);
    }

    /**
     * Returned so the owner can set its click handling; this view sets none itself.
     */
    public Button getDownloadButton() {
        return this.downloadButton;
    }

    // Shows the icon for the given download task state.
    public void updateState(int state) {
        // State 0 has its own icon and 1 and 2 share one, while 3 and 5 show the drawables
        // numbered 5 and 3. Any value outside 0–6 leaves the current icon unchanged.
        if (state==0) {
            stateImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_download_state1"));
        } else if ((state==1)||(state==2)) {
            stateImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_download_state2"));
        } else if (state==3){
            stateImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_download_state5"));
        } else if (state==4){
            stateImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_download_state4"));
        } else if (state==5){
            stateImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_download_state3"));
        } else if (state==6){
            stateImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_download_state6"));
        }
    }

    /**
     * Picks one of ten drawables by tens: 37 falls in 30–39 and shows the fourth, 100 shows the
     * tenth, and 0, negatives or values above 100 clear the image.
     */
    public void updateProgress(int progress){
        if ((progress>0)&&(progress<10)) {
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro1"));
        } else if ((progress>=10)&&(progress<20)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro2"));
        } else if ((progress>=20)&&(progress<30)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro3"));
        } else if ((progress>=30)&&(progress<40)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro4"));
        } else if ((progress>=40)&&(progress<50)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro5"));
        } else if ((progress>=50)&&(progress<60)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro6"));
        } else if ((progress>=60)&&(progress<70)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro7"));
        } else if ((progress>=70)&&(progress<80)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro8"));
        } else if ((progress>=80)&&(progress<90)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro9"));
        } else if ((progress>=90)&&(progress<=100)){
            progressImage.setImageResource(MyApplication.getResourceId("drawable", "easygame_downloadingpro10"));
        } else {
            // Resource id 0 sets no drawable, leaving the progress image empty.
            progressImage.setImageResource(0);
        }
    }
}
