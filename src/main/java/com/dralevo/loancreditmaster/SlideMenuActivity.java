/*
 * Hosts the main screen: a four-tab bottom bar that swaps a fragment into content_frame and sets a
 * shared title. Tabs 0 to 3 map to Home, Today's Task, Notification and Menu. Each selection
 * builds a new fragment and replaces the current one with a slide animation. The title text also
 * records which tab is shown, and onBackPressed reads it to choose between leaving the activity
 * and returning to Home.
 */
package com.dralevo.loancreditmaster;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView1;
import com.dralevo.loancreditmaster.fragment.HomeFragment;
import com.dralevo.loancreditmaster.fragment.MenuFragment;
import com.dralevo.loancreditmaster.fragment.NotificationFragment;
import com.dralevo.loancreditmaster.fragment.TodayTaskFragment;

import android.support.v4.app.FragmentTransaction;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

public class SlideMenuActivity extends AppCompatActivity {
    AHBottomNavigation bottomNavigation;
    /**
     * Static and assigned in onCreate. onBackPressed compares its text with "Home" to tell which
     * tab is showing.
     */
    public static HomeCustomTextView1 titleView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_menu);
        titleView=(HomeCustomTextView1) findViewById(R.id.txt_title);
        // The initial title must be exactly "Home" so that the first back press exits.
        titleView.setText("Home");
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
// Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem("Home", R.drawable.home);
        AHBottomNavigationItem item2= new AHBottomNavigationItem("Task",R.drawable.task);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem("Notification",R.drawable.notification);
        AHBottomNavigationItem item4= new AHBottomNavigationItem("Menu",R.drawable.icon_menu);
// Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setBehaviorTranslationEnabled(true);
        bottomNavigation.setAccentColor(Color.parseColor("#255385"));
        bottomNavigation.setInactiveColor(Color.parseColor("#939AA4"));

// Change titles' visibility
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

// Set current item programmatically
        bottomNavigation.setCurrentItem(0);
        // setCurrentItem(0) runs before this listener is attached, so it triggers no fragment
        // swap; the Home fragment is added explicitly at the end of onCreate.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if(position==0) {
                    titleView.setText("Home");
                    HomeFragment homeFragment=new HomeFragment();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragmentTransaction.replace(R.id.content_frame, homeFragment, "Home");
                    fragmentTransaction.commit();
                }else if(position==1) {
                    titleView.setText("Today's Task");
                    TodayTaskFragment todayTaskFragment=new TodayTaskFragment();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragmentTransaction.replace(R.id.content_frame, todayTaskFragment, "Today Task");
                    fragmentTransaction.commit();
                }else if(position==2) {
                    titleView.setText("Notification");
                    NotificationFragment notificationFragment=new NotificationFragment();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragmentTransaction.replace(R.id.content_frame, notificationFragment, "Notification");
                    fragmentTransaction.commit();
                }   else if(position==3) {
                    titleView.setText("Menu");
                    MenuFragment menuFragment=new MenuFragment();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    fragmentTransaction.replace(R.id.content_frame, menuFragment, "menu");
                    fragmentTransaction.commit();
                }


                // Returning true marks the tapped tab as selected.
                return true;
            }
        });


        // Adds the first Home fragment, because no listener existed when item 0 was selected. When
        // the activity is recreated, this runs again and replaces any restored fragment with a new
        // Home.
        HomeFragment homeFragment=new HomeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        fragmentTransaction.replace(R.id.content_frame, homeFragment, "Home");
        fragmentTransaction.commit();
    }


    @Override
    public void onBackPressed(){
        // Back from Home leaves the activity; from any other tab it returns to Home instead.
        if(titleView.getText().toString().equals("Home")){
           super.onBackPressed();

        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            titleView.setText("Home");
            // The false argument skips the tab listener, so Home is swapped in only once, by the
            // lines below.
            bottomNavigation.setCurrentItem(0, false);
            HomeFragment homeFragment=new HomeFragment();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            fragmentTransaction.replace(R.id.content_frame, homeFragment, "Home");
            fragmentTransaction.commit();
        }
    }
}
