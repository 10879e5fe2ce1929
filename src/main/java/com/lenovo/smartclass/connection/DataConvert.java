package com.lenovo.smartclass.connection;

/**
 * This class DataConvert is used to convert data
 *
 */
public class DataConvert {
	/**
	 * to convert an integer into the byte array, and the byte array length is 4.
	 * 
	 * @param iData
	 *            the integer to be converted.
	 * @return the converted byte array.
	 */
	public static byte[] intToBytes(int iData) {
		byte[] byteData = new byte[4];
		byteData[3] = (byte) (iData & 0xff);
		byteData[2] = (byte) ((iData >> 8) & 0xff);
		byteData[1] = (byte) ((iData >> 16) & 0xff);
		byteData[0] = (byte) ((iData >> 24) & 0xff);
		return byteData;
	}

	/**
	 * to convert an integer array into the byte array.
	 * 
	 * @param ints
	 *            the integer array to be converted.
	 * @return the converted byte array.
	 */
	public static byte[] intToBytes(int... ints) {
		byte[] bytes = new byte[ints.length * 4];
		for (int i = 0; i < ints.length; i++) {
			bytes[i * 4 + 3] = (byte) (ints[i] & 0xff);
			bytes[i * 4 + 2] = (byte) ((ints[i] >> 8) & 0xff);
			bytes[i * 4 + 1] = (byte) ((ints[i] >> 16) & 0xff);
			bytes[i * 4 + 0] = (byte) ((ints[i] >> 24) & 0xff);
		}
		return bytes;
	}

	/**
	 * to translate a byte array into a integer.
	 * 
	 * @param byteData
	 *            the byte array to be translated.
	 * @return the translated integer.
	 */
	public static int bytesToInt(byte[] byteData) {
		return (((byteData[3] & 0xff) | (byteData[2] & 0xff) << 8)
				| (byteData[1] & 0xff) << 16) | ((byteData[0] & 0xff) << 24);
	}

	/**
	 * convert a packet data at send into the integer.
	 * 
	 * @param byteData
	 *            the byte array to be converted.
	 * @param index
	 *            the start index of the packet data.
	 * @return the converted integer data.
	 */
	public static int bytesToInt(byte[] byteData, int index) {
		return (((byteData[index + 3] & 0xff) | (byteData[index + 2] & 0xff) << 8)
				| (byteData[index + 1] & 0xff) << 16)
				| ((byteData[index] & 0xff) << 24);
	}

}
