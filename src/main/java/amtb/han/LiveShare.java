package amtb.han;

/**
 * LivePlay's share screen, which shares the live stream's URL just as VodShare does.
 */
public class LiveShare extends VodShare {
}
