package melratec.rusdk.rusocial;

/**
 * A link to share, filled by the engine: its title, description, url and picture url.
 */
public class SocialFeed {
    /**
     * mName is sent as the share's title and mPictureUrl as its image url.
     */
    public String mName;
    public String mDescription;
    public String mUrl;
    public String mPictureUrl;
}
