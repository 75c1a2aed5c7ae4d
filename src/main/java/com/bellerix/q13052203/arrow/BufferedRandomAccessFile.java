/*
 * Buffers a RandomAccessFile through one byte window aligned to 64 KiB, so small reads and writes
 * touch the file only when the window moves or is flushed. The logical position lives in pointer,
 * and filePos mirrors the underlying file position to skip needless seeks. bufferStart to
 * bufferEnd holds the valid bytes, and dirty marks the bytes from bufferStart to pointer that are
 * still to be written. seek is the one place the window moves: it flushes, loads the aligned
 * window holding the new position and records whether that load reached end of file.
 */
package com.bellerix.q13052203.arrow;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class BufferedRandomAccessFile extends RandomAccessFile{

    private long bufferStart;
    private long bufferEnd;
    private long bufferLimit;
    private boolean written;
    private long pointer;
    private boolean eof;
    private long filePos;
    private boolean dirty;
    private byte[] buffer;
    private String path;
    private static final int BUFFER_SIZE = 65536;

    public BufferedRandomAccessFile(File file, String mode) throws IOException {
        this(file, mode, 0);
    }

    public BufferedRandomAccessFile(File file, String mode, int size) throws IOException {
        super(file, mode);
        this.path = file.getAbsolutePath();
        initBuffer(size);
    }

    private void initBuffer(int size) {
        this.dirty = false;
        this.bufferEnd = 0;
        this.pointer = 0;
        this.bufferStart = 0;

        if (size > BUFFER_SIZE) {
            this.buffer = new byte[size];
        } else {
            this.buffer = new byte[BUFFER_SIZE];
        }
        // The append limit stays one BUFFER_SIZE past the window start even when a larger buffer
        // was requested.
        this.bufferLimit = BUFFER_SIZE;

        this.eof = false;
        this.filePos = 0;
    }

    public void close() throws IOException {
        flush();
        buffer = null;
        super.close();

    }

    public void flush() throws IOException {
        flushBuffer();
    }

    private void flushBuffer() throws IOException {
        if (this.dirty) {
            if (this.filePos != this.bufferStart) {
                super.seek(this.bufferStart);
            }
            // Only bytes up to pointer are written, which is why seek flushes before moving the
            // pointer backwards inside the window.
            int len = (int) (this.pointer - this.bufferStart);
            super.write(this.buffer, 0, len);
            this.filePos = this.pointer;
            this.dirty = false;
        }
    }

    private int fillBuffer() throws IOException {
        int chunkSize = this.buffer.length;
        int cnt = 0;

        while (chunkSize > 0) {
            int read = super.read(this.buffer, cnt, chunkSize);
            if (read < 0)
                break;
            cnt += read;
            chunkSize -= read;
        }
        // A window that ends before its size holds the end of the file.
        this.eof = (cnt < buffer.length);

        if (this.eof){
            Arrays.fill(this.buffer, cnt, this.buffer.length, (byte) -1);
        }
        this.filePos += (long) cnt;
        return cnt;
    }

    public void seek(long position) throws IOException {
        if (position >= this.bufferEnd || position < this.bufferStart) {
            flushBuffer();
            // Rounds down to a multiple of 65536: position 70000 gives a window starting at 65536.
            this.bufferStart = (position & -65536);

            this.bufferLimit = (this.bufferStart + this.buffer.length);

            if (this.filePos != this.bufferStart) {
                super.seek(this.bufferStart);
                this.filePos = this.bufferStart;
            }

            int cnt = fillBuffer();
            this.bufferEnd = (this.bufferStart + cnt);
        } else if (position < this.pointer) {
            flushBuffer();
        }
        this.pointer = position;
    }

    public long getFilePointer() {
        return this.pointer;
    }

    /**
     * Buffered writes may reach past what the file holds yet, so the larger of pointer and the
     * file length is reported.
     */
    public long length() throws IOException {
        return Math.max(this.pointer, super.length());
    }

    public int read() throws IOException {
        if (this.pointer >= this.bufferEnd) {
            if (this.eof)
                return -1;
            seek(this.pointer);

            if (this.pointer == this.bufferEnd)
                return -1;
        }
        byte res = this.buffer[((int) (this.pointer - this.bufferStart))];
        this.pointer += 1L;
        // Masking gives 0–255, so a stored 0xFF reads as 255 and is never mistaken for the -1 end
        // marker.
        return res & 0xFF;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (this.pointer >= this.bufferEnd) {
            if (this.eof) {
                return -1;
            }
            seek(this.pointer);

            if (this.pointer == this.bufferEnd) {
                return -1;
            }
        }
        // Returns at most what is left in the current window. Pointer 65000 with valid bytes to
        // 65536 and len 1000 gives 536, so callers must loop for the rest.
        len = Math.min(len, (int) (this.bufferEnd - this.pointer));
        int bufOff = (int) (this.pointer - this.bufferStart);
        System.arraycopy(this.buffer, bufOff, b, off, len);
        this.pointer += len;
        return len;
    }

    public void write(int b) throws IOException {
        if ((this.pointer >= this.bufferEnd) && !((this.eof) && (this.bufferEnd < this.bufferLimit)))
            seek(this.pointer);
        zeroGap();
        this.buffer[((int) (this.pointer - this.bufferStart))] = (byte) b;
        this.pointer += 1L;
        this.bufferEnd = Math.max(this.bufferEnd, this.pointer);
        this.dirty = true;
        this.written = true;
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len)   throws IOException {
        // writeToBuffer takes only what fits below bufferLimit. Writing 1000 bytes at 65000 into
        // the window at 0 copies 536; on the next pass bufferEnd is at the limit, so it seeks to
        // 65536, which flushes the first window and loads the next.
        while (len > 0) {
            int n = writeToBuffer(b, off, len);
            off += n;
            len -= n;
            this.dirty = true;
            this.written = true;
        }
    }

    private int writeToBuffer(byte[] b, int off, int len) throws IOException {
        // Past the data at end of file, appends fill the window up to its limit before the next
        // flush; bufferEnd then ends at the last byte written.
        if ((this.pointer >= this.bufferEnd) && !((this.eof) && (this.bufferEnd < this.bufferLimit)))
            seek(this.pointer);
        zeroGap();
        len = Math.min(len, (int) (this.bufferLimit - this.pointer));
        int bufOff = (int) (this.pointer - this.bufferStart);
        System.arraycopy(b, off, this.buffer, bufOff, len);
        this.pointer += len;
        this.bufferEnd = Math.max(this.bufferEnd, this.pointer);
        return len;
    }

    /** A write past the data leaves zeros between them, as the file reads there. */
    private void zeroGap() {
        if (this.pointer > this.bufferEnd)
            Arrays.fill(this.buffer, (int) (this.bufferEnd - this.bufferStart), (int) (this.pointer - this.bufferStart), (byte) 0);
    }

}
