/*
 * Converts REST response DTOs and stored download records into the app's view models and Realm
 * entities. Section mapping is static, and every other converter lives on one shared instance
 * reached through getInstance. Each list converter walks its source list in order and delegates to
 * the matching single-item converter. Nested converters chain downward, for example program to
 * seasons to videos, and each video on to participants, categorisations, images, channel metadata
 * and assets. Most single-item converters return null for a null source and most list converters
 * return an empty list for a null list, so callers usually get a list even when the payload omits
 * one.
 */
package com.seltetor.now.android.utils;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.continuewatching.ContinueWatchingItem;
import com.seltetor.now.android.pojos.AppImagesItem;
import com.seltetor.now.android.pojos.BouquetItem;
import com.seltetor.now.android.pojos.ChannelGenreItem;
import com.seltetor.now.android.pojos.ChannelItem;
import com.seltetor.now.android.pojos.ChannelMetaItem;
import com.seltetor.now.android.pojos.EpgSection;
import com.seltetor.now.android.pojos.ImageListItem;
import com.seltetor.now.android.pojos.ImageTypesItem;
import com.seltetor.now.android.pojos.ParticipantItem;
import com.seltetor.now.android.pojos.PreferenceItem;
import com.seltetor.now.android.pojos.ProgramItem;
import com.seltetor.now.android.pojos.SeasonItem;
import com.seltetor.now.android.pojos.Section;
import com.seltetor.now.android.pojos.VideoAssetitem;
import com.seltetor.now.android.pojos.VideoCategorisationItem;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.pojos.rest.AppImagesDto;
import com.seltetor.now.android.pojos.rest.ChannelMetaDto;
import com.seltetor.now.android.pojos.rest.EditorialsListDto;
import com.seltetor.now.android.pojos.rest.EpgSectionsDto;
import com.seltetor.now.android.pojos.rest.ImageListDto;
import com.seltetor.now.android.pojos.rest.ImageTypes;
import com.seltetor.now.android.pojos.rest.PlayerUrl;
import com.seltetor.now.android.pojos.rest.SectionDto;
import com.seltetor.now.android.pojos.rest.VideoAssetDto;
import com.seltetor.now.android.pojos.rest.VideoCategorisationDto;
import com.seltetor.now.android.pojos.rest.catalog.ParticipantDto;
import com.seltetor.now.android.pojos.rest.catalog.ProgramDto;
import com.seltetor.now.android.pojos.rest.catalog.SeasonDto;
import com.seltetor.now.android.pojos.rest.catalog.VideoDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelDto;
import com.seltetor.now.android.pojos.rest.epg.ChannelGenreDto;
import com.seltetor.now.android.pojos.rest.epg.EventDto;
import com.seltetor.now.android.pojos.rest.epg.PackagesDto;
import com.seltetor.now.android.pojos.rest.watchlist.PreferenceDto;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.realm.data.EditorialImage;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.repository.realm.data.Channel;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.repository.realm.data.EpgEvent;

import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;
public class ItemMapper {

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
     * non-static converters and all callers share this one object.
     */
    private static final ItemMapper INSTANCE = new ItemMapper();

    private ItemMapper() {

    }

    /**
     * Copies the six section fields one to one; there is no null check, so the source must be
     * non-null.
     */
    public static Section toSection(SectionDto source) {
        Section target = new Section();
        target.setName(source.getName());
        target.setId(source.getId());
        target.setRank(source.getRank());
        target.setEndPoint(source.getEndPoint());
        target.setPermalink(source.getPermalink());
        target.setViewType(source.getViewType());
        return target;
    }

    /**
     * Unlike the instance list converters, this one iterates the argument directly, so a null list
     * throws NullPointerException, while an empty list gives an empty result.
     */
    public static List<Section> toSections(List<SectionDto> sources) {
        List<Section> targets = new ArrayList<>();
        for (SectionDto source : sources) {
            targets.add(toSection(source));
        }
        return targets;
    }

    /**
     * True only when the channel group image list exists, is non-empty and its first entry has a
     * non-null link; the checks short-circuit left to right, so get(0) runs only once the list is
     * known to be non-empty.
     */
    private boolean hasChannelGroupImageLink(EditorialsListDto.EditorialItemDto editorialItem) {
        return (editorialItem.getChannelGroupImages() != null && !editorialItem.getChannelGroupImages().isEmpty()
                && editorialItem.getChannelGroupImages().get(0).getHref() != null);
    }

    public static ItemMapper getInstance() {
        return INSTANCE;
    }

    /**
     * Builds an editorial entry for a continue-watching item and keeps a reference to the whole
     * item next to the copied id, title and type, so the entry can be traced back to its source.
     */
    private EditorialItem toEditorialItemFromWatching(ContinueWatchingItem watchingItem) {
        EditorialItem target = new EditorialItem();
        target.setTitle(watchingItem.getId());
        target.setContentId(watchingItem.getTitle());
        target.setType(watchingItem.getType());
        target.setContinueWatchingItem(watchingItem);
        return target;
    }

    private EditorialImage toEditorialImage(ImageTypes imageItem) {
        EditorialImage target = new EditorialImage();
        target.setLargeUrl(imageItem.getLarge());
        target.setDefaultUrl(imageItem.getMedium());
        target.setMediumUrl(imageItem.getSmall());
        target.setSmallUrl(imageItem.getThumb());
        target.setThumbnailUrl(imageItem.getXlarge());
        return target;
    }

    /**
     * Wraps a bare link in an editorial image by storing it only as the caption; none of the URL
     * slots is set.
     */
    private EditorialImage toEditorialImageFromUrl(String imageUrl) {
        EditorialImage target = new EditorialImage();
        target.setCaption(imageUrl);
        return target;
    }

    private EditorialItem toEditorialItem(EditorialsListDto.EditorialItemDto source) {
        EditorialItem target = new EditorialItem();

        target.setSubtitle(source.getChannelId());
        target.setTitle(source.getId());
        target.setType(source.getItemType());
        target.setContentId(source.getTitle());
        if (source.getImage() != null) {
            target.setImage(toEditorialImage(source.getImage()));
        }
        // Checked after the plain image, so when both are present the channel group link replaces
        // the image set above; for example an item with both ends up with an image that has only a
        // caption.
        if (hasChannelGroupImageLink(source)) {
            String imageUrl = source.getChannelGroupImages().get(0).getHref();
            target.setImage(toEditorialImageFromUrl(imageUrl));
        }
        target.setSummary(source.getChannelNumber());
        target.setSlug(source.getChannelLogo());
        target.setUrl(source.getHref());
        target.setSortOrder(source.getSeason());
        target.setCount(source.getEpisode());
        target.setDescription(source.getStreamUrl());
        target.setSecondaryTitle(source.getChannelTag());

        // Event fields are copied only when a current event exists; otherwise category, label,
        // badge, tagline and ad request keep the EditorialItem defaults.
        EditorialsListDto.EditorialEventDto currentEvent = source.getCurrentEvent();
        if (currentEvent != null) {
            target.setCategory(currentEvent.getTitle());
            target.setLabel(currentEvent.getImageUrl());
            target.setBadge(currentEvent.getStartDateTime());
            target.setTagline(currentEvent.getEndDateTime());
            target.setAdRequest(currentEvent.getAdRequest());
        }
        // Meta and metadata are assigned only when non-null, so a missing value leaves whatever
        // the new target holds by default.
        if (source.getMeta()!= null) {
            target.setMetaItem(source.getMeta());
        }
        if (source.getMetaData()!= null) {
            target.setAttributes(source.getMetaData());
        }
        target.setHeading(source.getSynopsis());

        return target;
    }

    private SeasonItem toSeasonItem(SeasonDto source) {
        // Null in gives null out, which is why toSeasonItems can produce null entries for null
        // elements of its list.
        if (source == null) return null;
        SeasonItem target = new SeasonItem();
        target.setSeasonNumber(source.getSeasonNumber());
        target.setSynopsis(source.getSynopsis());
        target.setShortSynopsis(source.getShortSynopsis());
        target.setTotalNumberOfEpisodes(source.getTotalNumberOfEpisodes());
        target.setCompleteSeason(source.getCompleteSeason());
        // Each video in the season goes through the full toVideoItem mapping, so every rule there,
        // including the first-asset requirement, applies to season videos too.
        target.setVideos(toVideoItems(source.getVideos()));
        target.setSeasonImageUrl(source.getSeasonImageUrl());
        target.setDisplayCollectionTitle(source.getDisplayCollectionTitle());
        target.setDisplayCollectionShortTitle(source.getDisplayCollectionShortTitle());
        return target;
    }

    /**
     * A null list gives an empty list; element order is kept, and a null element becomes a null
     * entry rather than being dropped.
     */
    public List<SeasonItem> toSeasonItems(List<SeasonDto> sources) {
        List<SeasonItem> targets = new ArrayList<>();
        if (sources != null) {
            for (SeasonDto season : sources) {
                targets.add(toSeasonItem(season));
            }
        }
        return targets;
    }

    public VideoAssetitem toVideoAsset(VideoAssetDto source) {
        if (source == null) return null;

        // The man item id is the constructor argument, and the remaining fields are assigned
        // afterwards.
        VideoAssetitem target = new VideoAssetitem(source.getManItemId());
        target.setDownloadable(source.getDownloadable());
        target.setStreamable(source.getStreamable());
        target.setFileSizeInKiloBytes(source.getFileSizeInKiloBytes());
        target.setUrl(source.getUrl());
        target.setTimeCodes(source.getTimeCodes());
        return target;
    }

    public List<VideoAssetitem> toVideoAssets(List<VideoAssetDto> sources) {
        List<VideoAssetitem> targets = new ArrayList<>();
        if (sources != null) {
            for (VideoAssetDto asset : sources) {
                targets.add(toVideoAsset(asset));
            }
        }
        return targets;
    }

    public VideoCategorisationItem toVideoCategorisation(VideoCategorisationDto source) {
        if (source == null) return null;

        // The category id and name go through the constructor; sub-category fields are set
        // separately and may stay unset if the source lacks them.
        VideoCategorisationItem target = new VideoCategorisationItem(source.getCategoryId(), source.getCategoryName());
        target.setSubCategoryId(source.getSubCategoryId());
        target.setSubCategoryName(source.getSubCategoryName());
        return target;
    }

    public List<VideoCategorisationItem> toVideoCategorisations(List<VideoCategorisationDto> sources) {
        List<VideoCategorisationItem> target = new ArrayList<>();
        if (sources != null) {
            for (VideoCategorisationDto categorisation : sources) {
                target.add(toVideoCategorisation(categorisation));
            }
        }
        return target;
    }

    public VideoItem toVideoItem(VideoDto source) {
        if (source == null) return null;

        // flattenFields runs on the source before any getter is read, so every value copied below
        // reflects the state that call leaves behind.
        source.flattenFields();
        VideoItem target = new VideoItem();
        target.setId(source.getId());
        target.setBillboardImageURL(source.getBillboardImageURL());
        target.setPosterImageUrl(source.getPosterImageUrl());
        target.setPlayImageUrl(source.getPlayImageUrl());
        target.setHeroImageUrl(source.getHeroImageUrl());
        target.setStreamingURL(source.getStreamingURL());
        target.setDownloadSizeBytes(source.getDownloadSizeBytes());
        target.setExpiryDateTimeObject(source.getExpiryDateTimeObject());
        target.setDirectors(source.getDirectors());
        target.setStarring(source.getStarring());
        // The count always starts at zero for a freshly mapped video, whatever the source holds.
        target.setCount(0);
        target.setDownloadableAvailable(source.isDownloadAvailable());
        target.setChannelId(source.getChannelId());
        target.setProgramId(source.getProgramId());
        target.setShortSynopsis(source.getShortSynopsis());
        target.setSynopsis(source.getSynopsis());
        target.setReadableDownloadSizeFormatted(source.getReadableDownloadSizeFormatted());
        // Nested lists go through list converters that return empty lists for null sources, but
        // toImageList returns null when the source has no images.
        target.setParticipants(toParticipants(source.getParticipants()));
        target.setDurationInSeconds(source.getDurationInSeconds());
        target.setAirDate(source.getAirDate());
        target.setPageViews(source.getPageViews());
        target.setCategorisations(toVideoCategorisations(source.getCategorisations()));
        target.setImages(toImageList(source.getImages()));
        target.setChannelMeta(toChannelMetas(source.getChannelMeta()));
        target.setVideoAssets(toVideoAssets(source.getVideoAssets()));
        target.setGenRefId(source.getGenRefId());
        target.setManItemId(source.getManItemId());
        target.setSeasonNumber(source.getSeasonNumber());
        target.setEpisode(source.getEpisode());
        target.setTitle(source.getTitle());
        target.setAgeRestriction(source.getAgeRestriction());
        target.setYearOfRelease(source.getYearOfRelease());
        target.setExpired(source.isExpired());
        target.setGenre(source.getGenre());
        target.setDisplayAirdate(source.getDisplayAirdate());
        target.setDisplayItemDetails(source.getDisplayItemDetails());
        target.setDisplayTitle(source.getDisplayTitle());
        target.setDisplayItemDetailedTitle(source.getDisplayItemDetailedTitle());
        target.setDisplayItemTitle(source.getDisplayItemTitle());
        target.setAdTag(source.getAdTag());
        target.setAdRequest(source.getAdRequest());
        // Additional Properties

        target.setAdditionalProperties(source.getVideoAssets().get(0).getAdditionalProperties());

        return target;
    }

    @Deprecated
    public VideoItem toVideoItemFromRealm(Download download) {
        // Returns null unless both the download and its stored metadata exist; only the fields set
        // below are filled, and everything else keeps the VideoItem defaults.
        if (download != null && download.getVideoMetadata() != null) {
            VideoMetadata source = download.getVideoMetadata();
            Timber.d("converting - %s", source);
            VideoItem target = new VideoItem();
            target.setId(source.getMediaId());
            target.setTitle(source.getTitle());
            // Episode and season numbers are boxed as Long and then narrowed to int with intValue
            // before being stored.
            target.setEpisode(Long.valueOf(source.getEpisodeNumber()).intValue());
            target.setSeasonNumber(Long.valueOf(source.getSeasonNumber()).intValue());
            target.setStreamingURL(source.getVideoUrl());
            target.setManItemId(source.getExtendedManItemId());
            target.setGenRefId(source.getGenRefId());
            // The duration is the seconds count of the metadata's timestamp, narrowed to int in
            // the same way.
            target.setDurationInSeconds(Long.valueOf(source.getTimestampDate().getSeconds()).intValue());
            target.setSynopsis(source.getDescriptionText());
            target.setExpiryDateTimeObject(download.getExpiryDateTime());
            target.setPlayImageUrl(source.getBgImageUrl());
            target.setPosterImageUrl(source.getCardImageUrl());
            // A video rebuilt from a download record is always marked as downloadable.
            target.setDownloadableAvailable(Boolean.TRUE);
            return target;
        }
        return null;
    }

    public List<VideoItem> toVideoItems(List<VideoDto> sources) {
        List<VideoItem> targets = new ArrayList<>();
        if (sources != null) {
            for (VideoDto video : sources) {
                targets.add(toVideoItem(video));
            }
        }
        return targets;
    }

    public AppImagesItem toAppImages(AppImagesDto source) {
        if (source == null) return null;
        // The web, app and logo image sets are converted separately, so any of them can be null
        // independently in the result.
        return new AppImagesItem(toImageTypes(source.getWeb()), toImageTypes(source.getApp()), toImageTypes(source.getLogos()));
    }

    public BouquetItem toBouquet(PackagesDto source) {
        if (source == null) return null;
        BouquetItem target = new BouquetItem();
        target.setId(source.getId());
        target.setTitle(source.getTitle());
        return target;
    }

    public List<BouquetItem> toBouquets(List<PackagesDto> sources) {
        List<BouquetItem> targets = new ArrayList<>();
        // A null list and an empty list both give an empty result.
        if (sources != null && !sources.isEmpty()) {
            for (PackagesDto bouquetItem : sources) {
                targets.add(toBouquet(bouquetItem));
            }
        }
        return targets;
    }

    /**
     * Maps a channel view model back to a Realm channel; the description becomes the call sign and
     * the alternate stream URL is stored as the asset id.
     */
    public Channel toRealmChannel(ChannelItem source) {
        if (source == null) return null;

        Channel target = new Channel();
        target.setCode(source.getId());
        target.setCallSign(source.getDescription());
        target.setBonus(source.isBonus());
        target.setLogoUrl(source.getLogoUrl());
        target.setName(source.getName());
        target.setAssetId(source.getStreamUrlAlt());
        target.setNumber(source.getNumber());
        return target;
    }

    public ChannelItem toChannelItem(ChannelDto source) {
        if (source == null) return null;

        // The parse calls run before any field is read, and parseLogo's return value is also used
        // directly as the logo URL below.
        source.parseLogo();
        source.parseStreamUrl();
        ChannelItem target = new ChannelItem();
        target.setId(source.getId());
        target.setDescription(source.getDescription());
        target.setBonus(source.isBonus());
        target.setLogoUrl(source.parseLogo());
        target.setName(source.getChannelName());
        target.setGenres(toChannelGenres(source.getGenres()));
        target.setEvents(source.getEvents());
        target.setImages(toImageTypes(source.getImages()));

        // Only streams whose type equals WebAlt, ignoring case, are used; null entries are
        // skipped, each match is normalized through PlayerHelper, and when several match the last
        // one wins.
        if (source.getStreams() != null) {
            for (PlayerUrl stream : source.getStreams()) {
                if (stream == null) {
                    continue;
                }
                String type = stream.getStreamType();
                String url = stream.getPlayerUrl();
                if ("WebAlt".equalsIgnoreCase(type)) {
                    url = PlayerHelper.normalizeIsmUrl(url);
                    target.setStreamUrlAlt(url);
                }
            }
        }
        // Any parse failure, including a null or non-numeric string such as "12a", sets the number
        // to 0 instead of aborting the mapping.
        try {
            target.setNumber(Integer.parseInt(source.getChannelNumber()));
        } catch (Exception e) {
            target.setNumber(0);
        }
        // Streamable is derived rather than copied: true only when a WebAlt stream left a
        // non-empty alternate URL.
        target.setStreamable(!StringUtils.isEmpty(target.getStreamUrlAlt()));
        return target;
    }

    public ChannelMetaItem toChannelMeta(ChannelMetaDto source) {
        if (source == null) return null;
        // Channel id and number are passed through as they are, and the images go through
        // toAppImages, which gives null when the source has none.
        return new ChannelMetaItem(source.getChannelId(), source.getChannelNumber(), toAppImages(source.getImages()));
    }

    public List<ChannelMetaItem> toChannelMetas(List<ChannelMetaDto> sources) {
        List<ChannelMetaItem> targets = new ArrayList<>();
        if (sources != null) {
            for (ChannelMetaDto channelMetaItem : sources) {
                targets.add(toChannelMeta(channelMetaItem));
            }
        }
        return targets;
    }

    /**
     * A null source still yields a new, empty group rather than null, so callers always receive an
     * object.
     */
    public EditorialGroup toEditorialGroup(EditorialsListDto.EditorialGroupItemDto source) {
        EditorialGroup target = new EditorialGroup();
        if (source != null) {
            // The title stands in for the name only when the name is null and a title exists; for
            // example name null and title "News" gives "News", while both null gives a null name.
            if (source.getName() == null && source.getTitle() != null) {
                target.setName(source.getTitle());
            } else {
                target.setName(source.getName());
            }
            target.setType(source.getEditorialType());
            // Missing refresh time and rank fall back to zero instead of being unboxed from null.
            target.setLastUpdated(source.getRefreshTime() != null ? source.getRefreshTime() : 0);
            target.setTitle(source.getEndpoint());
            target.setRank(source.getRank() != null ? source.getRank() : 0);
            target.setLegacyPriority(source.getPageNumber());
            target.setLegacyCount(source.getPageSize());
            target.setLegacyIndex(source.getTotalNumber());
            target.setLegacyFlag(source.getTotalCount());


            // Adapt Editorial Items
            List<EditorialItem> editorialItems = new ArrayList<>();
            // A null editorial item list is skipped, leaving only the continue-watching entries
            // added below.
            List<EditorialsListDto.EditorialItemDto> editorialItemDtos = source.getEditorialItems();
            if (editorialItemDtos != null) {
                for (EditorialsListDto.EditorialItemDto sourceEditorialItem : editorialItemDtos) {
                    editorialItems.add(toEditorialItem(sourceEditorialItem));
                }
            }

            // Continue-watching entries are appended after the editorial items, so in the combined
            // list they always follow every regular item.
            List<ContinueWatchingItem> continueWatchingItems = source.getContinueWatchingItems();
            if (continueWatchingItems != null) {
                for (ContinueWatchingItem continueWatchingItem : continueWatchingItems) {
                    editorialItems.add(toEditorialItemFromWatching(continueWatchingItem));
                }
            }
            target.setItems(editorialItems);
        }
        return target;
    }

    /**
     * There is no null check, so the source must be non-null; a missing retry interval becomes a
     * zero-length duration, for example null gives Duration.ofSeconds(0).
     */
    public EpgSection toEpgSection(EpgSectionsDto source) {
        EpgSection target = new EpgSection();
        target.setEndpoint(source.getEndpoint());
        target.setName(source.getName());
        target.setRank(source.getRank());
        Integer refreshTime = source.getRetryRefreshInSeconds();
        long retryRefreshInSeconds = refreshTime != null ? refreshTime : 0;
        target.setRetryRefreshTime(org.threeten.bp.Duration.ofSeconds(retryRefreshInSeconds));
        return target;
    }

    public EpgEvent toRealmEvent(EventDto source) {
        // Null in gives null out, so toRealmEvents keeps null entries for null events.
        if (source == null) return null;

        long startDate = ChronoUnit.SECONDS.between(source.getStartDateObject(), source.getStartDateObject().truncatedTo(ChronoUnit.DAYS));
        int startTime = source.getDurationTime(TimeUnit.SECONDS).intValue();

        EpgEvent target = new EpgEvent();
        target.setEventId(source.getId());
        target.setGenre(source.getEventId());
        target.setSynopsis(source.getTitle());
        target.setSubtitle(source.getLongSynopsis());
        target.setStartDateString(source.getStartDateTime());
        target.setStartTime(source.getDuration());
        target.setHidden(source.getRepeat());
        target.setChannel(source.getChannel());
        target.setName(source.getMainContentID());
        target.setTitle(source.getMainGroupId());
        target.setTag(source.getSubGroupId());
        target.setDescription(source.getMaturityClassification());
        target.setCategory(source.getRating());
        target.setEpisodeName(source.getChannelTag());
        target.setSeasonNumber(source.getYear());
        target.setFlagged(source.getBlockStream());
        target.setIndex(source.getSeasonNumber());
        target.setDuration(source.getEpisodeNumber());
        target.setImages(source.getThumbnailImages());
        target.setAdRequest(source.getAdRequest());

        // Pick the largest available image size
        ImageTypes imageTypes = target.images;
        if(imageTypes != null) {
            if(imageTypes.getXlarge() != null) {
                target.imageUrl = imageTypes.getXlarge();
            }
            else if(imageTypes.getLarge() != null) {
                target.imageUrl = imageTypes.getLarge();
            }
            else if(imageTypes.getMedium() != null) {
                target.imageUrl = imageTypes.getMedium();
            }
            else if(imageTypes.getSmall() != null) {
                target.imageUrl = imageTypes.getSmall();
            }
            else if(imageTypes.getThumb() != null) {
                target.imageUrl = imageTypes.getThumb();
            }
        }

        // The parsed start date object is stored next to the raw start date string set earlier.
        target.setStartDateTime(source.getStartDateObject());
        return target;
    }

    public List<EpgEvent> toRealmEvents(List<EventDto> sources) {
        List<EpgEvent> targets = new ArrayList<>();
        // Null and empty lists both give an empty result; order is kept and null events become
        // null entries.
        if (sources != null && sources.size() > 0) {
            for (EventDto eventItem : sources) {
                EpgEvent target = toRealmEvent(eventItem);
                targets.add(target);
            }
        }
        return targets;
    }

    public ChannelGenreItem toChannelGenre(ChannelGenreDto source) {
        if (source == null) return null;
        ChannelGenreItem target = new ChannelGenreItem();
        target.setId(source.getId());
        target.setName(source.getName());
        return target;
    }

    /**
     * Unlike most list converters here, null results are filtered out, so a null genre in the
     * source never appears in the output.
     */
    public List<ChannelGenreItem> toChannelGenres(List<ChannelGenreDto> sources) {
        List<ChannelGenreItem> targets = new ArrayList<>();
        if (sources != null && !sources.isEmpty()) {
            for (ChannelGenreDto channelGenreItem : sources) {
                ChannelGenreItem target = toChannelGenre(channelGenreItem);
                if (target != null) {
                    targets.add(target);
                }
            }
        }
        return targets;
    }

    /**
     * Each of the six image groups is converted on its own, so any group missing in the source is
     * null in the target.
     */
    public ImageListItem toImageList(ImageListDto source) {
        if (source == null) return null;
        ImageListItem target = new ImageListItem();
        target.setBillboard(toImageTypes(source.getBillboard()));
        target.setHeroImage(toImageTypes(source.getHeroImage()));
        target.setPoster(toImageTypes(source.getPoster()));
        target.setPlayImage(toImageTypes(source.getPlayImage()));
        target.setThumbnailUri(toImageTypes(source.getThumbnailUri()));
        target.setLogos(toImageTypes(source.getLogos()));
        return target;
    }

    /**
     * Copies all five size variants one to one, with null for a null source.
     */
    public ImageTypesItem toImageTypes(ImageTypes source) {
        if (source == null) return null;

        ImageTypesItem target = new ImageTypesItem();
        target.setMedium(source.getMedium());
        target.setLarge(source.getLarge());
        target.setSmall(source.getSmall());
        target.setXlarge(source.getXlarge());
        target.setThumb(source.getThumb());
        return target;
    }

    public ParticipantItem toParticipant(ParticipantDto source) {
        if (source == null) return null;
        // The id, name, surname and role go straight to the constructor; list mapping through
        // toParticipants keeps null entries for null participants.
        return new ParticipantItem(source.getId(), source.getName(), source.getSurname(), source.getRole());
    }

    public List<ParticipantItem> toParticipants(List<ParticipantDto> sources) {
        List<ParticipantItem> targets = new ArrayList<>();
        if (sources != null) {
            for (ParticipantDto participantItem : sources) {
                targets.add(toParticipant(participantItem));
            }
        }
        return targets;
    }

    /**
     * Copies only the watchlist flag and its toggle endpoint; a null source gives null.
     */
    public PreferenceItem toPreference(PreferenceDto source) {
        if (source == null) return null;
        PreferenceItem target = new PreferenceItem();
        target.setWatchlistItem(source.isWatchlistItem());
        target.setWatchlistToggleEndpoint(source.getWatchlistToggleEndpoint());
        return target;
    }

    /**
     * Seasons, images and channels go through the nested converters, so converting a program also
     * converts every season's videos and their assets.
     */
    public ProgramItem toProgram(ProgramDto source) {
        if (source == null) return null;

        ProgramItem target = new ProgramItem();
        target.setId(source.getId());
        target.setPosterImageUrl(source.getPosterImageUrl());
        target.setBillboardImageURL(source.getBillboardImageURL());
        target.setSynopsis(source.getSynopsis());
        target.setTitle(source.getTitle());
        target.setSeasons(toSeasonItems(source.getSeasons()));
        target.setImages(toImageList(source.getImages()));
        target.setChannels(toChannelMetas(source.getChannels()));
        target.setMainGroupId(source.getMainGroupId());
        target.setChannelId(source.getChannelId());
        return target;
    }
}
