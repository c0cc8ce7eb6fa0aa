/*
 * Finds a two-byte marker in a byte sequence, held either as an ArrayList of Byte objects or as a
 * byte array, and copies bytes into and out of such lists. Each search returns -1 unless the
 * pattern has exactly two bytes and the source has at least two elements. List elements must be
 * Byte objects, or the casts throw. Some searches return the index of the pattern's first byte and
 * others the index of its second byte.
 */
package com.sysazo.htds02sdk;

import android.util.Log;

import java.util.ArrayList;

public class ArrayListEx extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
	/**
	 * Debug switch: while it is false, none of the Log calls below run.
	 */
	private boolean bIsDebug = false;

	/**
	 * Scans from the end, so a match is the pair nearest the tail, and returns the index of the
	 * pattern's first byte. For example, [00, FF, D9] with [FF, D9] returns 1. Without a full pair
	 * it returns 0 if element 0 equals the pattern's second byte, and -1 otherwise.
	 */
	public int lastIndexOfArrayList(ArrayList<?> myList, byte[] al) {
		// 如果参数错误，则返回－1
		if ((al.length != 2) || (myList.size() < 2))
			return -1;

		boolean first = false;
		int r1 = -1;

		// 在原数组中逐个字节查找两个新数组连续的字节
		for (int i = myList.size() - 1; i >= 0; i--) {
			// 验证原数组的某个字节是否和新数组的第二个字节相等
			byte kTemp1 = ((Byte) myList.get(i)).byteValue();
			if (kTemp1 == al[1]) {
				r1 = i;
				first = true;
				continue;
				// 验证与第二个字节相等的字节，它的前一个字节是否和新数组第一个字节相等。
			} else if (first == true && kTemp1 == al[0]) {
				if (bIsDebug) {
					Log.v("myList",
							"myList--LastIndexOfArrayList==al[0]====" + Integer.toHexString(al[0]));
					Log.v("myList",
							"myList--LastIndexOfArrayList==al[1]====" + Integer.toHexString(al[1]));
					Log.v("myList",
							"myList--LastIndexOfArrayList==last-1====" + Integer.toHexString(kTemp1));
					Log.v("myList", "myList--LastIndexOfArrayList==last====" + Integer
							.toHexString(((Byte) myList.get(i + 1)).byteValue()));
				}
				return i; // 找到则返回
			} else {
				r1 = -1;
				first = false;
			}
		}

		// 没有找到完整的两个字节时返回最后记录的位置（或－1）
		return r1;
	}

	/**
	 * Unlike the list version, this returns the index of the pattern's second byte: [00, FF, D9]
	 * with [FF, D9] gives 2.
	 */
	public int lastIndexOfArray(byte[] myList, byte[] al) {
		// 如果参数错误，则返回－1
		if ((al.length != 2) || (myList.length < 2))
			return -1;

		// 在原数组中逐个字节查找两个新数组连续的字节
		for (int i = myList.length - 1; i >= 1; i--)
			// 判断原数组中两个连续的字节是否相等之。
			if (myList[i] == al[1] && myList[i - 1] == al[0])
				return i; // 相等，则返回此位置

		// 没有找到则返回－1

		return -1;
	}

	/**
	 * Forward scan that returns the index of the pattern's second byte, so [FF, D9, 00] with [FF,
	 * D9] gives 1. A byte that matches neither half clears the pending first-byte match.
	 */
	public int firstIndexOfArrayList(ArrayList<?> myList, byte[] al) {
		// 如果参数错误，则返回－1
		if ((al.length != 2) || (myList.size() < 2))
			return -1;

		boolean first = false;
		if (bIsDebug)
			Log.v("myList", "myList--firstIndexOfArrayList==test====1");

		// 在原数组中逐个字节查找两个新数组连续的字节
		for (int i = 0; i < myList.size(); i++) {
			// 验证原数组的某个字节是否和新数组的第一个字节相等
			byte kTemp1 = ((Byte) myList.get(i)).byteValue();
			if (kTemp1 == al[0]) {
				first = true;
				continue;
				// 验证原数组中第一个字节相等的字节，它的后一个字节是否和新数组第二个字节相等。
			} else if (first == true && kTemp1 == al[1]) {
				if (bIsDebug) {
					Log.v("myList",
							"myList--firstIndexOfArrayList==al[0]====" + Integer.toHexString(al[0]));
					Log.v("myList",
							"myList--firstIndexOfArrayList==al[1]====" + Integer.toHexString(al[1]));
					Log.v("myList",
							"myList--firstIndexOfArrayList==last-1====" + Integer.toHexString(kTemp1));
					Log.v("myList", "myList--firstIndexOfArrayList==last====" + Integer
							.toHexString(((Byte) myList.get(i + 1)).byteValue()));
				}
				return i; // 找到则返回
			} else {
				first = false;
			}
		}

		// 没有找到则返回－1
		return -1;
	}

	/**
	 * Returns the index of the pattern's first byte, searching from 'from' inclusive, which must
	 * not be negative. For example, [00, FF, D8] from 0 with [FF, D8] gives 1.
	 */
	public int firstIndexOfArray(byte[] myList, byte[] al, int from) {
		// 如果参数错误，则返回－1
		if ((al.length != 2) || (myList.length < 2))
			return -1;

		if (bIsDebug)
			Log.v("myList", "myList--firstIndexOfArray==test====1");
		// 在原数组中逐个字节查找两个新数组连续的字节
		for (int i = from; i < myList.length - 1; i++) {
			// 判断原数组中两个连续的字节是否相等之。
			if (myList[i] == al[0] && myList[i + 1] == al[1])
				return i; // 相等，则返回此位置
		}

		// 没有找到则返回－1

		return -1;
	}

	// 将字节数组byte[]追加到ArrayList的尾部
	// 参数：myList, 原字节列表
	// al,要追加到myList尾部的字节
	// 返回： 串接后的ArrayList的长度。

	public int copyToEndOfArray(ArrayList<Byte> myList, byte[] al) {
		if (bIsDebug) {
			Log.v("myList", "myList--copyToEndOfArray-entry");
		}
		// A null list returns 0 and appends nothing. The byte array must not be null.
		if (myList == null) {
			return 0;
		}

		int len = al.length;
		if (bIsDebug) {
			Log.v("myList", "myList--copyToEndOfArray-len=" + len);
		}
		for (int i = 0; i < len; i++) {
			myList.add(al[i]);
		}
		return myList.size();

	}

	/**
	 * Copies len elements starting at 'from' into al[0..len) and returns the list size. It returns
	 * 0 instead when al is shorter than len, when 'from' is -1, or when the list has fewer than
	 * len elements.
	 */
	public int objectToBaseType(ArrayList<?> myList, int from, byte[] al, int len) {
		if (al.length < len)
			return 0;

		// 从原字节数组复制字节到新字节数组
		int idx = 0, oj = from;
		if (oj != -1 && myList.size() >= len) {
			if (bIsDebug) {
				Log.v("myList", "myList--objectToBaseType-len=" + len);
			}
			for (idx = 0, oj = from; oj < (len + from); oj++, idx++) {
				al[idx] = ((Byte) myList.get(oj)).byteValue();
			}

			if (bIsDebug) {
				Log.v("myList", "myList--objectToBaseType==last-1====" + Integer.toHexString(al[len - 2]));
				Log.v("myList", "myList--objectToBaseType==last====" + Integer.toHexString(al[len - 1]));
			}

			return myList.size();
		} else
			return 0;
	}

	/**
	 * Exposes the protected removeRange, which removes indices from start inclusive to end
	 * exclusive.
	 */
	public void myRemoveRange(int start, int end) {
		removeRange(start, end);
	}
}
