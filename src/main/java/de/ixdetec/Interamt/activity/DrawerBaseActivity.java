/*
 * Hosts a navigation drawer and toolbar shared by its subclasses, which must call super.onCreate
 * before inflating their own layout into drawerContainerLayout. onCreate sets the base layout,
 * gives the toolbar title the custom font and makes the navigation icon open and close the drawer.
 * The drawer list itself is bound on every onResume. A tap on a drawer row closes the drawer, and
 * a short delayed post then starts the activity for that row.
 */
package de.ixdetec.Interamt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.ixdetec.Interamt.R;
import de.ixdetec.Interamt.adapter.NavigationDrawerAdapter;

/**
 * Base class for all activities that will integrate the drawer menu.
 */
public abstract class DrawerBaseActivity extends BaseActivity {
    /**
     * Stays null until initializeDrawer runs in onResume, which is why toggleMenu and the item
     * click handler check it first.
     */
    protected DrawerLayout drawerLayout;
    /**
     * Subclasses inflate their screen content into this container, so it must be assigned before
     * their onCreate code runs.
     */
    protected FrameLayout drawerContainerLayout;
    protected LayoutInflater layoutInflater;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer_base);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Comes before the font loop so that the title view exists among the toolbar's children
        // when the loop looks for TextViews.
        setTitle("INTERAMT");
        // Applies the custom font to every TextView child of the toolbar, which includes the title
        // set just above.
        for(int i=0; i<toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(ResourcesCompat.getFont(this, R.font.gravurconreg));
            }
        }

        toolbar.setNavigationIcon(R.drawable.drawer_icon);
        // The navigation icon does not go back. It toggles the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(v);
            }
        });

        drawerContainerLayout = findViewById(R.id.drawer_container_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the adapter and click listener are rebuilt each time the
        // activity returns to the foreground.
        initializeDrawer();
    }

    @Override
    public void onShowAlert(String message) {
        super.onShowAlert(message);

        showAlert(this, message);
    }

    /**
     * Binds the drawer list to a NavigationDrawerAdapter and maps row taps to activities.
     */
    private void initializeDrawer() {
        drawerLayout = findViewById(R.id.navigation_drawer_layout);

        ListView drawerList = findViewById(R.id.left_drawer);
        drawerList.setAdapter(new NavigationDrawerAdapter(this));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (drawerLayout != null) {
                    // Passing the list view closes the drawer that contains it.
                    drawerLayout.closeDrawer(drawerList);
                }

                // Posts the activity start to run 190 ms later on the current thread's handler,
                // after closeDrawer has been called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Positions 0 to 3 open search, memorized, quiz and about, in that order,
                        // so this order must match the adapter's rows. Any other position is only
                        // logged.
                        switch (position) {
                            // start the activity belonging to the clicked drawer item
                            case 0:
                                Intent searchIntent = new Intent(DrawerBaseActivity.this, SearchActivity.class);
                                // Each target is started without a transition animation.
                                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                DrawerBaseActivity.this.startActivity(searchIntent);
                                break;
                            case 1:
                                Intent memorizedIntent = new Intent(DrawerBaseActivity.this, MemorizedActivity.class);
                                memorizedIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                DrawerBaseActivity.this.startActivity(memorizedIntent);
                                break;
                            case 2:
                                Intent quizIntent = new Intent(DrawerBaseActivity.this, QuizActivity.class);
                                quizIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                DrawerBaseActivity.this.startActivity(quizIntent);
                                break;
                            case 3:
                                Intent aboutIntent = new Intent(DrawerBaseActivity.this, AboutActivity.class);
                                aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                DrawerBaseActivity.this.startActivity(aboutIntent);
                                break;
                            default:
                                Log.e("DrawerBaseActivity", "Selected unkown position " + position);
                                break;
                        }
                    }
                }, 190);
            }
        });
    }

    /**
     * Toggles the drawer menu
     */
    public void toggleMenu(View view) {
        // The drawer may not be bound yet if this runs before the first onResume.
        if(drawerLayout == null)
            return;

        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up action behaves like the back button.
        onBackPressed();
        return true;
    }
}
