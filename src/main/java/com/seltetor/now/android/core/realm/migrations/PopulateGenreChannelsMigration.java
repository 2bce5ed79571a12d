/*
 * Step 7 to 8: fills the Genre.channels list added by the previous step by reversing each
 * Channel's genres links. It first builds a map from genre id to the channels naming that genre.
 * It then transforms every Genre object, appending its mapped channels in the order findAll
 * returned them.
 */
package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PopulateGenreChannelsMigration extends Migration {
    PopulateGenreChannelsMigration() {
        super(7L);
    }

    @Override
    protected void migrate(DynamicRealm realm) {
        final RealmSchema schema = realm.getSchema();
        final RealmObjectSchema genreSchema = schema.get("Genre");

        // Keyed by each linked genre's String id. A channel listed under two genres appears in
        // both lists, and a genre listed twice on one channel gets that channel twice.
        final Map<String, List<DynamicRealmObject>> channelsByGenre = new HashMap<>();
        for (DynamicRealmObject channel : realm.where("Channel").findAll()) {
            for (DynamicRealmObject genre : channel.getList("genres")) {
                final String genreId = genre.getString("id");
                List<DynamicRealmObject> channelsByGenreId = channelsByGenre.get(genreId);
                if (channelsByGenreId == null) {
                    channelsByGenreId = new ArrayList<>();
                    channelsByGenre.put(genreId, channelsByGenreId);
                }
                channelsByGenreId.add(channel);
            }
        }

        // transform visits every Genre row; genres that no channel references keep an empty list.
        genreSchema.transform(new RealmObjectSchema.Function() {
            @Override
            public void apply(DynamicRealmObject genreObject) {
                String genreObjectId = genreObject.getString("id");
                List<DynamicRealmObject> channelsByGenreId = channelsByGenre.get(genreObjectId);
                if (channelsByGenreId == null) {
                    return;
                }

                for (DynamicRealmObject channel : channelsByGenreId) {
                    genreObject.getList("channels").add(channel);
                }
            }
        });
    }
}
