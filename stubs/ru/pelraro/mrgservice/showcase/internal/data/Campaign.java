package ru.pelraro.mrgservice.showcase.internal.data;

/** Stand-in for the MRGService showcase's campaign: one advertised item with its link. */
public class Campaign {
    private final String id;
    private final String title;
    private final String link;

    public Campaign(String id, String title, String link) {
        this.id = id;
        this.title = title;
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
