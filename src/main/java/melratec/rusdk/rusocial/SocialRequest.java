package melratec.rusdk.rusocial;

/**
 * A request to other users of the social network; the engine hands it to postRequest.
 */
public class SocialRequest {
}
