/*
 * Serializable holder for one news item, with a string id, its text and an active flag, all set
 * through setters.
 */
package com.fennotro.data;

import java.io.Serializable;

public class NewsPanel implements Serializable {
    private String id, news, active;

    public String getActive() {
        return active;
    }

    public String getId() {
        return id;
    }

    public String getNews() {
        return news;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNews(String news) {
        this.news = news;
    }

    /**
     * String conversion yields the news text, or null when it was never set.
     */
    @Override
    public String toString() {
        return news;
    }

}
