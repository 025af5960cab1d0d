/*
 * Incremental scanner over a JPEG byte stream that counts start-of-scan and end-of-image markers
 * as checkpoints. Its fields persist between calls: bytesRead is how far it has got, state is its
 * place in the marker grammar, and scanCount, previousScanCount and lastScanOffset track
 * checkpoints. advanceToNextScanFrom opens a new stream on the input on each call and calls c0_2.F
 * with bytesRead before resuming, so each call continues where the last stopped.
 */
package decoder;

import f3.f_2;

import h3.p_2;

import java.io.IOException;
import java.util.Objects;

import l1.c0_2;

/**
 * Parses JPEG stream to extract progressive scans.
 */
public final class JpegScanParser {
    static private final int SCAN_STATE_INITIAL = 0;
    static private final int SCAN_STATE_TWO_BYTES_READ = 1;
    static private final int SCAN_STATE_SIZE_BYTES = 2;
    static private final int SCAN_STATE_INSIDE_SEGMENT = 3;
    static private final int SCAN_STATE_MULTI_0 = 4;
    static private final int SCAN_STATE_MULTI_1 = 5;
    /**
     * SCHEDULING is terminal: once reached, neither method reads any further.
     */
    static private final int SCAN_STATE_SCHEDULING = 6;
    public final p_2 bytePool;
    public int bytesRead = 0;
    public int lastByte = 0;
    public int scanCount = 0;
    public int lastScanOffset = 0;
    public int previousScanCount = 0;
    public boolean eoiSeen;
    public int state = 0;

    public JpegScanParser(p_2 bytePool) {
        this.bytePool = Objects.requireNonNull(bytePool);
    }

    public boolean advanceToNextScan(c2.f_2 is) {
        int previousCount = previousScanCount;
        try {
            int possNextByte;
            while (state != SCAN_STATE_SCHEDULING && (possNextByte = is.read()) != -1) {
                bytesRead++;
                if (eoiSeen) {
                    state = SCAN_STATE_SCHEDULING;
                    eoiSeen = false;
                    return false;
                }
                // The first two bytes must be 255 then 216 (the SOI marker), or parsing ends.
                // After that, a 255 opens a marker, repeated 255s keep waiting, and 255 followed
                // by 0 is data.
                switch (state) {
                    case SCAN_STATE_INITIAL:
                        state = possNextByte == 255 ? SCAN_STATE_TWO_BYTES_READ : SCAN_STATE_SCHEDULING;
                        break;
                    case SCAN_STATE_TWO_BYTES_READ:
                        state = possNextByte == 216 ? SCAN_STATE_SIZE_BYTES : SCAN_STATE_SCHEDULING;
                        break;
                    case SCAN_STATE_SIZE_BYTES:
                        if (possNextByte == 255) state = SCAN_STATE_INSIDE_SEGMENT;
                        break;
                    case SCAN_STATE_INSIDE_SEGMENT:
                        if (possNextByte == 255) state = SCAN_STATE_INSIDE_SEGMENT;
                        else if (possNextByte == 0) state = SCAN_STATE_SIZE_BYTES;
                        else if (possNextByte == 217) {
                            // End of image counts as a checkpoint. The next byte read then moves
                            // to SCHEDULING and returns false.
                            eoiSeen = true;
                            handleCheckpoint(bytesRead - 2);
                            state = SCAN_STATE_SIZE_BYTES;
                        } else {
                            if (possNextByte == 218) {
                                handleCheckpoint(bytesRead - 2);
                            }
                            // Markers without a length field (1, 208 to 215, 216, 217) go back to
                            // waiting. Every other marker, 218 included, has a two-byte length
                            // read next.
                            if (possNextByte == 1 || possNextByte >= 208 && possNextByte <= 215
                                    || possNextByte == 217 || possNextByte == 216) {
                                state = SCAN_STATE_SIZE_BYTES;
                            } else {
                                state = SCAN_STATE_MULTI_0;
                            }
                        }
                        break;
                    case SCAN_STATE_MULTI_0:
                        state = SCAN_STATE_MULTI_1;
                        break;
                    case SCAN_STATE_MULTI_1:
                        // The length counts its own two bytes: lastByte 0 and byte 16 give size 16
                        // and realSize 14, which is added to bytesRead.
                        final int size = lastByte << 8;
                        final int realSize = size + possNextByte - 2;
                        c0_2.F(is, realSize);
                        bytesRead += realSize;
                        state = SCAN_STATE_SIZE_BYTES;
                        break;
                    default:
                        c0_2.f(false);
                }
                lastByte = possNextByte;
            }
        } catch (IOException ioe) {
            c0_2.z(ioe);
            throw new RuntimeException(ioe);
        }
        // True only if parsing has not finished and a checkpoint changed previousScanCount during
        // this call. The very first checkpoint leaves it at 0, so on its own it yields false.
        return state != SCAN_STATE_SCHEDULING && previousScanCount != previousCount;
    }

    private void handleCheckpoint(final int offset) {
        // offset is bytesRead - 2, the position of the 255 before the marker byte. The first
        // checkpoint does not set lastScanOffset.
        if (scanCount > 0) {
            lastScanOffset = offset;
        }
        previousScanCount = scanCount;
        scanCount++;
    }

    public boolean advanceToNextScanFrom(f_2 input) {
        if (state == SCAN_STATE_SCHEDULING) {
            return false;
        }
        // Returns false without reading when parsing has finished or when input.m() is not greater
        // than bytesRead.
        if (input.m() <= bytesRead) {
            return false;
        }
        c2.f_2 is = new c2.f_2(Objects.requireNonNull(input.j()), (byte[]) bytePool.get(16384), bytePool);
        try {
            c0_2.F(is, bytesRead);
            return advanceToNextScan(is);
        } catch (IOException ioe) {
            c0_2.z(ioe);
            throw new RuntimeException(ioe);
        } finally {
            z1.a_2.b(is);
        }
    }
}
