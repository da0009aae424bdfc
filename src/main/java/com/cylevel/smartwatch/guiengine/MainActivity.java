package com.cylevel.smartwatch.guiengine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cylevel.R;
import com.cylevel.smartwatch.Main;
import com.cylevel.smartwatch.guiengine.contact.ContacEditFragment;
import com.cylevel.smartwatch.guiengine.contact.ContactFragment;
import com.cylevel.smartwatch.guiengine.events.EventsFragment;
import com.cylevel.smartwatch.guiengine.firsttimelaunch.WellcomeDialog;
import com.cylevel.smartwatch.guiengine.help.HelpFragment;
import com.cylevel.smartwatch.guiengine.home.HomeFragment;
import com.cylevel.smartwatch.guiengine.mymeds.MyMedsEditFragment;
import com.cylevel.smartwatch.guiengine.mymeds.MyMedsFragment;
import com.cylevel.smartwatch.guiengine.settings.PasswordRequiredDialog;
import com.cylevel.smartwatch.guiengine.settings.SettingsFragment;

/**
 * The app's only activity: hosts every screen in fragmentContainer, switched by the bottom tabs
 * and the options menu.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    private Screens currentScreen = Screens.HOME;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Main.setCurrentFragmentManager(getSupportFragmentManager());
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        for (Screens s : Screens.values()) {
            if (s.isInBottomTabs()) {
                findViewById(s.getId()).setOnClickListener(this);
            }
        }
        changeScreen(Screens.HOME, null);
        if (Main.m_b_checkFirstLaunch
                && !getSharedPreferences("first_launch", MODE_PRIVATE).getBoolean("first_launch_pass", false)) {
            WellcomeDialog dialog = new WellcomeDialog();
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Main.setCurrentFragmentManager(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        for (Screens s : Screens.values()) {
            if (s.getId() == v.getId()) {
                changeScreen(s, null);
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        markScreen();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onBackPressed();
            } else {
                changeScreen(Screens.HOME, null);
            }
            return true;
        case R.id.menu_help:
            changeScreen(Screens.HELP, null);
            return true;
        case R.id.menu_settings:
            if (Main.m_b_enablePasswordProtection) {
                new PasswordRequiredDialog().show(getSupportFragmentManager(), null);
            } else {
                changeScreen(Screens.SETTINGS, null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the screen's fragment into fragmentContainer, committed before it returns.
     * MEDICATION and NEW_CONTACT go on the back stack, as they close with onBackPressed.
     */
    public void changeScreen(Screens screen, Bundle args) {
        Fragment fragment;
        switch (screen) {
        case MEDS:
            fragment = new MyMedsFragment();
            break;
        case CONTACTS:
            fragment = new ContactFragment();
            break;
        case EVENTS:
            fragment = new EventsFragment();
            break;
        case HELP:
            fragment = new HelpFragment();
            break;
        case SETTINGS:
            fragment = new SettingsFragment();
            break;
        case MEDICATION:
            fragment = new MyMedsEditFragment();
            break;
        case NEW_CONTACT:
            fragment = new ContacEditFragment();
            break;
        default:
            fragment = new HomeFragment();
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        if (screen != Screens.MEDICATION && screen != Screens.NEW_CONTACT) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment);
        if (screen == Screens.MEDICATION || screen == Screens.NEW_CONTACT) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
        currentScreen = screen;
        markScreen();
    }

    private void markScreen() {
        for (Screens s : Screens.values()) {
            // MEDICATION and NEW_CONTACT mark the tabs of MEDS and CONTACTS, whose ids they share.
            int background = s.getId() == currentScreen.getId() ? s.getBackgroundSelected() : s.getBackground();
            if (s.isInBottomTabs()) {
                findViewById(s.getId()).setBackgroundResource(background);
            } else if (menu != null) {
                menu.findItem(s.getId()).setIcon(background);
            }
        }
    }
}
