package uk.co.norrotec.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * Numeric data types, and their conversion to and from text format.
 */
public final class Numeric {

	/** Specify using unsigned decimal when converting to and from a string. */
	public static final int RADIX_UNSIGNED_DECIMAL = 0;
	/** Specify using characters when converting to and from a string. */
	public static final int RADIX_CHAR = -1;

	/** Once created, the value and type of a Datum does not change. */
	public interface Value {

		/**
		 * Get the type the type of this field.
		 * 
		 * @return the type
		 */
		public Numeric.Type getType();

		/**
		 * Get the long value. If this field contains a floating-point value, the
		 * value is truncated before being returned. If the datum is undefined,
		 * 0 is returned.
		 * 
		 * @return the value
		 */
		public long getLongValue();

		/**
		 * Get the double value. If this field contains an integer value, the value
		 * should be converted to double without losing precision before being
		 * returned. If the datum is undefined, 0 is returned.
		 * 
		 * @return the value
		 */
		public double getDoubleValue();

		/**
		 * Determine whether the datum is undefined.
		 * 
		 * @return true if the value is defined
		 */
		public boolean isDefined();

		/**
		 * Represent the value as a string, using the specified radix. This has no
		 * effect for variables of floating-point type.
		 * 
		 * @param radix
		 *          the radix to use for the representation
		 * @return a string representing the value of the field, or the empty string
		 *         if no value is defined
		 */
		public String toString(int radix);

		/**
		 * Represent the value as a string, using the specified scale and offset.
		 * 
		 * @param offset
		 *          to add before dividing by scale and converting to text
		 * @param scale
		 *          to divide by before converting to text
		 * @param lowStateIsZero
		 *          true if an integral value is to be treated as signed
		 * @return a string representing the value of the field, or the empty string
		 *         if no value is defined
		 */
		public String toString(double offset, double scale, boolean lowStateIsZero);

		/**
		 * Compare if this value matches the argument. The values must be of the
		 * same class and type; if both are defined, their values must also be
		 * equal.
		 * 
		 * @param other
		 *          the value to match against
		 * @return true if this value matches the argument
		 */
		public boolean matches(Value other);
	}

	private static final BigInteger MIN_SIGNED_LONG = BigInteger
			.valueOf(Long.MIN_VALUE);
	private static final BigInteger MAX_SIGNED_LONG = BigInteger
			.valueOf(Long.MAX_VALUE);
	// 2^64, used to convert between signed and unsigned 64-bit values.
	private static final BigInteger TWO_POWER_64 = MAX_SIGNED_LONG.add(
			BigInteger.valueOf(1)).multiply(BigInteger.valueOf(2));

	private Numeric() {
	}
	
	/**
	 * Match an array of values against another array, element by element.
	 * 
	 * @param values
	 *          the array to match against
	 * @param others
	 *          the array to match with
	 * @return true if both arrays have the same length and each member of the
	 *         first array matches the corresponding member of the second array
	 */
	public static boolean matches(Value[] values, Value[] others) {
		// Arrays of different length never match. Two empty arrays match.
		if (values.length != others.length) {
			return false;
		}
		for (int i = 0; i < values.length; i++) {
			if (!values[i].matches(others[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Determine whether the offset and the inverse of the scale are both
	 * integers within the range of a long.
	 * 
	 * @param offset
	 * @param scale
	 * @return true if an integral value is to be used
	 */
	private static boolean canUseIntegral(double offset, double scale) {
		double inverse = 1.0 / scale;
		return Math.floor(inverse) == inverse && Math.floor(offset) == offset
				&& inverse >= Long.MIN_VALUE && inverse <= Long.MAX_VALUE
				&& offset >= Long.MIN_VALUE && offset <= Long.MAX_VALUE;
	}

	/**
	 * Get a string describing the radix, for use in error messages.
	 * 
	 * @param radix
	 *          input, radix
	 * @return a string describing the radix in 'word' form
	 */
	private static String radixString(int radix) {
		String s = "a";
		switch (radix) {
		// Other radixes fall back to the bare article "a".
		case RADIX_UNSIGNED_DECIMAL:
			s = "an unsigned decimal";
			break;
		case 10:
			s = "a decimal";
			break;
		case 8:
			s = "an octal";
			break;
		case 2:
			s = "a binary";
			break;
		case 16:
			s = "a hexadecimal";
			break;
		default:
			// Return default
		}
		return s;
	}

	/**
	 * Get a string describing the type (integer or number). This is used in error
	 * messages.
	 * 
	 * @param offset
	 *          input, offset applied to the data
	 * @param scale
	 *          input, scale applied to the data
	 * 
	 * @return a string describing the type of data in 'word' format
	 */
	private static String typeString(double offset, double scale) {
		if (canUseIntegral(offset, scale)) {
			return "an integer";
		}
		return "a number";
	}

	/**
	 * The numeric data type identifies the size and format of a Numeric.
	 */
	public enum Type {
		/** Single boolean value. */
		int1(false, 0) {
			@Override
			protected boolean checkSignedRange(long val) {
				return val == 0 || val == 1;
			}

			@Override
			protected boolean checkUnsignedRange(long val) {
				return val == 0 || val == 1;
			}

			@Override
			protected long signedVal(long val) {
				// Signed and unsigned values are the same.
				return val;
			}

			@Override
			protected void valueError(int radix) throws ValueException {
				throw new ValueException("Must be 0 or 1");
			}

			@Override
			protected void valueError(double offset, double scale, boolean signed)
					throws ValueException {
				throw new ValueException("Must be " + toString(0, offset, scale)
						+ " or " + toString(1, offset, scale));
			}

			@Override
			public Value createValue(long val) {
				// int1 accepts only 0 and 1, so it always returns one of the shared instances.
				if (val == 0) {
					return zero;
				}
				if (val == 1) {
					return one;
				}
				throw new IllegalArgumentException("Value out of range");
			}

			@Override
			public Value createValue(double fVal) {
				return createValue(longValue(fVal));
			}
		},
		/** Single byte value (signed or unsigned) */
		int8(false, 1) {
			@Override
			protected boolean checkSignedRange(long val) {
				return val >= Byte.MIN_VALUE && val <= Byte.MAX_VALUE;
			}

			@Override
			protected boolean checkUnsignedRange(long val) {
				return val >= 0 && val <= 0xff;
			}

			@Override
			protected long signedVal(long val) {
				return (byte) val;
			}

			@Override
			protected void valueError(int radix) throws ValueException {
				String s;
				if (radix == 10) {
					s = Long.toString(Byte.MIN_VALUE) + " to "
							+ Long.toString(Byte.MAX_VALUE);
				} else {
					// Non-decimal radixes show the unsigned range in that radix, for example "0 to
					// ff" in hex.
					s = "0 to " + toString(0xff, radix);
				}
				throw new ValueException("Must be " + radixString(radix)
						+ " integer in the range " + s);
			}

			@Override
			protected void valueError(double offset, double scale, boolean signed)
					throws ValueException {
				String s;
				if (signed) {
					s = toString(Byte.MIN_VALUE, offset, scale) + " to "
							+ toString(Byte.MAX_VALUE, offset, scale);
				} else {
					s = toString(0, offset, scale) + " to "
							+ toString(0xff, offset, scale);
				}
				throw new ValueException("Must be " + typeString(offset, scale)
						+ " in the range " + s);
			}

			@Override
			public Value createValue(long val) {
				if (val == 0) {
					return zero;
				}
				if (val == 1) {
					return one;
				}
				// Both the signed and the unsigned range are accepted, and the value is then
				// masked. For example -1 is stored as 0xff (255); signedVal turns it back into -1
				// when a signed view is needed.
				if (val < Byte.MIN_VALUE || val > 0xff) {
					throw new IllegalArgumentException("Value out of range");
				}
				return new LongValue(this, val & 0xff);
			}

			@Override
			public Value createValue(double fVal) {
				return createValue(longValue(fVal));
			}
		},
		/** Two byte value (signed or unsigned) */
		int16(false, 2) {
			@Override
			protected boolean checkSignedRange(long val) {
				return val >= Short.MIN_VALUE && val <= Short.MAX_VALUE;
			}

			@Override
			protected boolean checkUnsignedRange(long val) {
				return val >= 0 && val <= 0xffff;
			}

			@Override
			protected long signedVal(long val) {
				return (short) val;
			}

			@Override
			protected void valueError(int radix) throws ValueException {
				String s;
				if (radix == 10) {
					s = Long.toString(Short.MIN_VALUE) + " to "
							+ Long.toString(Short.MAX_VALUE);
				} else {
					s = "0 to " + toString(0xffff, radix);
				}
				throw new ValueException("Must be " + radixString(radix)
						+ " integer in the range " + s);
			}

			@Override
			protected void valueError(double offset, double scale, boolean signed)
					throws ValueException {
				String s;
				if (signed) {
					s = toString(Short.MIN_VALUE, offset, scale) + " to "
							+ toString(Short.MAX_VALUE, offset, scale);
				} else {
					s = toString(0, offset, scale) + " to "
							+ toString(0xffff, offset, scale);
				}
				throw new ValueException("Must be " + typeString(offset, scale)
						+ " in the range " + s);
			}

			@Override
			public Value createValue(long val) {
				if (val == 0) {
					return zero;
				}
				if (val == 1) {
					return one;
				}
				if (val < Short.MIN_VALUE || val > 0xffff) {
					throw new IllegalArgumentException("Value out of range");
				}
				return new LongValue(this, val & 0xffff);
			}

			@Override
			public Value createValue(double fVal) {
				return createValue(longValue(fVal));
			}
		},
		/** Four byte value (signed or unsigned) */
		int32(false, 4) {
			@Override
			protected boolean checkSignedRange(long val) {
				return val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE;
			}

			@Override
			protected boolean checkUnsignedRange(long val) {
				return val >= 0L && val <= 0xffffffffL;
			}

			@Override
			protected long signedVal(long val) {
				return (int) val;
			}

			@Override
			protected void valueError(int radix) throws ValueException {
				String s;
				if (radix == 10) {
					s = Long.toString(Integer.MIN_VALUE) + " to "
							+ Integer.toString(Integer.MAX_VALUE);
				} else {
					s = "0 to " + toString(0xffffffffL, radix);
				}
				throw new ValueException("Must be " + radixString(radix)
						+ " integer in the range " + s);
			}

			@Override
			protected void valueError(double offset, double scale, boolean signed)
					throws ValueException {
				String s;
				if (signed) {
					s = toString(Integer.MIN_VALUE, offset, scale) + " to "
							+ toString(Integer.MAX_VALUE, offset, scale);
				} else {
					s = toString(0, offset, scale) + " to "
							+ toString(0xffffffffL, offset, scale);
				}
				throw new ValueException("Must be " + typeString(offset, scale)
						+ " in the range " + s);
			}

			@Override
			public Value createValue(long val) {
				if (val == 0) {
					return zero;
				}
				if (val == 1) {
					return one;
				}
				if (val < Integer.MIN_VALUE || val > 0xffffffffL) {
					throw new IllegalArgumentException("Value out of range");
				}
				return new LongValue(this, val & 0xffffffffL);
			}

			@Override
			public Value createValue(double fVal) {
				return createValue(longValue(fVal));
			}
		},
		/** Eight byte value (signed or unsigned) */
		int64(false, 8) {
			@Override
			protected boolean checkSignedRange(long val) {
				return true; // Every long value is in range
			}

			@Override
			protected boolean checkUnsignedRange(long val) {
				return true; // Every long value is in range
			}

			@Override
			protected long signedVal(long val) {
				return val;
			}

			@Override
			protected void valueError(int radix) throws ValueException {
				throw new ValueException("Must be " + radixString(radix) + " integer");
			}

			@Override
			protected void valueError(double offset, double scale, boolean signed)
					throws ValueException {
				// valueError(int) always throws, so the range text below is only built for a
				// configured scale or offset.
				if (scale == 1 && offset == 0) {
					valueError(signed ? 10 : RADIX_UNSIGNED_DECIMAL);
				}
				String s;
				if (signed) {
					s = toString(Long.MIN_VALUE, offset, scale) + " to "
							+ toString(Long.MAX_VALUE, offset, scale);
				} else {
					// The unsigned upper bound is given as a double because it exceeds the long
					// range.
					s = toString(0, offset, scale) + " to "
							+ toString(1.8446744073709551616e19, offset, scale);
				}
				throw new ValueException("Must be " + typeString(offset, scale)
						+ " in the range " + s);
			}

			@Override
			public Value createValue(long val) {
				if (val == 0) {
					return zero;
				}
				if (val == 1) {
					return one;
				}
				return new LongValue(this, val);
			}

			@Override
			public Value createValue(double fVal) {
				return createValue(longValue(fVal));
			}
		},
		/** Four byte value (floating point) */
		float32(true, 4) {
			@Override
			protected boolean checkSignedRange(long val) {
				// This goes beyond the range of the long datatype
				return true;
			}

			@Override
			protected boolean checkUnsignedRange(long val) {
				// This goes beyond the range of the long datatype
				return true;
			}

			@Override
			protected long signedVal(long val) {
				return val;
			}

			@Override
			protected void valueError(int radix) throws ValueException {
				throw new ValueException("Must be a decimal number");
			}

			@Override
			protected void valueError(double offset, double scale, boolean signed)
					throws ValueException {
				throw new ValueException("Must be a decimal number");
			}

			@Override
			public Value createValue(long val) {
				return createValue((double) val);
			}

			@Override
			public Value createValue(double fVal) {
				if (fVal == 0) {
					return zero;
				}
				if (fVal == 1) {
					return one;
				}
				// The value is rounded to single precision, though it is stored as a double.
				return new DoubleValue(this, (float) fVal);
			}

			@Override
			public Value fromString(String s, int radix) throws ValueException {
				if (s.equals("")) {
					return undef;
				}
				try {
					// Text that is only whitespace trims to "" and is reported as a value error,
					// not as undef.
					return createValue(Float.parseFloat(s.trim()));
				} catch (NumberFormatException e1) {
					// valueError is declared void but always throws. The AssertionError satisfies
					// Java's need for a return or throw here.
					valueError(radix);
					throw new AssertionError("Unreachable");
				}
			}

			@Override
			protected String toString(double val, double offset, double scale) {
				if (offset == 0 && scale == 1) {
					// Float.toString keeps the float's own shortest form. Printing the
					// float-rounded value as a double would show digits like 0.10000000149011612
					// for 0.1.
					return Float.toString((float) val);
				}
				return Double.toString((val + offset) / scale);
			}

			@Override
			protected String toString(double val) {
				return Float.toString((float) val);
			}
		},
		/** Eight byte value (floating point) */
		float64(true, 8) {
			@Override
			protected boolean checkSignedRange(long val) {
				// This goes beyond the range of the long datatype
				return true;
			}

			@Override
			protected boolean checkUnsignedRange(long val) {
				// This goes beyond the range of the long datatype
				return true;
			}

			@Override
			protected long signedVal(long val) {
				return val;
			}

			@Override
			protected void valueError(int radix) throws ValueException {
				throw new ValueException("Must be a decimal number");
			}

			@Override
			protected void valueError(double offset, double scale, boolean signed)
					throws ValueException {
				throw new ValueException("Must be a decimal number");
			}

			@Override
			public Value createValue(long lVal) {
				return createValue((double) lVal);
			}

			@Override
			public Value createValue(double val) {
				if (val == 0) {
					return zero;
				}
				if (val == 1) {
					return one;
				}
				return new DoubleValue(this, val);
			}
		};

		/** The size of the type in bytes. */
		private final int size;
		/** Flag indicating whether this is a floating-point type. */
		private final boolean isFloat;
		/** A zero value of this type. */
		public final Value zero;
		/** A one value of this type. */
		public final Value one;
		/** An undefined value of this type. */
		public final Value undef;

		private Type(boolean floatingPoint, int byteCount) {
			this.isFloat = floatingPoint;
			this.size = byteCount;
			// zero, one and undef are built once per constant, and createValue returns these
			// shared instances for 0 and 1.
			zero = isFloat ? new DoubleValue(this, 0.0) : new LongValue(this, 0);
			one = isFloat ? new DoubleValue(this, 1) : new LongValue(this, 1);
			undef = isFloat ? new DoubleValue(this) : new LongValue(this);
		}

		/**
		 * Get the size in bytes of the field.
		 * 
		 * @return the size of the field in bytes
		 */
		public int getSize() {
			return this.size;
		}

		/**
		 * Get flag indicating whether this is a float or integer type.
		 * 
		 * @return true if this is a float, false if it's an integer
		 */
		public boolean isFloat() {
			return this.isFloat;
		}

		/**
		 * Determine if this value is within the range of the signed form of this
		 * type.
		 * 
		 * @param value
		 *          value to check
		 * @return true if value is valid in signed form
		 */
		protected abstract boolean checkSignedRange(long value);

		/**
		 * Determine if this value is within the range of the unsigned form of this
		 * type.
		 * 
		 * @param value
		 *          value to check
		 * @return true if value is valid in unsigned form
		 */
		protected abstract boolean checkUnsignedRange(long value);

		/**
		 * Check if a value is in range for this type.
		 * 
		 * @param value
		 *          value to check
		 * @return true if value is valid for this type, signed or unsigned
		 */
		protected boolean checkRange(long value) {
			return checkSignedRange(value) || checkUnsignedRange(value);
		}

		/**
		 * Get the signed value of an integer of this type's size, by sign
		 * extension from the top bit of the type.
		 * 
		 * @param longValue
		 *          input, value to work with
		 * @return the sign-extended value
		 */
		protected abstract long signedVal(long longValue);

		/**
		 * Throw a ValueException to indicate that the string-to-value conversion
		 * failed, using a unit of one and an offset of 0.
		 * 
		 * @param radix
		 *          input, radix
		 * @throws ValueException
		 *           to indicate invalid number
		 */
		protected abstract void valueError(int radix) throws ValueException;

		/**
		 * Throw a ValueException to indicate that the String conversion in the
		 * field failed.
		 * 
		 * @param offset
		 *          input, offset to use for value
		 * @param scale
		 *          input, scale to use for value
		 * @param signed
		 *          input, true if signed number expected
		 * @throws ValueException
		 *           to indicate invalid number
		 */
		protected abstract void valueError(double offset, double scale,
				boolean signed) throws ValueException;

		/**
		 * Convert a string to a value with the data type.
		 * 
		 * @param text
		 *          input, a string to convert
		 * @param radix
		 *          input, radix to use
		 * @return the numeric value generated from the string
		 * @throws ValueException
		 *           to indicate conversion failure
		 */
		public Value fromString(String text, int radix) throws ValueException {

			try {
				if (this.isFloat) {
					if (text.equals("")) {
						return undef;
					}
					return createValue(Double.parseDouble(text.trim()));
				}
				switch (radix) {
				case RADIX_CHAR:
					try {
						// The limit counts UTF-8 bytes, not characters. A character needing two
						// bytes fits int16 but not int8.
						byte[] buf = text.getBytes("UTF-8");
						if (buf.length > size) {
							throw new ValueException("Must be character"
									+ (size == 1 ? "" : "s") + " representible in "
									+ "UTF-8 using " + size + " byte" + (size == 1 ? "" : "s"));
						}
						// Bytes are packed big-endian and left-aligned, with the unused trailing
						// bytes set to spaces. For int16, "A" becomes 0x4120. The empty-string
						// check comes after this switch, so empty text here gives all spaces, not
						// undef.
						long longValue = 0;
						for (int i = 0; i < size; i++) {
							longValue <<= 8;
							if (i < buf.length) {
								longValue |= buf[i] & 0xff;
							} else {
								longValue |= 0x20; // Pad with spaces
							}
						}
						return createValue(longValue);
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is a charset every Java platform must support, so this cannot be
						// reached.
						throw new AssertionError("Unreachable");
					}
				default:
					break;
				}
				if (text.equals("")) {
					return undef;
				}
				// Every radix except unsigned decimal on an 8-byte type is parsed here: signed
				// decimal with Long.parseLong, the others unsigned, so an int64 with its top bit
				// set reads back in hex, octal or binary, and a sign is refused.
				if (radix != RADIX_UNSIGNED_DECIMAL || size != 8) {
					long longValue = radix == 10 ? Long.parseLong(text.trim(), 10)
							: Long.parseUnsignedLong(text.trim(),
									radix == RADIX_UNSIGNED_DECIMAL ? 10 : radix);
					// Only radix 10 is signed. Other radixes must give the unsigned range, so for
					// int8 "ff" in hex is accepted as 255, while "255" in radix 10 is rejected
					// because the signed range ends at 127.
					if (radix == 10) {
						if (!checkSignedRange(longValue)) {
							valueError(radix);
						}
					} else {
						if (!checkUnsignedRange(longValue)) {
							valueError(radix);
						}
					}
					return createValue(longValue);
				}
				/*
				 * Unsigned 64-bit decimal: parse as a BigInteger, check it is in the
				 * range 0 to 2^64 - 1, and map values above Long.MAX_VALUE onto the
				 * negative longs with the same bit pattern.
				 */
				BigInteger v = new BigInteger(text.trim());
				if (v.compareTo(BigInteger.ZERO) < 0) {
					valueError(radix);
				}
				if (v.compareTo(TWO_POWER_64) >= 0) {
					valueError(radix);
				}
				if (v.compareTo(MAX_SIGNED_LONG) > 0) {
					v = v.subtract(TWO_POWER_64);
				}
				return createValue(v.longValue());
			} catch (NumberFormatException e) {
				valueError(radix);
				throw new AssertionError("Unreachable");
			}
		}

		/**
		 * Convert a string representation of the field to a value, taking into
		 * account the scale and offset of the field. The parsed number is
		 * multiplied by the scale and the offset is subtracted. If the offset and
		 * the inverse of the scale are integers, integer arithmetic is used.
		 * 
		 * @param text
		 *          input, the string to convert to a value
		 * @param offset
		 *          input, the offset to subtract after applying the scale
		 * @param scale
		 *          input, scale by which to multiply the number
		 * @param signed
		 *          input, true if the field is signed
		 * @return the value which is equivalent to the string, after application of
		 *         scale and offset to the value
		 * @throws ValueException
		 *           to indicate conversion failure
		 */
		public Value fromString(String text, double offset, double scale,
				boolean signed) throws ValueException {
			if (text.equals("")) {
				return undef;
			}
			// If scale and offset haven't been configured, this just does the same
			// as fromString with a decimal radix.
			if (offset == 0 && scale == 1) {
				// With no scale or offset, signed input is parsed as radix 10 and unsigned input
				// as unsigned decimal.
				return fromString(text, signed ? 10 : RADIX_UNSIGNED_DECIMAL);
			}
			try {
				if (this.isFloat) {
					// Floating-point fields apply the scale and offset with no range check.
					return createValue(Double.parseDouble(text.trim()) * scale - offset);
				}
				double doubleVal;
				if (canUseIntegral(offset, scale)) {
					/*
					 * Use integral arithmetic: divide by the inverse of the scale, then
					 * subtract the offset.
					 */
					BigInteger integer = (new BigInteger(text.trim())).divide(BigInteger
							.valueOf((long) (1 / scale)));
					integer = integer.subtract(BigInteger.valueOf((long) offset));
					long longValue = integer.longValue();
					if (signed) {
						// The BigInteger bounds are checked before the type range because
						// longValue() keeps only the low 64 bits, so an oversized result would
						// otherwise wrap into range.
						if (integer.compareTo(MIN_SIGNED_LONG) < 0
								|| integer.compareTo(MAX_SIGNED_LONG) > 0
								|| !checkSignedRange(longValue)) {
							valueError(offset, scale, signed);
						}
					} else {
						// Unsigned results may reach 2^64 - 1. Those above Long.MAX_VALUE become
						// negative longs, and only int64 accepts those in checkUnsignedRange.
						if (integer.compareTo(BigInteger.ZERO) < 0
								|| integer.compareTo(TWO_POWER_64) >= 0
								|| !checkUnsignedRange(longValue)) {
							valueError(offset, scale, signed);
						}
					}
					return createValue(longValue);
				}
				doubleVal = Double.parseDouble(text.trim()) * scale - offset;
				// NaN must be tested explicitly because every comparison with NaN is false. The
				// cast below is checked against the type range after truncation.
				if (doubleVal < Long.MIN_VALUE || doubleVal > Long.MAX_VALUE
						|| Double.isNaN(doubleVal)) {
					valueError(offset, scale, signed);
				}
				if (signed ? !checkSignedRange((long) doubleVal) : !checkUnsignedRange((long) doubleVal)) {
					valueError(offset, scale, signed);
				}
				return createValue((long) doubleVal);
			} catch (NumberFormatException e) {
				valueError(offset, scale, signed);
				throw new AssertionError("Unreachable");
			}
		}

		protected String toString(long val, int radix) {
			switch (radix) {
			case RADIX_UNSIGNED_DECIMAL:
				// Only int64 can hold a negative stored value, since smaller types are masked on
				// creation. For example -1 prints as 18446744073709551615.
				if (size == 8 && val < 0) {
					return BigInteger.valueOf(val).add(TWO_POWER_64).toString();
				}
				return "" + val;
			case 10:
				// For int8, a stored 200 prints as -56.
				return "" + signedVal(val);
			case RADIX_CHAR:
				byte[] buf = new byte[size];
				long longValue = val;
				// This reverses the packing done in fromString: the lowest byte of the value
				// becomes the last character. The padding spaces are returned as part of the
				// string.
				for (int i = buf.length - 1; i >= 0; i--) {
					buf[i] = (byte) longValue;
					longValue >>= 8;
				}
				try {
					return new String(buf, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new AssertionError("Unreachable");
				}
			case 8:
				return Long.toOctalString(val);
			case 2:
				// Padding is to the full bit width of the type. Octal and hex output are not
				// padded.
				String s = Long.toBinaryString(val);
				while (s.length() < size * 8) {
					s = "0" + s; // Add leading '0's to binary string
				}
				return s;
			case 16:
				return Long.toHexString(val);
			default:
				throw new IllegalArgumentException("Invalid radix " + radix);
			}
		}

		/**
		 * Represent a value using the scale and offset of the field. The result is
		 * either an integral value representing the value in terms of the field's
		 * engineering scale, or a floating point value representing the value in
		 * terms of the field's engineering scale.
		 * 
		 * @param value
		 *          the value to convert
		 * @param offset
		 *          the offset to add before multiplying by the reciprocal of the
		 *          scale
		 * @param scale
		 *          the scale by which to divide the number
		 * @return a string representing the value of the field, after removal of
		 *         scale and offset settings
		 */
		protected String toString(long value, double offset, double scale) {
			// Integer arithmetic retains full precision when it can be used.
			if (canUseIntegral(offset, scale)) {
				BigInteger integer = BigInteger.valueOf(value);
				integer = integer.add(BigInteger.valueOf((long) offset));
				integer = integer.multiply(BigInteger.valueOf((long) (1 / scale)));
				return integer.toString();
			} else {
				return toString((double) value, offset, scale);
			}
		}

		protected String toString(double val, double offset, double scale) {
			return Double.toString((val + offset) / scale);
		}

		protected String toString(double val) {
			return Double.toString(val);
		}

		public abstract Value createValue(long lVal);

		public abstract Value createValue(double fVal);

		/**
		 * Convert a floating-point value to a long.
		 * 
		 * @param fVal
		 *          the value to convert.
		 * @return the long representing the value
		 * @throws IllegalArgumentException
		 *           if the value cannot be represented as a long
		 */
		protected long longValue(double fVal) {
			// Comparisons with NaN are false, so NaN needs its own test.
			if (fVal < Long.MIN_VALUE || fVal > Long.MAX_VALUE || Double.isNaN(fVal)) {
				throw new IllegalArgumentException("Value out of range");
			}
			return (long) fVal;
		}

		public Value createValue(Value val) {
			if (isFloat()) {
				// A float target takes the source's double view, which is sign-extended for
				// integers. An integer target takes getLongValue, which is the stored unsigned
				// pattern for integer sources and the truncated value for float sources.
				return createValue(val.getDoubleValue());
			}
			return createValue(val.getLongValue());
		}

		/**
		 * Create an array of zeroes of the specified size.
		 * 
		 * @param size
		 *          the size of the array
		 * @return an array of zeroes (of the appropriate size)
		 */
		public Value[] createZeroArray(int size) {
			Value[] array = new Value[size];
			for (int i = 0; i < size; i++) {
				array[i] = zero;
			}
			return array;
		}

		/**
		 * Create an array of undefined values of the specified size (with the
		 * appropriate type).
		 * 
		 * @param size
		 *          the size of the array
		 * @return an array of undefined values
		 */
		public Value[] createUndefArray(int size) {
			Value[] array = new Value[size];
			for (int i = 0; i < size; i++) {
				array[i] = undef;
			}
			return array;
		}
	}

	/**
	 * The Value implementation which handles integral types.
	 *
	 */
	private static class LongValue implements Value {
		private final Numeric.Type type;
		private final long value;
		/** Flag indicating whether or not this value is defined */
		private final boolean defined;

		private LongValue(Numeric.Type type, long longValue, boolean defined) {
			this.type = type;
			this.value = longValue;
			this.defined = defined;
		}

		private LongValue(Numeric.Type type, long val) {
			this(type, val, true); // value is defined
		}

		private LongValue(Numeric.Type type) {
			this(type, 0, false); // value is undefined
		}

		@Override
		public Type getType() {
			return this.type;
		}

		@Override
		public long getLongValue() {
			return this.value;
		}

		@Override
		public double getDoubleValue() {
			// Integer types store the unsigned bit pattern, so the double view is sign-extended
			// first. An int16 holding 0xffff reports 65535 from getLongValue but -1.0 from
			// getDoubleValue.
			return this.type.signedVal(this.value);
		}

		@Override
		public boolean isDefined() {
			return this.defined;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof LongValue)) {
				return false;
			}
			LongValue other = (LongValue) obj;
			if (other.getType() != this.type) {
				return false;
			}
			if (other.defined != this.defined) {
				return false;
			}
			return other.value == this.value;
		}

		@Override
		public boolean matches(Value other) {
			if (!(other instanceof LongValue)) {
				return false;
			}
			LongValue otherLong = (LongValue) other;
			if (otherLong.getType() != this.type) {
				return false;
			}
			// An undefined value acts as a wildcard: it matches any value of the same class and
			// type, defined or not.
			if (this.defined && otherLong.defined) {
				return otherLong.value == this.value;
			}

			return true;
		}

		@Override
		public int hashCode() {
			// Equal values share the same stored value, so they hash alike. zero and undef both
			// hash to 0 but are still unequal because the defined flag differs.
			return (int) this.value;
		}

		@Override
		public String toString(int radix) {
			if (!this.defined) {
				return "";
			}
			return this.type.toString(this.value, radix);
		}

		@Override
		public String toString(double offset, double scale, boolean lowStateIsZero) {
			if (!this.defined) {
				return "";
			}
			// When lowStateIsZero is true the stored pattern is sign-extended before scaling;
			// otherwise it is scaled as unsigned.
			return this.type.toString(lowStateIsZero ? this.type.signedVal(this.value)
					: this.value, offset, scale);
		}

		@Override
		public String toString() {
			return this.toString(10);
		}
	}

	/**
	 * The Value implementation which handles float and double types.
	 *
	 */
	private static class DoubleValue implements Value {

		/** The numeric type of this value. */
		private final Type type;
		/** The value. */
		private final double value;
		/** Flag indicating whether or not this value is defined. */
		private final boolean defined;

		/**
		 * Construct a value of the given type with the defined flag as specified.
		 * 
		 * @param deviceType
		 *          the Type of value to create
		 * @param value
		 *          the value to store
		 * @param defined
		 *          true if the value is defined
		 */
		private DoubleValue(Type deviceType, double value, boolean defined) {
			this.type = deviceType;
			this.value = value;
			this.defined = defined;
		}

		private DoubleValue(Numeric.Type type, double floatValue) {
			this(type, floatValue, true); // value is defined
		}

		private DoubleValue(Numeric.Type type) {
			this(type, 0, false); // value is undefined
		}

		@Override
		public Type getType() {
			return this.type;
		}

		@Override
		public long getLongValue() {
			// Values outside the long range, and NaN, give 0 rather than being clamped.
			if (this.value < Long.MIN_VALUE || this.value > Long.MAX_VALUE
					|| Double.isNaN(this.value)) {
				return 0;
			}
			return (long) this.value;
		}

		@Override
		public double getDoubleValue() {
			return this.value;
		}

		@Override
		public boolean isDefined() {
			return this.defined;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof DoubleValue)) {
				return false;
			}
			DoubleValue other = (DoubleValue) obj;
			if (other.getType() != this.type) {
				return false;
			}
			if (other.defined != this.defined) {
				return false;
			}
			// NaN is treated as equal to NaN so that equals stays reflexive for NaN values.
			if (Double.isNaN(this.value)) {
				return Double.isNaN(other.value);
			}
			return other.value == this.value;
		}

		@Override
		public boolean matches(Value other) {
			if (!(other instanceof DoubleValue)) {
				return false;
			}
			DoubleValue otherDouble = (DoubleValue) other;
			if (otherDouble.getType() != this.type) {
				return false;
			}
			if (this.defined && otherDouble.defined) {
				// This uses ==, so unlike equals, two defined NaN values do not match here.
				return otherDouble.value == this.value;
			}

			return true;
		}

		@Override
		public int hashCode() {
			return (int) this.value;
		}

		@Override
		public String toString(int radix) {
			if (!this.defined) {
				return "";
			}
			return this.type.toString(this.value);
		}

		@Override
		public String toString(double offset, double scale, boolean lowStateIsZero) {
			if (!this.defined) {
				return "";
			}
			return this.type.toString(this.value, offset, scale);
		}

		@Override
		public String toString() {
			return this.toString(10);
		}
	}

	/**
	 * A SimpleVariable to hold a Numeric.Value (a long or double value).
	 *
	 */
	public static class Variable extends
			SimpleVariable<Numeric.Value> {
		/**
		 * Construct a Variable with a float64 zero value.
		 */
		public Variable() {
			// The default value fixes the type as float64. Both setValue overloads keep the type
			// of the current value.
			super(Numeric.Type.float64.zero);
		}

		/**
		 * Set the value of this variable, creating an appropriate Value of the
		 * same type as the existing value.
		 * 
		 * @param newVal
		 *          input, the new value to store
		 */
		public void setValue(long newVal) {
			setValue(getValue().getType().createValue(newVal));
		}

		/**
		 * Set the value of this variable, creating an appropriate Value of the
		 * same type as the existing value.
		 * 
		 * @param newVal
		 *          input, the new value to store
		 */
		public void setValue(double newVal) {
			setValue(getValue().getType().createValue(newVal));
		}
	}

	/**
	 * Convert an array of Values into an array of bytes.
	 * 
	 * @param values
	 *          input, array of Value
	 * @return array of bytes corresponding to the values
	 */
	public static byte[] toByteArray(Numeric.Value[] values) {
		byte[] buffer = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// Only the low 8 bits of each value are kept. An undefined value gives 0.
			buffer[i] = (byte) values[i].getLongValue();
		}
		return buffer;
	}

	/**
	 * Convert an array of bytes to an array of int8 Value, all defined.
	 * 
	 * @param buffer
	 *          input, a byte array
	 * @return array of Values corresponding to the bytes
	 */
	public static Numeric.Value[] fromByteArray(byte[] buffer) {
		Numeric.Value[] values = Type.int8.createUndefArray(buffer.length);
		for (int i = 0; i < buffer.length; i++) {
			// The sign-extended byte is masked back by createValue, so byte -1 is stored as 255.
			// Every undef entry is overwritten, so all results are defined.
			values[i] = Type.int8.createValue(buffer[i]);
		}
		return values;
	}
}
