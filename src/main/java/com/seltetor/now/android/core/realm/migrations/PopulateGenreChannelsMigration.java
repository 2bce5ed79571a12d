package com.seltetor.now.android.core.realm.migrations;

import com.seltetor.now.android.core.realm.Migration;

import io.realm.b1;
import io.realm.d1;
import io.realm.n;
import io.realm.p;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PopulateGenreChannelsMigration extends Migration {
    PopulateGenreChannelsMigration() {
        super(7L);
    }

    @Override
    protected void migrate(n realm) {
        final d1 schema = realm.F();
        final b1 genreSchema = schema.f("Genre");

        // Inverts Channel.genres. Channel A with genres g1 and g2, plus channel B with g1, gives
        // g1 -> [A, B] and g2 -> [A].
        final Map<String, List<p>> channelsByGenre = new HashMap<>();
        for (p channel : realm.R("Channel").j()) {
            for (p genre : channel.M1("genres")) {
                final String genreId = genre.P1("id");
                List<p> channelsByGenreId = channelsByGenre.get(genreId);
                if (channelsByGenreId == null) {
                    channelsByGenreId = new ArrayList<>();
                    channelsByGenre.put(genreId, channelsByGenreId);
                }
                channelsByGenreId.add(channel);
            }
        }

        // Each Genre gets its channels appended to the list.
        genreSchema.m(new b1.c_2() {
            @Override
            public void a(p genreObject) {
                String genreObjectId = genreObject.P1("id");
                List<p> channelsByGenreId = channelsByGenre.get(genreObjectId);
                // A genre that no channel names is left unchanged.
                if (channelsByGenreId == null) {
                    return;
                }

                for (p channel : channelsByGenreId) {
                    genreObject.M1("channels").add(channel);
                }
            }
        });
    }
}
