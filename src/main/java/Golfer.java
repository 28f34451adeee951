/**
 * A golfer on the course: its swing animation.
 */
final class Golfer {

    /**
     * Each golfer has its own animator, made with it.
     */
    SpriteAnimator animator = new SpriteAnimator();
}
