/*
 * Supplies three onboarding pages to a ViewPager. Each page is inflated from the same slider
 * layout, with only one of three screen containers visible, chosen by position. The page count
 * comes from heading, so it stays at three. Every page's start button records in the "prefs"
 * shared preferences that the first launch is done, opens MainActivity and finishes the hosting
 * activity, so the context passed in must be an Activity.
 */
package com.norrefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;

import pl.droidsonroids.gif.GifImageView;

public class ViewPagerAdapter extends PagerAdapter {
    // Context object
    private Context context;

    // Array of all the images
    int[] images = {R.drawable.cake, R.drawable.coffee, R.drawable.cake};

    // Array of the Heading of each image
    int[] heading = {
            R.string.translate_and_fun_o,
            R.string.personalization_o,
            R.string.about_ads_o};


    private SharedPreferences prefs;
    private static final String FIRST_ENTER_APP = "FIRST_ENTER_APP";
    private static final String YES = "YES";
    private static final String NO = "NO";
    private static final String[] SOBAKI = {"Labrador", "Mixed"};

    // ViewPagerAdapter constructor
    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Tied to heading's length of 3. The switch in instantiateItem handles only positions 0..2, so
     * a longer array would leave extra pages with the layout's default visibilities.
     */
    @Override
    public int getCount() {
        return heading.length;
    }

    /**
     * Identity check against the object instantiateItem returned. The cast assumes the slider
     * layout's root is a RelativeLayout; otherwise it throws ClassCastException.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // on below line we are initializing
        // our layout inflater.
        LayoutInflater mLayoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // on below line we are inflating our custom
        // layout file which we have created.
        View itemView = mLayoutInflater.inflate(R.layout.slider_layout, container, false);

        RelativeLayout firstScreen =
                (RelativeLayout)
                        itemView.findViewById(R.id.firstScreen); // Getting the first screen of view pager
        RelativeLayout secondScreen =
                (RelativeLayout)
                        itemView.findViewById(R.id.secondScreen); // Getting the second screen of view pager.
        RelativeLayout thirdScreen =
                (RelativeLayout)
                        itemView.findViewById(R.id.thirdScreen); // Getting the third screen of view pager.
        GifImageView dogFace = (GifImageView) itemView.findViewById(R.id.dog_face);
        TextView nameLabel = (TextView) itemView.findViewById(R.id.nameLabel);
        EditText nameText = (EditText) itemView.findViewById(R.id.name_text);
        TextView porodaLabel = (TextView) itemView.findViewById(R.id.porodaLabel);
        TextView porodaValue = (TextView) itemView.findViewById(R.id.poroda_value);
        AppCompatButton startButton = (AppCompatButton) itemView.findViewById(R.id.start);

        switch (position) {
            case 0:
                firstScreen.setVisibility(View.VISIBLE);
                secondScreen.setVisibility(View.INVISIBLE);
                thirdScreen.setVisibility(View.INVISIBLE);
                break;
            case 1:
                firstScreen.setVisibility(View.INVISIBLE);
                secondScreen.setVisibility(View.VISIBLE);
                thirdScreen.setVisibility(View.INVISIBLE);
                break;
            case 2:
                firstScreen.setVisibility(View.INVISIBLE);
                secondScreen.setVisibility(View.INVISIBLE);
                thirdScreen.setVisibility(View.VISIBLE);
                break;
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores NO under FIRST_ENTER_APP with apply(), which updates the in-memory
                // preferences at once and writes to disk in the background.
                prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(FIRST_ENTER_APP, NO);
                editor.apply();
                // The context is later cast to Activity to finish it, so this adapter must be
                // built with an Activity context. Finishing takes the onboarding screen off the
                // back stack.
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
        // Each instantiated page starts its own pulse on its own start button.
        startButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pulse));
        // at last we are adding that view in container.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added. The ViewPager decides when pages
        // are destroyed.
        container.removeView((RelativeLayout) object);
    }
}
