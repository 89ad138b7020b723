package com.gardenor.optimusprime.api.feed;

import java.util.List;

/**
 * A movie of the now-playing / coming-soon lists. Java, because callers use both mediaItems and
 * getMediaItems(). duration is in minutes, releaseDate in the API date form, ratings from 0 to 5.
 */
public class MovieFeed {
    public String id = "";
    public String boxofficeId;
    public String internalId;
    public String title;
    public String posterPicture;
    public String still;
    public String certification;
    public String trailer;
    public Integer duration;
    public String releaseDate;
    public String synopsis;
    public Double pressRating;
    public Double userRating;
    public String warning;
    private List<MediaItemFeed> mediaItems;

    public List<MediaItemFeed> getMediaItems() { return mediaItems; }
}
