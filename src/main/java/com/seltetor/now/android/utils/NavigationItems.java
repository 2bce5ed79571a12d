/*
 * Turns server navigation entries into the list the menu shows. filterAndSort writes a localised
 * label and an icon drawable id into each entry with a matched id, keeps the ones its switch adds
 * to the display list, and sorts those by rank. The static LABELS map separately gives fixed
 * uppercase labels by id through getLabel.
 */
package com.seltetor.now.android.utils;

import android.content.res.Resources;

import app.channel.model.ChannelMetadata;

import modules.common.ui.resources.AppDrawables;
import modules.common.ui.resources.AppStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationItems {

    /**
     * Filled once by the static initializer below, before any static method can read it.
     */
    private static Map<String, String> LABELS = new HashMap<>();

    static {
        populateLabels();
    }

    /**
     * Lookup is exact and case-sensitive: "myDStv" matches, but "mydstv" returns null, as does any
     * unknown id.
     */
    public static String getLabel(String id) {
        return LABELS.get(id);
    }

    /**
     * Package-private; calling it again only overwrites the same twelve entries with the same
     * values.
     */
    static void populateLabels() {
        LABELS.put("home", "HOME");
        LABELS.put("livetv", "LIVE TV");
        LABELS.put("tvguide", "TVGUIDE");
        LABELS.put("catchup", "CATCHUP");
        LABELS.put("showmax", "SHOWMAX");
        LABELS.put("kids", "KIDS");
        LABELS.put("downloads", "DOWNLOADS");
        LABELS.put("myDStv", "MYDSTV");
        LABELS.put("settings", "SETTINGS");
        LABELS.put("supersport", "SUPERSPORT");
        LABELS.put("mylist", "MYLIST");
        LABELS.put("notifications", "NOTIFICATIONS");
    }

    /**
     * Mutates the ChannelMetadata objects it handles but leaves the input list itself unchanged. A
     * null id makes the string switch throw NullPointerException.
     */
    public static List<ChannelMetadata> filterAndSort(List<ChannelMetadata> channelMetadatas, Resources resources) {
        List<ChannelMetadata> display = new ArrayList<>();

        for (int index = 0; index < channelMetadatas.size(); index++) {
            ChannelMetadata metadata = channelMetadatas.get(index);
            String id = metadata.getId();

            // Ids not listed here, such as "showmax", which LABELS does know, are skipped and left
            // untouched.
            switch (id) {
                case "home":
                    metadata.setLabel(resources.getString(AppStrings.nav_home));
                    // The icon's drawable resource id is what gets stored through setPosition.
                    metadata.setPosition(AppDrawables.nav_home);
                    display.add(metadata);
                    break;

                case "livetv":
                    metadata.setLabel(resources.getString(AppStrings.nav_livetv));
                    metadata.setPosition(AppDrawables.nav_ic_livetv);
                    display.add(metadata);
                    break;

                case "catchup":
                    metadata.setLabel(resources.getString(AppStrings.nav_catchup));
                    metadata.setPosition(AppDrawables.nav_catchup);
                    display.add(metadata);
                    break;

                case "downloads": {
                    metadata.setLabel(resources.getString(AppStrings.nav_downloads));
                    metadata.setPosition(AppDrawables.nav_downloads);
                    display.add(metadata);
                    break;
                }

                case "kids": {
                    metadata.setLabel(resources.getString(AppStrings.nav_kids));
                    metadata.setPosition(AppDrawables.nav_kids);
                    display.add(metadata);
                    break;
                }

                case "tvguide": {
                    metadata.setLabel(resources.getString(AppStrings.nav_tvguide));
                    metadata.setPosition(AppDrawables.nav_ic_tvguide);
                    display.add(metadata);
                    break;
                }

                case "settings": {
                    metadata.setLabel(resources.getString(AppStrings.nav_settings));
                    metadata.setPosition(AppDrawables.nav_settings);
                    display.add(metadata);
                    break;
                }

                case "supersport": {
                    metadata.setLabel(resources.getString(AppStrings.nav_supersport));
                    metadata.setPosition(AppDrawables.nav_supersport);
                    display.add(metadata);
                    break;
                }

                case "myDStv": {
                    metadata.setLabel(resources.getString(AppStrings.nav_self_service));
                    metadata.setPosition(AppDrawables.nav_mydstv);
                    display.add(metadata);
                    break;
                }

                case "mylist": {
                    metadata.setLabel(resources.getString(AppStrings.nav_my_list));
                    metadata.setPosition(AppDrawables.nav_mylist);
                    display.add(metadata);
                    break;
                }

                case "notifications": {
                    metadata.setLabel(resources.getString(AppStrings.nav_notifications));
                    metadata.setPosition(AppDrawables.ic_icon_notifications);
                    break;
                }
            }
        }

        //sort items by rank
        Collections.sort(display, (channelMeta1, channelMeta2) -> Integer.compare(channelMeta1.getRank(), channelMeta2.getRank()));
        // Collections.sort is stable, so equal ranks keep input order: ranks 2 (home), 1 (kids), 2
        // (settings) come out as kids, home, settings.
        return display;
    }
}
