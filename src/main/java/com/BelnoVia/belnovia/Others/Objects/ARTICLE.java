package com.BelnoVia.belnovia.Others.Objects;

import java.util.Objects;

/**
 * One feed article as held in the stored article lists.
 */
public class ARTICLE {
    public final String title;
    public final String titlePrecedent;
    public final String imageLink;
    public final String link;
    /**
     * Non-final fields can be changed after construction; the boxed ones may be null.
     */
    public String duree;
    public final String date;
    public Long difference;
    public Boolean lu;
    public Boolean lastLoaded;



    public ARTICLE(String imageLink, String title, String link, String date,
                   Long difference, String duree, Boolean lu, Boolean lastLoaded) {
        super();
        // titlePrecedent is final and set from title, so it always equals title.
        this.title = title;        this.titlePrecedent = title;
        this.imageLink = imageLink;
        this.link = link;
        this.duree = duree;
        this.date = date;
        this.difference = difference;
        this.lu = lu;
        this.lastLoaded = lastLoaded;
    }

    /**
     * Articles with the same title are one article, whatever their feed: the launch screen's set
     * relies on it to drop the copies that different sources publish.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ARTICLE && Objects.equals(titlePrecedent, ((ARTICLE) other).titlePrecedent);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(titlePrecedent);
    }
}
