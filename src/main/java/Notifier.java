/**
 * Stand-in for the news service of the main menu ("More games"): this build
 * has no such service, so there is never news.
 */
final class Notifier {

    /**
     * Always false, so the news rows of the main menu stay hidden.
     */
    static boolean hasNews() {
        return false;
    }
}
