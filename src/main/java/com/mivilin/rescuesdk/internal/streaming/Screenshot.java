package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.internal.inject.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Locale;

/**
 * Represents a Screenshot: a rectangular pixel array with a given dimension
 */
public class Screenshot {

    static final String INVALID_DIMENSIONS = "Invalid dimension: %dx%d.";

    static final String INVALID_FRAME_SIZE = "Invalid frame size: %d bytes for dimension %dx%d.";

    static final String NULL_FRAME = "Frame must not be null.";

    /**
     * Both dimensions are at least 1, which the constructors enforce.
     */
    final public int width;

    final public int height;


    /**
     * pixel data, one int per pixel
     */
    public int[] frame;

    /**
     * The rotation of the original frame.
     */
    public final int rotation;

    /**
     * The frame needs at least width*height ints. Extra ints are kept but are never copied out.
     */
    public Screenshot(final int width, final int height, final int[] frame, final int rotation) {
        validateDimensions(width, height);
        validateFrame(width, height, frame);

        this.width = width;
        this.height = height;
        this.frame = frame;
        this.rotation = rotation;
    }

    /**
     * The byte frame needs at least width*height*4 bytes. It is parsed into a new int array with
     * the row padding removed.
     */
    public Screenshot(final int width, final int height, final byte[] frame, final int rotation) {
        validateDimensions(width, height);
        validateFrame(width, height, frame);

        this.width = width;
        this.height = height;
        this.frame = parseByteArray(width, height, frame);
        this.rotation = rotation;
    }

    private void validateDimensions(final int width, final int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException(
                String.format(Locale.US, INVALID_DIMENSIONS, width, height));
        }
    }

    private void validateFrame(final int width, final int height, final int[] frame) {
        if (frame == null) {
            throw new IllegalArgumentException(NULL_FRAME);
        }

        int bufferSize = width * height;
        if (frame.length < bufferSize) {
            throw new IllegalArgumentException(
                String.format(Locale.US, INVALID_FRAME_SIZE, frame.length * 4, width, height));
        }
    }

    private void validateFrame(final int width, final int height, final byte[] frame) {
        if (frame == null) {
            throw new IllegalArgumentException(NULL_FRAME);
        }

        int bufferSize = width * height * 4;
        if (frame.length < bufferSize) {
            throw new IllegalArgumentException(
                String.format(Locale.US, INVALID_FRAME_SIZE, frame.length, width, height));
        }
    }

    /**
     * Converts little-endian byte data into pixels, skipping the row padding.
     *
     * @param frame
     * @param width
     * @param height
     * @return The newly created int array
     */
    private int[] parseByteArray(final int width, final int height, final byte[] frame) {
        // Sized to the whole input, so with padding the ints after width*height stay zero.
        int[] intArray = new int[frame.length / 4];
        IntBuffer intBuffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        // Example: width 100, height 2 and 832 bytes give 208 ints, so 104 ints per row and an
        // offset of 4.
        int rowOffsetPixels = frame.length / 4 / height - width; //added offset after each line
        int pos = 0;

        for (int y = 0; y < height; y++) {
            intBuffer.get(intArray, pos, width); //read one line
            ((Buffer) intBuffer).position(intBuffer.position() + rowOffsetPixels); //jump over the offset
            pos += width; //update array position
        }
        return intArray;
    }

    /**
     * This very method won't prohibit you to overwrite the content of the buffer
     *
     * @param bufferToReuse if its capacity matches the frame size then it's used
     *
     * @return a newly allocated or the passed in, fitting ByteBuffer
     */
    public ByteBuffer copyToBuffer(@Nullable final ByteBuffer bufferToReuse) {
        final ByteBuffer buffer = reAllocIfNeeded(bufferToReuse);

        //ByteBuffer does not allow for nice resetting back to initial position
        ((Buffer) buffer).position(0);

        // The order must be set before asIntBuffer(), because the view keeps the order it was
        // created with.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Writing through the view leaves the buffer's own position at 0.
        buffer.asIntBuffer().put(frame, 0, width * height);

        return buffer;
    }

    private ByteBuffer reAllocIfNeeded(@Nullable final ByteBuffer buffer) {
        // A buffer is reused only when its capacity exactly equals width*height*4. Otherwise a new
        // direct buffer is allocated.
        return (buffer == null || buffer.capacity() != bufferSize()) ?
            ByteBuffer.allocateDirect(bufferSize()) :
            buffer;
    }

    /**
     * Returns the size of the buffer needed to store the frame in bytes.
     *
     * @return buffer size in bytes
     */
    private int bufferSize() {
        return width * height * 4;
    }
}
