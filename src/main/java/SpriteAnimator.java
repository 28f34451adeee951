/**
 * Plays frame sequences from a Font sprite sheet. setSequence picks a sequence and a loop count,
 * advance or update steps through frames by elapsed time, and paint draws the current frame on
 * Game.screenGraphics at the stored offset. A frame lasts the sheet's per-frame duration times
 * FRAME_TICKS. A negative sequence index means nothing is drawn and isDone reports true.
 */
final class SpriteAnimator implements Runnable {

    private int intlOffsetX = 0;
    private int intlOffsetY = 0;
    private int sequenceIndex = -1;
    private int frameIndex = 0;
    private Font sprite = null;
    int anchor = 0;
    private int intlFrameTimer = 0;
    private int loopsLeft = 1;
    private int colorIndex = -1;
    private boolean finished = true;

    private static int FRAME_TICKS = 40;
    private static int NO_SEQUENCE = -1;
    private static final int RESERVED = 2;

    SpriteAnimator() {
    }

    final void setOffset(int x, int y) {
        intlOffsetX = x;
        intlOffsetY = y;
    }

    final Font getSprite() {
        return sprite;
    }

    final void setSprite(Font data) {
        sprite = data;
        setSequence(NO_SEQUENCE, -1);
    }

    /**
     * Asking again for the running sequence before it finishes is ignored, so calling this every
     * frame does not restart it. loops 1 gives loopsLeft 0 and plays once, and loops 3 plays three
     * times. loops 0 gives -1, which never reaches 0, so the sequence repeats forever and isDone
     * stays false.
     */
    final void setSequence(int sequence, int loops) {
        if (!finished && sequence == sequenceIndex) {
            return;
        }

        sequenceIndex = sequence;

        int startFrame = 0;

        if (sequenceIndex >= 0) {
            int numFrames = sequenceIndex >= 0 ? sprite.getFrameCount(sequenceIndex) : -1;

            while (startFrame > numFrames) {
                startFrame -= numFrames;
            }

            frameIndex = startFrame;
            intlFrameTimer = 0;
        }

        loopsLeft = loops - 1;
        finished = false;
    }

    //<editor-fold defaultstate="collapsed" desc="getSequenceIndex()">
    final int getSequenceIndex() {
        return sequenceIndex;
    }// </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getFrameIndex()">
    final int getFrameIndex() {
        return frameIndex;
    }// </editor-fold>

    final boolean isDone() {
        if (sequenceIndex < 0) {
            return true;
        }

        if (loopsLeft < 0) {
            return false;
        }

        return finished;
    }

    final void paint() {
        if (sequenceIndex < 0) {
            return;
        }

        // colorIndex -1 draws with the sheet's current palette. Any other value swaps the palette
        // only for this draw and then restores it.
        if (colorIndex != -1) {
            int oldColor = sprite.getPalette();
            sprite.setPalette(colorIndex);
            sprite.drawSequenceFrame(Game.screenGraphics, sequenceIndex, frameIndex,
                    intlOffsetX, intlOffsetY, anchor, 0, 0);
            sprite.setPalette(oldColor);
        } else {
            sprite.drawSequenceFrame(Game.screenGraphics, sequenceIndex, frameIndex,
                    intlOffsetX, intlOffsetY, anchor, 0, 0);
        }
    }

    /**
     * The timer is compared before the elapsed time is added, and leftover time carries over. With
     * duration 3 * 40 = 120 and 50 ms steps, the timer reads 0, 50, 100, then 150; on that call
     * the frame advances and the timer becomes 30 + 50 = 80.
     */
    final void advance(int elapsedTimeMs) {
        if (finished || sequenceIndex < 0) {
            return;
        }

        int duration = sequenceIndex >= 0
                ? sprite.getFrameDuration(sequenceIndex, frameIndex) * FRAME_TICKS
                : 0;

        if (intlFrameTimer >= duration) {
            intlFrameTimer -= duration;
            if (frameIndex < sprite.getFrameCount(sequenceIndex) - 1) {
                frameIndex++;
            } else {
                if (loopsLeft == 0) {
                    finished = true;
                } else {
                    if (loopsLeft > 0) {
                        loopsLeft--;
                    }

                    frameIndex = 0;
                }
            }
        }

        intlFrameTimer += elapsedTimeMs;
    }

    // no background work
    public final void run() {
    }

    final void update() {
        advance(Game.FRAME_MS);
    }

    final void start(Font f, int seq) {
        setSprite(f);
        setSequence(seq, 1);
    }

    /**
     * Passes 0 loops, so the sequence repeats until another is set. start passes 1, so it plays
     * once.
     */
    final void setAnimation(int seq) {
        setSequence(seq, 0);
    }
}
