package uk.co.norrotec.util;

/**
 * Helpers for byte arrays.
 */
public final class Bytes {
	private Bytes() {
	}

	/**
	 * Formats bytes as hex pairs separated by spaces, e.g. "01 03 00 00".
	 * 
	 * @param bytes
	 *            the buffer
	 * @param pos
	 *            the offset of the first byte
	 * @param length
	 *            the number of bytes
	 * @return the formatted bytes
	 */
	public static String toHexString(byte[] bytes, int pos, int length) {
		StringBuilder s = new StringBuilder(length * 3);
		for (int i = pos; i < pos + length; i++) {
			if (i > pos)
				s.append(' ');
			s.append(String.format("%02X", bytes[i] & 0xff));
		}
		return s.toString();
	}
}
