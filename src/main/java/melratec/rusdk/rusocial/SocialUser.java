package melratec.rusdk.rusocial;

/**
 * A user of a social network as the engine reads it: the id, the display name, the profile
 * picture url, the network's name and the e-mail address, empty where the network gives none.
 */
public class SocialUser {
    public String mId;
    public String mName;
    public String mPictureUrl;
    public String mNetwork;
    public String mEmail;

    /**
     * Values are stored as given, with no null or empty check.
     */
    public SocialUser(String id, String name, String pictureUrl, String network, String email) {
        mId = id;
        mName = name;
        mPictureUrl = pictureUrl;
        mNetwork = network;
        mEmail = email;
    }

    /**
     * Only the id has a getter; the other fields are read directly.
     */
    public String getId() {
        return mId;
    }
}
