/*
 * Serializable holder for one quote: its number, text and author come from the constructor, and an
 * optional image name and URL are set afterwards. Being serializable lets maps of quotes travel in
 * Intent extras.
 */
package de.elronia.bettyrieckmann.quotingstars.quote;

import java.io.Serializable;
import java.net.URL;

public class Quote implements Serializable {

    private int number;
    private String text;
    private String author;
    private String imageName;
    private URL imageUrl;

    public Quote(int number, String text, String author) {
        this.number = number;
        this.text = text;
        this.author = author;
    }

    public String getText() {
        return text;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImageUrl(URL imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageName() {
        return imageName;
    }

    public URL getImageUrl() {
        return imageUrl;
    }
}
