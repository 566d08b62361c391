/*
 * Immutable holder for a news item's link, header and contents, all fixed once by the constructor
 * and read back through getters.
 */
package gg.fenveza.ui;

public class NewsArticle {

    private final String link;
    private final String header;
    private final String contents;

    /**
     * Arguments are stored as given, without null or format checks.
     */
    public NewsArticle(
        String link,
        String header,
        String contents
    ) {

        this.link = link;
        this.header = header;
        this.contents = contents;
    }

    public String getHeader() {
        return header;
    }

    public String getLink() {
        return link;
    }

    public String getContents() {
        return contents;
    }
}
