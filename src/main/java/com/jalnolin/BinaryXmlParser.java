package com.jalnolin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the string pool of a compiled (binary) Android XML file such as an APK's
 * AndroidManifest.xml: the XML chunk header, then the pool chunk with its UTF-8 or UTF-16 strings.
 */
public class BinaryXmlParser {
	/**
	 * Chunk type ids and the pool's UTF-8 flag bit, as in Android's binary resource format.
	 */
	private static final int XML_CHUNK = 0x0003, STRING_POOL_CHUNK = 0x0001, UTF8_FLAG = 1 << 8;

	public StringPool stringPool = new StringPool();

	public void parse(byte[] xml) throws Exception {
		ByteBuffer in = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN);
		if (in.getShort(0) != XML_CHUNK)
			throw new IllegalArgumentException("Not a binary XML file");
		// Offset 2 is the XML chunk's header size, and the string pool chunk begins right after
		// that header.
		int pool = in.getShort(2) & 0xffff;
		if (in.getShort(pool) != STRING_POOL_CHUNK)
			throw new IllegalArgumentException("No string pool");
		// Pool header fields, relative to the pool start: count at 8, flags at 16, strings offset
		// at 20. The 28-byte header is followed by one 4-byte offset per string.
		int count = in.getInt(pool + 8);
		boolean utf8 = (in.getInt(pool + 16) & UTF8_FLAG) != 0;
		int stringsStart = pool + in.getInt(pool + 20);
		for (int i = 0; i < count; i++) {
			int at = stringsStart + in.getInt(pool + 28 + 4 * i);
			stringPool.strings.put(i, utf8 ? readUtf8(in, at) : readUtf16(in, at));
		}
	}

	private static String readUtf8(ByteBuffer in, int at) {
		// Each length is 1 byte, or 2 when the high bit is set. For example, 0x81 0x2C gives (1 <<
		// 8) | 0x2C = 300 bytes.
		at += (in.get(at) & 0x80) != 0 ? 2 : 1; // length in UTF-16 units, not needed
		int length = in.get(at) & 0xff;
		if ((length & 0x80) != 0) {
			length = ((length & 0x7f) << 8) | (in.get(at + 1) & 0xff);
			at += 2;
		} else {
			at += 1;
		}
		// in.array() is the wrapped xml array, and wrap starts at offset 0, so buffer positions
		// are array indexes.
		return new String(in.array(), at, length, StandardCharsets.UTF_8);
	}

	private static String readUtf16(ByteBuffer in, int at) {
		int length = in.getShort(at) & 0xffff;
		// A set high bit marks a two-unit length, e.g. 0x8001 then 0x0000 gives 65536 units.
		if ((length & 0x8000) != 0) {
			length = ((length & 0x7fff) << 16) | (in.getShort(at + 2) & 0xffff);
			at += 4;
		} else {
			at += 2;
		}
		// The length counts UTF-16 units, two bytes each.
		return new String(in.array(), at, length * 2, StandardCharsets.UTF_16LE);
	}
}
