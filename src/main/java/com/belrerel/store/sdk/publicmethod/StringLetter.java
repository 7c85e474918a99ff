/*
 * Turns an index into a column-style label, a letter for the index modulo 26 with the quotient
 * appended when it is not zero, e.g. 0 gives "A" and 27 gives "B1".
 */
package com.belrerel.store.sdk.publicmethod;

public class StringLetter {
	
	/**
	 * @category 将序号转换为字母，超过26时附加倍数
	 */
	public static String Letter(int j) {
		String str = "";
		// A negative j gives a negative remainder, and every case except 0 falls to the default,
		// which returns "A" at once with no suffix.
		switch ( j % 26 ) {
			case 0:
				str = "A";
				break;
			case 1:
				str = "B";
				break;
			case 2:
				str = "C";
				break;
			case 3:
				str = "D";
				break;
			case 4:
				str = "E";
				break;
			case 5:
				str = "F";
				break;
			case 6:
				str = "G";
				break;
			case 7:
				str = "H";
				break;
			case 8:
				str = "I";
				break;
			case 9:
				str = "J";
				break;
			case 10:
				str = "K";
				break;
			case 11:
				str = "L";
				break;
			case 12:
				str = "M";
				break;
			case 13:
				str = "N";
				break;
			case 14:
				str = "O";
				break;
			case 15:
				str = "P";
				break;
			case 16:
				str = "Q";
				break;
			case 17:
				str = "R";
				break;
			case 18:
				str = "S";
				break;
			case 19:
				str = "T";
				break;
			case 20:
				str = "U";
				break;
			case 21:
				str = "V";
				break;
			case 22:
				str = "W";
				break;
			case 23:
				str = "X";
				break;
			case 24:
				str = "Y";
				break;
			case 25:
				str = "Z";
				break;
			default:
				return "A";
		}
		// The quotient is added as a plain number, not as another letter; e.g. 52 gives "A2".
		int k = j / 26;
		if ( k == 0 ) {
			return str;
		} else {
			str = str + String.valueOf(k);
		}
		return str;
	}
}
