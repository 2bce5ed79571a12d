/*
 * Fetches the signed-in user's bookmarks from the bookmark REST service and turns the HTTP
 * responses into BookMark objects, either one at a time or as a map keyed by genref. Each request
 * first reads the user id from the session manager. It then calls the service with the API version
 * segment and the profile value from the network module's settings repository, maps the response
 * through a nested mapper, and applies a retry function built on the session manager. Any error
 * still left after retrying is swallowed: a single fetch yields an empty bookmark for the video,
 * and a batch fetch yields an empty map.
 */
package com.seltetor.now.android.datasource;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.MetadataApi;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.repository.common.UnauthorizedRetryObservableFunction;
import com.seltetor.now.android.repository.realm.data.BookMark;
import com.seltetor.now.android.repository.remote.BookmarkRestService;
import com.seltetor.now.android.repository.remote.json.BookMarkErrorResponseDto;
import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto;
import com.seltetor.now.android.utils.DateFormatHelper;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;
import org.threeten.bp.ZonedDateTime;

import retrofit2.Response;

public class BookmarkRepository implements MetadataApi {

    private final SessionManager authProvider;
    private final BookmarkRestService bookmarkService;

    public BookmarkRepository(SessionManager authProvider, BookmarkRestService bookmarkService) {
        this.authProvider = authProvider;
        this.bookmarkService = bookmarkService;
        AppComponents.getAppManager();
    }

    /**
     * Reads the selected quality setting from the settings repository and passes it as the profile
     * argument of both REST calls.
     */
    private String getProfileId() {
        return app.network.di.NetworkModule.instance.provideSettingsRepository().getSelectedQuality();
    }

    /**
     * Observable.defer rebuilds the whole chain on each subscription, so when retryWhen
     * resubscribes, the user id and settings values are read again instead of being reused from
     * the failed attempt. The lookups run on the io scheduler and the mapping runs on the
     * computation scheduler.
     */
    private Observable<BookMark> fetchBookmark(final String genRef, final String contentId) {
        return Observable.defer(() -> authProvider.getUserIdObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .flatMap(userId -> bookmarkService.getBookmark(userId, app.network.di.NetworkModule.instance.provideSettingsRepository().getApiVersionSegment(), "S_ID", genRef, getProfileId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                )
                .map(new BookmarkResponseMapper(genRef, contentId))
                .toObservable())
                .retryWhen(new UnauthorizedRetryObservableFunction(authProvider))
                .onErrorReturn(e -> BookMark.forVideo(contentId, genRef));
    }

    @Override
    public Observable<HashMap<String, BookMark>> fetchMetadataMap(final String genRefIds, final HashMap<String, String> sourceMap) {
        // Same chain as fetchBookmark, except that genRefIds goes to the service as one string and
        // sourceMap supplies each result's video id. A final error yields a new, empty HashMap.
        return Observable.defer(() -> authProvider.getUserIdObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .flatMap(userId -> bookmarkService.fetchBookmarks(userId, app.network.di.NetworkModule.instance.provideSettingsRepository().getApiVersionSegment(), "S_ID", genRefIds, getProfileId())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                )
                .map(new BookmarkListMapper(sourceMap))
                .toObservable())
                .retryWhen(new UnauthorizedRetryObservableFunction(authProvider))
                .onErrorReturn(e -> new HashMap<>());
    }

    @Override
    public Observable<BookMark> fetchMetadata(final String contentId, final String genRef) {
        // The argument order flips here: this method takes contentId first, while fetchBookmark
        // takes genRef first.
        return fetchBookmark(genRef, contentId);
    }

    /**
     * Turns one bookmark response into a BookMark. Each failure goes through Exceptions.propagate,
     * which throws (wrapping checked exceptions in a RuntimeException), so the stream errors
     * instead of emitting a value.
     */
    private static class BookmarkResponseMapper implements Function<Response<BookMarkResponseDto>, BookMark> {

        private final String genRef;
        private final String contentId;

        BookmarkResponseMapper(String genRef, String contentId) {
            this.genRef = genRef;
            this.contentId = contentId;
        }

        @Override
        public BookMark apply(Response<BookMarkResponseDto> response) {
            if (response.isSuccessful() && response.body() != null) {
                BookMark bookMark = BookMark.fromBookMarkResponse(response.body());
                // The video id is always set from the caller's contentId, whatever the response
                // body holds.
                bookMark.setVideoId(contentId);
                return bookMark;
            } else if (response.code() == 404) {
                // A 404 with a parsable error body means there is no bookmark yet
                try {
                    final BookMarkErrorResponseDto bookMarkErrorResponseDto = BookMarkErrorResponseDto.parseError(response);
                    // A 404 whose error body parses to null does not count as "no bookmark"; it
                    // falls through to the generic failure below.
                    if (bookMarkErrorResponseDto != null) {
                        Timber.d("BOOKMARK  [genRef: %s ] NOT FOUND IN REMOTE", genRef);
                        return BookMark.forVideo(contentId, genRef);
                    }
                } catch (IOException e) {
                    Timber.e(e, "BOOKMARK [genRef: %s ] FAILED IN REMOTE", genRef);
                    // propagate throws, so the return after it only satisfies the compiler.
                    io.reactivex.exceptions.Exceptions.propagate(e);
                    return null;
                }
            }
            Timber.d("BOOKMARK [genRef: %s] FAILED IN REMOTE %s", genRef, response.errorBody());
            // Any other status, and a 404 without a parsable error body, errors the stream with
            // the error body's text. For example, a 500 ends in the empty fallback bookmark once
            // the retry function gives up.
            io.reactivex.exceptions.Exceptions.propagate(new Exception("" + response.errorBody()));
            return null;
        }
    }

    /**
     * Turns a batch response into a map from genref to BookMark. A 404 with a parsable error body
     * gives an empty map; any other unsuccessful response errors the stream.
     */
    private static class BookmarkListMapper implements Function<Response<List<BookMarkResponseDto>>, HashMap<String, BookMark>> {

        private final HashMap<String, String> sourceMap;

        BookmarkListMapper(HashMap<String, String> sourceMap) {
            this.sourceMap = sourceMap;
        }

        /**
         * A null or empty list gives an empty map. Entries that share a genref overwrite each
         * other, so the last one in the list wins.
         */
        private HashMap<String, BookMark> toBookmarkMap(List<BookMarkResponseDto> bookMarkResponses, HashMap<String, String> sourceMap) {
            HashMap<String, BookMark> bookmarks = new HashMap<>();
            if (bookMarkResponses != null && !bookMarkResponses.isEmpty()) {
                for (BookMarkResponseDto bookMarkResponse : bookMarkResponses) {
                    BookMark bookMark = this.toBookmark(bookMarkResponse, sourceMap);
                    bookmarks.put(bookMarkResponse.getGenref(), bookMark);
                }
            }
            return bookmarks;
        }

        // Falls back to the current time when the date can't be parsed
        private ZonedDateTime parseDateTime(String dateTime) {
            ZonedDateTime date = DateFormatHelper.parseDate(dateTime);
            return date == null ? ZonedDateTime.now() : date;
        }

        private BookMark toBookmark(BookMarkResponseDto bookMarkResponse, HashMap<String, String> sourceMap) {
            BookMark bookMark = new BookMark();
            bookMark.setGenref(bookMarkResponse.getGenref());
            // The video id is looked up in sourceMap by genref; a genref missing from sourceMap
            // leaves it null.
            bookMark.setVideoId(sourceMap.get(bookMarkResponse.getGenref()));
            bookMark.setTimeInSeconds(bookMarkResponse.getTimeInSeconds(), TimeUnit.SECONDS);
            // The timestamp is the epoch milliseconds of the last-modified date, or of the moment
            // of parsing when the date cannot be parsed.
            bookMark.setTimestamp(this.parseDateTime(bookMarkResponse.getLastModifiedDate()).toInstant().toEpochMilli());
            return bookMark;
        }


        @Override
        public HashMap<String, BookMark> apply(Response<List<BookMarkResponseDto>> response) throws Exception {
            if (response.isSuccessful() && response.body() != null) {
                return toBookmarkMap(response.body(), sourceMap);
            } else if (response.code() == 404) {
                try {
                    final BookMarkErrorResponseDto bookMarkErrorResponseDto = BookMarkErrorResponseDto.parseError(response);
                    // Unlike the single mapper, a 404 here errors only when the error body parses
                    // to null; a parsable body means no bookmarks.
                    if (bookMarkErrorResponseDto == null) {
                        io.reactivex.exceptions.Exceptions.propagate(new Exception("" + response.errorBody()));
                    }
                    return new HashMap<>();
                } catch (IOException e) {
                    io.reactivex.exceptions.Exceptions.propagate(e);
                }
            } else {
                io.reactivex.exceptions.Exceptions.propagate(new Exception("" + response.errorBody()));
            }
            return null;
        }
    }

}
