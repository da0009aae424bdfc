/*
 * Enumerates the app's screens as constants carrying fixed resource ids, so navigation code can
 * ask where a screen is opened from and which backgrounds to show in its normal and selected
 * states. Values are set once in the constructor and only read through the getters.
 */
package com.cylevel.smartwatch.guiengine;

import com.cylevel.R;

/**
 * Application "pages", each with the id of the view that opens it
 * and its normal and selected backgrounds.
 */
public enum Screens {

    HOME(true, R.id.homeTab, R.color.home_tab, R.drawable.home_tab_selected), 
    MEDS(true, R.id.medsTab, 
            R.color.meds_tab, 
            R.drawable.meds_tab_selected), 
            CONTACTS(true, R.id.contactTab, 
                    R.color.contacts_tab, R.drawable.contacts_tab_selected), 
                    EVENTS(true, R.id.eventTab, 
                            R.color.events_tab, R.drawable.events_tab_selected), 
                            /**
                             * HELP and SETTINGS are menu items rather than bottom tabs, and their
                             * normal background is a drawable instead of a color.
                             */
                            HELP(false, R.id.menu_help, 
                                    R.drawable.question, R.drawable.help_selected_icon), 
                                    SETTINGS(false, R.id.menu_settings, 
                                            R.drawable.settings, R.drawable.settings_selected_icon), 
                                            /**
                                             * MEDICATION reuses every id of MEDS, and NEW_CONTACT
                                             * below reuses those of CONTACTS, so a lookup by
                                             * opener id alone cannot tell them apart.
                                             */
                                            MEDICATION(true, R.id.medsTab, 
                                                    R.color.meds_tab, R.drawable.meds_tab_selected),
                                                    NEW_CONTACT(true, R.id.contactTab, 
                                                            R.color.contacts_tab, R.drawable.contacts_tab_selected),;

    /**
     * True for screens reached from the bottom tab bar and false for menu entries.
     */
    private boolean inBottomTabs;
    private int openerId;
    private int background;
    private int backgroundSelected;

    Screens(boolean inBottomTabs, int id, int background, int backgroundSelected) {
        this.inBottomTabs = inBottomTabs;
        this.openerId = id;
        this.background = background;
        this.backgroundSelected = backgroundSelected;
    }

    public boolean isInBottomTabs() {
        return this.inBottomTabs;
    }

    /**
     * Returns the opener view id, not an identifier unique to this screen.
     */
    public int getId() {
        return openerId;
    }

    public int getBackground() {
        return background;
    }

    public int getBackgroundSelected() {
        return backgroundSelected;
    }

}
