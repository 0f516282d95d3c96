/*
 * Keeps a news post's title and HTML content as given; the constructor sets both and the getters
 * return them unchanged.
 */
package ir.garvorio.bahar.classes;

/**
 * One news post: its title and its HTML content.
 */
public class Post {
    private String title;
    private String content;

    public Post(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
