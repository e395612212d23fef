/*
 * Describes one unit of data to transfer, held as a byte array, a read-only file descriptor or a
 * pipe fed from an InputStream, together with routing metadata that Gson writes under the given
 * field names. Each public factory gives the payload a random id and sets type to match the
 * backing it fills; the other two backings stay null. File opens its descriptor when it is
 * created. Stream creates a pipe when it is created; flush then copies the input into the pipe's
 * write end, up to size bytes, while a reader drains the read end. stopFlush sets a flag that
 * flush checks and closes both streams.
 */
package com.vivo.connect.transfer;

import android.os.ParcelFileDescriptor;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.logger.EasyLog;
import androidx.core.util.Preconditions;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * An opaque payload e.g. bytes, file.
 *
 */
public class Payload {
    /**
     * Filled by the factories from a random UUID's low 64 bits, so it can be negative; setId can
     * replace it.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("type")
    @Type
    private int type;

    @SerializedName("bytes")
    @Nullable
    private byte[] bytes;

    @SerializedName("file")
    @Nullable
    private final File payloadFile;

    @SerializedName("stream")
    @Nullable
    private final Stream payloadStream;

    @SerializedName("extra_info")
    @Nullable
    private String extraInfo;

    /**
     * None of the factories set this, so it starts at 0, which is RequestType.WRITE.
     */
    @RequestType
    @SerializedName("requestType")
    private int requestType;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("target_id")
    private String targetId;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("channel")
    private int channel;

    @SerializedName("account")
    private String account;

    @SerializedName("device_name")
    private String deviceName;

    /**
     * The values match the factories: BYTES for fromBytes, FILE for fromFile and STREAM for
     * fromStream.
     */
    public @interface Type {
        int BYTES = 1;
        int FILE = 2;
        int STREAM = 3;
    }

    public @interface RequestType {
        int WRITE = 0;
        int READ = 1;
        int L2CAP = 2;
    }

    @NonNull
    public static Payload fromBytes(@NonNull byte[] bytes) {
        // A null array fails here with a NullPointerException carrying this message, before any id
        // is drawn.
        Preconditions.checkNotNull(bytes, "Cannot create a Payload from null bytes.");
        return fromBytes(bytes, UUID.randomUUID().getLeastSignificantBits());
    }

    @NonNull
    public static Payload fromFile(@NonNull java.io.File file) throws FileNotFoundException {
        // The size is read from file.length() now, so later growth of the file is not reflected.
        // Opening the descriptor can throw FileNotFoundException.
        File f = File.createPayloadFile(file, file.length(), 0);
        return fromFile(f, UUID.randomUUID().getLeastSignificantBits());
    }

    @NonNull
    public static Payload fromStream(@NonNull InputStream inputStream, String fileName, long size) {
        // If the pipe cannot be created, the Stream is still built and its flush later returns
        // false.
        Stream stream = Stream.createPayloadStream(inputStream, fileName, size);
        return fromStream(stream, UUID.randomUUID().getLeastSignificantBits());
    }

    @NonNull
    public static Payload fromFile(@NonNull java.io.File file, long offset) throws FileNotFoundException {
        File f = File.createPayloadFile(file, file.length(), offset);
        return fromFile(f, UUID.randomUUID().getLeastSignificantBits());
    }

    private static Payload fromStream(Stream stream, long id) {
        return new Payload(id, Type.STREAM, null, null, stream);
    }

    private static Payload fromBytes(byte[] bytes, long id) {
        return new Payload(id, Type.BYTES, bytes, null, null);
    }

    private static Payload fromFile(File file, long id) {
        return new Payload(id, Type.FILE, null, file, null);
    }

    private Payload(@NonNull long payloadId, @Type @NonNull int type, @Nullable byte[] bytes, @Nullable File payloadFile, @Nullable Stream payloadStream) {
        this.id = payloadId;
        this.type = type;
        this.bytes = bytes;
        this.payloadFile = payloadFile;
        this.payloadStream = payloadStream;
    }

    /**
     * Shares the same byte array, File and Stream objects as the source, because the getters
     * return the fields themselves. Only targetId, serviceId and extraInfo are carried over;
     * requestType, deviceId, channel, account and deviceName go back to their defaults.
     */
    public static Payload copyFrom(Payload from) {

        Payload payload = new Payload(from.id, from.type, from.asBytes(), from.asFile(), from.asStream());
        payload.setTargetId(from.getTargetId());
        payload.setServiceId(from.getServiceId());
        payload.setExtraInfo(from.getExtraInfo());

        return payload;
    }

    @Nullable
    public byte[] asBytes() {
        return bytes;
    }

    @Nullable
    public File asFile() {
        return payloadFile;
    }

    @Nullable
    public Stream asStream() {
        return payloadStream;
    }

    @Nullable
    public String getExtraInfo() {
        return extraInfo;
    }

    public long getId() {
        return id;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTargetId() {
        return targetId;
    }

    @Type
    public int getType() {
        return type;
    }

    public void setExtraInfo(@Nullable String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setType(@Type int type) {
        this.type = type;
    }

    public void setBytes(@Nullable byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        // Lists only the id and routing fields; the contents of the byte array, file or stream are
        // not included.
        return "Payload{" +
                "id=" + id +
                ", requestType=" + requestType +
                ", serviceId='" + serviceId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }

    /**
     * An opaque file backed payload.
     *
     */
    public static class File {
        /**
         * Null when the File was built from a ParcelFileDescriptor.
         */
        @SerializedName("java_file")
        @Nullable
        private final java.io.File javaFile;

        /**
         * Marked transient, so Gson leaves it out; the descriptor exists only on the in-memory
         * object.
         */
        @SerializedName("file_descriptor")
        private final transient ParcelFileDescriptor fileDescriptor;

        /**
         * Captured once when the File is created, either from java.io.File.length() or from the
         * descriptor's stat size.
         */
        @SerializedName("file_size")
        private final long fileSize;

        @SerializedName("offset")
        private final long offset;

        static File createPayloadFile(
                java.io.File javaFile,
                long fileSize,
                long offset) throws FileNotFoundException {

            Preconditions.checkNotNull(javaFile, "Cannot create Payload.File from null java.io.File.");
            // Directories are rejected before any descriptor is opened.
            if (javaFile.isDirectory()) {
                throw new IllegalArgumentException("Cannot create Payload.File by a  directory");
            }

            // Opened read-only; if the file is missing or cannot be opened, this throws
            // FileNotFoundException.
            ParcelFileDescriptor fd =
                    ParcelFileDescriptor.open(javaFile, ParcelFileDescriptor.MODE_READ_ONLY);

            return new File(javaFile, fd, fileSize, offset);
        }

        static File createPayloadFile(ParcelFileDescriptor parcelFileDescriptor) {
            Preconditions.checkNotNull(
                    parcelFileDescriptor, "Cannot create Payload.File from null ParcelFileDescriptor.");
            // getStatSize returns -1 when the descriptor is not a regular file, so fileSize can be
            // -1 here.
            return new File(null, parcelFileDescriptor, parcelFileDescriptor.getStatSize(), 0);
        }

        static File createPayloadFile(ParcelFileDescriptor parcelFileDescriptor, long offset) {
            Preconditions.checkNotNull(
                    parcelFileDescriptor, "Cannot create Payload.File from null ParcelFileDescriptor.");
            return new File(null, parcelFileDescriptor, parcelFileDescriptor.getStatSize(), offset);
        }

        private File(
                @Nullable java.io.File javaFile,
                ParcelFileDescriptor parcelFileDescriptor,
                long fileSize,
                long offset) {
            this.javaFile = javaFile;
            this.fileDescriptor = parcelFileDescriptor;
            this.fileSize = fileSize;
            this.offset = offset;
        }

        /**
         * @return the backing {@link java.io.File}, or null if this file was created from a
         * ParcelFileDescriptor.
         */
        @Nullable
        public java.io.File asJavaFile() {
            return javaFile;
        }

        public long getOffset() {
            return offset;
        }

        /**
         * @return the size of backing {@link java.io.File}, or size of ParcelFileDescriptor
         */
        public long getSize() {
            return fileSize;
        }

        /**
         * @return the backing {@link ParcelFileDescriptor}.
         */
        @NonNull
        public ParcelFileDescriptor asParcelFileDescriptor() {
            return fileDescriptor;
        }
    }

    /**
     * An opaque stream backed payload.
     *
     */
    public static class Stream {
        public static final String TAG = "Stream";

        @SerializedName("file_name")
        private String fileName;

        /**
         * Holds the pair from createPipe: index 0 is the read end and index 1 is the write end.
         */
        @SerializedName("parcel_fd")
        @Nullable
        private transient ParcelFileDescriptor[] parcelFileDescriptor;

        @Nullable
        private transient InputStream inputStream;

        /**
         * Assigned only inside flush and released by closeStream; it stays null until flush runs.
         */
        private OutputStream outputStream;

        @SerializedName("size")
        private long size;

        /**
         * Checked before each read in flush and never reset. After stopFlush, inputStream is null,
         * so a later flush returns false at its first check.
         */
        private boolean stopFlush = false;

        static Stream createPayloadStream(InputStream inputStream, String fileName, long size) {
            Preconditions.checkNotNull(inputStream, "Cannot create Payload.Stream from null InputStream.");

            // If createPipe throws, pipe stays null. The null check in flush then makes it return
            // false instead of writing.
            ParcelFileDescriptor[] pipe = null;
            try {
                pipe = ParcelFileDescriptor.createPipe();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new Stream(pipe, inputStream, fileName, size);
        }

        private Stream(@Nullable ParcelFileDescriptor[] parcelFileDescriptor, @Nullable InputStream inputStream, String fileName, long size) {
            this.parcelFileDescriptor = parcelFileDescriptor;
            this.inputStream = inputStream;
            this.size = size;
            this.fileName = fileName;
        }

        /**
         * Blocks the calling thread while it copies. Writes to a pipe stall once the pipe's buffer
         * is full, so something must be reading getPipeInputFd at the same time. It returns true
         * when the loop ends normally and false on a missing stream or an IOException.
         */
        public boolean flush() {
            if (inputStream == null || parcelFileDescriptor == null) {
                EasyLog.e(TAG, "flush error", new Throwable("input or output is null!"));
                return false;
            }

            EasyLog.i(TAG, "inputstream size:" + this.size);

            final ParcelFileDescriptor.AutoCloseOutputStream aos;
            // Closing an AutoCloseOutputStream also closes the write-end descriptor, which gives
            // the reader end-of-stream.
            aos = new ParcelFileDescriptor.AutoCloseOutputStream(getPipeOutputFd());
            outputStream = aos;

            final InputStream is = inputStream;
            // Copies in 20 KB chunks.
            byte[] buf = new byte[20480];
            int len;
            long total = 0;
            try {
                // The loop ends on the stop flag, once size bytes have been written, or at end of
                // input. For size 50000, reads of 20480, 20480 and 9040 bring total to 50000 and
                // end the loop. If size is 0 or less, nothing is written and true is returned.
                while (!stopFlush && total < size && (len = is.read(buf)) != -1) {
                    aos.write(buf, 0, len);
                    total += len;
                    if (total >= size) {
                        EasyLog.i(TAG, "flush end");
                        break;
                    }
                }
            } catch (IOException e) {
                // On a read or write failure, the finally block still closes both streams before
                // false is returned.
                EasyLog.e(TAG, "flush error", e);
                return false;
            } finally {
                // Runs on every exit path. It closes the pipe's write end so the reader finishes,
                // and it nulls the input so this Stream cannot be flushed again.
                closeStream();
                EasyLog.i(TAG, "flush finally");
            }
            return true;
        }

        /**
         * Synchronized so that stopFlush and the finally block in flush do not close the same
         * streams at once. Each close has its own try, so a failure closing the input still lets
         * the output close.
         */
        private synchronized void closeStream() {
            EasyLog.i(TAG, "closeStream");
            try {
                EasyLog.i(TAG, "inputStream=" + inputStream + ", outputStream=" + outputStream);
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                EasyLog.i(TAG, "close stream end");
            } catch (IOException e) {
                EasyLog.e(TAG, "close stream error:" + e.toString());
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                    // Set to null after closing, so a second call does not close the stream again.
                    outputStream = null;
                }
                EasyLog.i(TAG, "close outputStream end");
            } catch (IOException e) {
                EasyLog.e(TAG, "close outputStream error:" + e.toString());
            }

        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Returns the stored array as it is, which is null when pipe creation failed.
         */
        @NonNull
        public ParcelFileDescriptor[] getParcelFileDescriptors() {
            return parcelFileDescriptor;
        }

        /**
         * @return the read end of the pipe
         */
        @NonNull
        public ParcelFileDescriptor getPipeInputFd() {
            return parcelFileDescriptor[0];
        }

        /**
         * @return the write end of the pipe
         */
        @NonNull
        public ParcelFileDescriptor getPipeOutputFd() {
            return parcelFileDescriptor[1];
        }

        public long getSize() {
            return size;
        }

        /**
         * Replaces the pipe that getPipeInputFd, getPipeOutputFd and flush use, so it has to
         * happen before flush runs.
         */
        public void setParcelFileDescriptors(ParcelFileDescriptor[] parcelFileDescriptor) {
            this.parcelFileDescriptor = parcelFileDescriptor;
        }

        /**
         * Sets the flag that flush's loop checks. It also closes the input and any output at once,
         * rather than waiting for the loop.
         */
        public void stopFlush() {
            EasyLog.i(TAG, "stopFlush");
            stopFlush = true;
            closeStream();
        }
    }
}
