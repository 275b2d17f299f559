package crypto;

/**
 * The packet protection keys of one encryption level.
 */
public class Keys {
}
