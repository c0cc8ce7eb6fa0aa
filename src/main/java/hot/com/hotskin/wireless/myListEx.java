/*
 * Byte-search helpers on an ArrayList subclass: they find a two-byte marker scanning forward or
 * backward in a byte array or in a list of Byte values, append an array to such a list, copy a
 * range back into an array and remove a range. The forward searches return the index of the
 * marker's second byte at its first occurrence, the backward ones the index of its first byte at
 * its last occurrence. HotwirelessDevice uses the array forms to bracket each image between
 * beginMark and endMark.
 */
package hot.com.hotskin.wireless;

import android.util.Log;

import java.util.ArrayList;

/**
 * 私有数据类从ArrayList继承而来，便于在新类中添加一些新方法
 */
public class myListEx extends ArrayList {
    /**
     * Starts false and no method here sets it, so the Log.v calls stay off.
     */
    private boolean bIsDebug = false;

    /**
     * 寻找al中后两个字节是mark数组的地方
     *
     * @param al   待搜索，比判断的数组多一个字节
     * @param mark 判断条件
     * @return al中最后一个满足mark条件的result，如果没有返回-1
     */
    public int LastIndexOfArrayList(ArrayList al, byte[] mark) {
        // Scans from the end: a mark[1] byte arms bIsMark, and the next byte to its left completes
        // the pair if it equals mark[0]. Example: with ff d9 at indices 1 and 2 in a list of four,
        // index 3 disarms, 2 arms, 1 matches and 1 is returned. Elements must be Byte, as
        // copyToEndOfArray adds them, or the cast throws ClassCastException.
        int result = -1;
        byte last = 0;
        boolean bIsMark = false;
        // A mark of any length but two, or a list shorter than two, gives -1.
        if (mark.length != 2 || al.size() < mark.length)
            return result;
        for (int i = al.size() - 1; i >= 0; i--) {
            last = (byte) al.get(i);
            // When mark[0] equals mark[1], a second equal byte in a row completes the pair.
            if (last == mark[1] && !(bIsMark && last == mark[0])) {
                bIsMark = true;
            } else {
                if (bIsMark && last == mark[0]) {
                    if (bIsDebug) {
                        Log.v("myList", "myList--LastIndexOfArrayList==al[0]====" + Integer.toHexString(mark[0]));
                        Log.v("myList", "myList--LastIndexOfArrayList==al[1]====" + Integer.toHexString(mark[1]));
                        Log.v("myList", "myList--LastIndexOfArrayList==last-1====" + Integer.toHexString(last));
                        Log.v("myList", "myList--LastIndexOfArrayList==last====" + Integer.toHexString(((Byte) al.get(i + 1)).byteValue()));
                    }
                    result = i;
                    break;
                }
                // Any other byte disarms the match, so the two marker bytes must be adjacent.
                bIsMark = false;
            }
        }

        return result;
    }

    /**
     * 寻找byte数组中后两个字节是mark数组的地方
     *
     * @param al   待搜索，比判断的数组多一个字节
     * @param mark 判断条件
     * @return al中最后一个满足mark条件的result，如果没有返回-1
     */
    public int LastIndexOfArray(byte[] al, byte[] mark) {
        // Array form of the backward scan. Example: {01, ff, d9, 02} with {ff, d9} returns 1, the
        // index of ff, so the marker ends at result + 1.
        int result = -1;
        byte last = 0;
        boolean bIsMark = false;
        if (mark.length != 2 || al.length < mark.length)
            return result;
        for (int i = al.length - 1; i >= 0; i--) {
            last = al[i];
            if (last == mark[1] && !(bIsMark && last == mark[0])) {
                bIsMark = true;
            } else {
                if (bIsMark && last == mark[0]) {
                    if (bIsDebug) {
                        Log.v("myList", "myList--LastIndexOfArrayList==al[0]====" + Integer.toHexString(mark[0]));
                        Log.v("myList", "myList--LastIndexOfArrayList==al[1]====" + Integer.toHexString(mark[1]));
                        Log.v("myList", "myList--LastIndexOfArrayList==last-1====" + Integer.toHexString(last));
                        Log.v("myList", "myList--LastIndexOfArrayList==last====" + Integer.toHexString(al[i + 1]));
                    }
                    result = i;
                    break;
                }
                bIsMark = false;
            }
        }

        return result;
    }

    /**
     * 寻找al中前两个字节是mark数组的地方
     *
     * @param al   待搜索，比判断的数组多一个字节
     * @param mark 判断条件
     * @return al中第一个满足mark条件的result，如果没有返回-1
     */
    public int firstIndexOfArrayList(ArrayList al, byte[] mark) {
        // Scans from the start: a mark[0] byte arms bIsMark and a mark[1] right after it completes
        // the pair, returning that second index. A repeated mark[0], as in ff ff d8, re-arms on
        // the second ff so the match still lands on d8.
        int result = -1;
        byte last = 0;
        boolean bIsMark = false;
        if (mark.length != 2 || al.size() < mark.length)
            return result;

        if (bIsDebug)
            Log.v("myList", "myList--firstIndexOfArrayList==" + "test" + "====" + "1");

        for (int i = 0; i < al.size(); i++) {
            last = (byte) al.get(i);
            // When mark[0] equals mark[1], a second equal byte in a row skips re-arming and is
            // tested below as the closing byte.
            if (last == mark[0] && !(bIsMark && last == mark[1])) {
                bIsMark = true;
            } else {
                if (bIsMark && last == mark[1]) {
                    if (bIsDebug) {
                        Log.v("myList", "myList--firstIndexOfArrayList==al[0]====" + Integer.toHexString(mark[0]));
                        Log.v("myList", "myList--firstIndexOfArrayList==al[1]====" + Integer.toHexString(mark[1]));
                        Log.v("myList", "myList--firstIndexOfArrayList==last-1====" + Integer.toHexString(last));
                        Log.v("myList", "myList--firstIndexOfArrayList==last====" + Integer.toHexString(((Byte) al.get(i + 1)).byteValue()));
                    }
                    result = i;
                    break;
                }
                bIsMark = false;
            }
        }

        return result;
    }

    /**
     * 寻找byte数组中前两个字节是mark数组的地方
     *
     * @param al   待搜索，比判断的数组多一个字节
     * @param mark 判断条件
     * @return al中第一个满足mark条件的result，如果没有返回-1
     */
    public int firstIndexOfArray(byte[] al, byte[] mark) {
        // Array form of the forward scan. Example: {01, ff, d8, 02} with {ff, d8} returns 2, so
        // the marker starts at result - 1, which starConn relies on.
        int result = -1;
        byte last = 0;
        boolean bIsMark = false;
        if (mark.length != 2 || al.length < mark.length)
            return result;

        if (bIsDebug)
            Log.v("myList", "myList--firstIndexOfArray==" + "test" + "====" + "1");

        for (int i = 0; i < al.length; i++) {
            last = al[i];
            if (last == mark[0] && !(bIsMark && last == mark[1])) {
                bIsMark = true;
            } else {
                if (bIsMark && last == mark[1]) {
                    if (bIsDebug) {
                        Log.v("myList", "myList--firstIndexOfArrayList==al[0]====" + Integer.toHexString(mark[0]));
                        Log.v("myList", "myList--firstIndexOfArrayList==al[1]====" + Integer.toHexString(mark[1]));
                        Log.v("myList", "myList--firstIndexOfArrayList==last-1====" + Integer.toHexString(last));
                        Log.v("myList", "myList--firstIndexOfArrayList==last====" + Integer.toHexString(al[i + 1]));
                    }
                    result = i;
                    break;
                }
                bIsMark = false;
            }
        }

        return result;
    }

    /**
     * 将byte数组添加到List的后面
     *
     * @param al 添加的位置
     * @param b  添加的数组
     * @return List的长度
     */
    public int copyToEndOfArray(ArrayList al, byte[] b) {
        // Appends each byte boxed as a Byte, the element type the list scans and objectToBaseType
        // cast back. A null list returns 0 without adding; otherwise the new size is returned,
        // such as 7 after adding four bytes to three.
        if (bIsDebug)
            Log.v("myList", "myList--copyToEndOfArray-entry");

        if (null == al) {
            return 0;
        }
        int len = b.length;
        if (bIsDebug)
            Log.v("myList", "myList--copyToEndOfArray-len=" + len);

        for (int i = 0; i < len; i++) {
            al.add(b[i]);
        }
        return al.size();
    }

    /**
     * 把ArrarList 中的Object转化成基本类型的byte数组
     *
     * @param al     object存放的位置
     * @param offset 开始位置
     * @param b      基本数据类型存放的位置
     * @param len    长度
     * @return List的长度
     */
    public int objectToBaseType(ArrayList al, int offset, byte[] b, int len) {
        // A negative offset, such as -1, the not-found value of the index helpers, returns 0
        // without copying. So do a b shorter than len and a list ending before offset + len.
        if (b.length < len || al.size() < offset + len || offset < 0)
            return 0;
        if (bIsDebug)
            Log.v("myList", "myList--objectToBaseType-len=" + len);

        // Copies elements offset through offset + len - 1 into b from b[0]; the return is the list
        // size, not the count copied. Example: offset 2 and len 3 copy elements 2, 3 and 4 into
        // b[0..2].
        for (int i = offset, j = 0; i < offset + len; i++, j++) {
            b[j] = (byte) al.get(i);
        }
        if (bIsDebug) {
            Log.v("myList", "myList--objectToBaseType==last-1====" + Integer.toHexString(b[len - 2]));
            Log.v("myList", "myList--objectToBaseType==last====" + Integer.toHexString(b[len - 1]));
        }
        return al.size();
    }

    /**
     * 该函数的功能是将ArraryList中的元素范围删除
     *
     * @param fromIndex 起始位置
     * @param toIndex   结束位置（不包含）
     */
    public void myRemoveRange(int fromIndex, int toIndex) {
        // Exposes ArrayList's protected removeRange; later elements shift down, and negative,
        // past-the-end or reversed indices throw IndexOutOfBoundsException.
        removeRange(fromIndex, toIndex);
    }
}
