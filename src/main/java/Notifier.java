/**
 * News feed of the main menu ("More games"). This build has no such
 * service, so there is never news.
 */
final class Notifier {

    static boolean hasNews() {
        return false;
    }
}
