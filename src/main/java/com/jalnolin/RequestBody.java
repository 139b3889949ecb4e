/*
 * A request body reports its media type and byte length and writes its bytes to a DataSink. create
 * wraps a byte array, or a slice of one, as such a body, and that body reports no media type.
 */
package com.jalnolin;

public abstract class RequestBody {
    public abstract BodyMediaType contentType();

    public abstract void writeTo(DataSink sink);

    public static RequestBody create(final BodyMediaType mediaType, final byte[] content) {
        // Reads content.length first, so a null array throws NullPointerException here before the
        // explicit check in the other overload.
        return create(mediaType, content, 0, content.length);
    }

    public static RequestBody create(final BodyMediaType mediaType, final byte[] content, final int offset, final int byteCount) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        // The range is checked once here; the array is not copied, so changes to it before writeTo
        // appear in the written bytes.
        RangeChecks.checkOffsetAndCount(content.length, offset, byteCount);
        return new RequestBody() {
            // Example: offset 2 and byteCount 3 on a 10-byte array report length 3 and write the
            // bytes at indexes 2 to 4.
            public long contentLength() {
                return (long) byteCount;
            }

            // The body created here never reports a media type.
            public BodyMediaType contentType() {
                return null;
            }

            public void writeTo(DataSink sink) {
                sink.write(content, offset, byteCount);
            }
        };
    }

    public abstract long contentLength();
}
