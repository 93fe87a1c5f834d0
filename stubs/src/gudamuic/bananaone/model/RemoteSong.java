package gudamuic.bananaone.model;

/** Stand-in for the bananaone library's remote song (a promoted app) model. */
public class RemoteSong {

    private final String packageName;
    private final String imageUrl;
    private final String link;

    public RemoteSong(String packageName, String imageUrl, String link) {
        this.packageName = packageName;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
