/*
 * Search helpers that find a two-byte marker in a list of Byte objects or in a byte array, plus
 * helpers that append an array to a list and copy a run of list bytes into an array. Each search
 * accepts only a two-byte pattern and returns -1 for any other pattern length or for input shorter
 * than two. The returned index differs by method: lastIndexOfArrayList and firstIndexOfArray
 * return the marker's first byte, lastIndexOfArray and firstIndexOfArrayList its second. Most
 * methods work on the list or array passed in; only myRemoveRange acts on this list.
 */
package hot.com.hotskin.util;

import android.util.Log;

import java.util.ArrayList;

public class ArrayListEx extends ArrayList<Object> {
	/**
	 * This field is private and never set to true here, so every log call below stays off.
	 */
	private boolean bIsDebug = false;
	private static final long serialVersionUID = 1L;
	/**
	 * Scans backward: a byte equal to testByte[1] raises the flag, and a byte equal to testByte[0]
	 * seen right after it returns that index. For example, [1,2,3] with {1,2} raises the flag at
	 * index 1 and returns 0. Every element must be a Byte, or the cast throws ClassCastException.
	 */
	public int lastIndexOfArrayList(ArrayList<?> al,byte[] testByte)
	{
		if(testByte.length == 2)
		{
			if(al.size() < 2)
				return -1;//error,return
			boolean bTag1 = false;
			for(int i = al.size()-1;i>=0;i--)
			{
				byte bTmp = (Byte) al.get(i);
				if(bTmp == testByte[1])
				{
					bTag1 = true;
					continue;
				}else if(bTag1){
					if(bTmp == testByte[0])
					{
						if(bIsDebug)
						{
							Log.v("myList", "myList--LastIndexOfArrayList==al[0]===="+Integer.toHexString(testByte[0]));
							Log.v("myList", "myList--LastIndexOfArrayList==al[1]===="+Integer.toHexString(testByte[1]));
							Log.v("myList", "myList--LastIndexOfArrayList==last-1===="+Integer.toHexString(bTmp));
							Log.v("myList", "myList--LastIndexOfArrayList==last===="+Integer.toHexString((Byte)al.get(i+1)));
						}
						return i;
					}else{
						bTag1 = false;
					}
				}
			}
			
			
			return -1;
		}else{
			return -1;
		}
	}

	/**
	 * Checks adjacent pairs from the end and returns the index of the pair's second byte; for
	 * example, {1,2,3} with {1,2} returns 1. It returns -1 when no pair matches.
	 */
	public int lastIndexOfArray(byte[] b,byte[] testByte)
	{
		
		if(testByte.length == 2)
		{
			if(b.length < 2)
				return -1;//error,return
			int position = -1;
			for(int i = b.length-1;i>=1;i--)
			{
				byte bTmp0 = b[i];
				byte bTmp1 = b[i-1]; 
				if((bTmp0 == testByte[1])&&(bTmp1 == testByte[0]))
				{
					position = i;
					return position;
				}
			}
			return position;
		}else{
			return -1;
		}
	}
	
	/**
	 * Scans forward: a byte equal to testByte[0] raises the flag, and the next byte equal to
	 * testByte[1] returns its own index, the second byte of the marker. For example, [1,2,3] with
	 * {1,2} returns 1.
	 */
	public int firstIndexOfArrayList(ArrayList<?> al,byte[] testByte)
	{
		
		if(testByte.length == 2)
		{
			if(al.size() < 2)
				return -1;//error,return
			if(bIsDebug)
				Log.v("myList", "myList--firstIndexOfArrayList==test====1");
			boolean bTag1 = false;
			for(int i = 0;i<al.size();i++)
			{
				byte bTmp = (Byte) al.get(i);
				if(bTmp == testByte[0])
				{
					bTag1 = true;
					continue;
				}else if(bTag1){
					if(bTmp == testByte[1])
					{
						if(bIsDebug)
						{
							Log.v("myList", "myList--firstIndexOfArrayList==al[0]===="+Integer.toHexString(testByte[0]));
							Log.v("myList", "myList--firstIndexOfArrayList==al[1]===="+Integer.toHexString(testByte[1]));
							Log.v("myList", "myList--firstIndexOfArrayList==last-1===="+Integer.toHexString(bTmp));
							Log.v("myList", "myList--firstIndexOfArrayList==last===="+Integer.toHexString((Byte)al.get(i+1)));
						}
						return i;
					}else{
						bTag1 = false;
					}
				}
			}
			
			return -1;
		}else{
			return -1;
		}
		
	}
	
	/**
	 * Starts at iStartPos and returns the index of the marker's first byte; the loop tries start
	 * positions up to b.length-3.
	 */
	public int firstIndexOfArray(byte[] b,byte[] testByte,int iStartPos)
	{
		
		if(testByte.length == 2)
		{
			if(b.length < 2)
				return -1;//error,return
			if(bIsDebug)
				Log.v("myList", "myList--firstIndexOfArray==test====1");
			for(int i = iStartPos;i<b.length-2;i++)
			{
				byte bTmp0 = b[i];
				byte bTmp1 = b[i+1];
				if((bTmp0 == testByte[0])&&(bTmp1 == testByte[1]))
				{
					return i;
				}
			}
			return -1;
		}else{
			return -1;
		}
		
	}
	
	/**
	 * Appends every byte of btSrc to alSrc and returns the list's new size; a null list returns 0
	 * and adds nothing.
	 */
	public int copyToEndOfArray(ArrayList<Byte> alSrc,byte[] btSrc)
	{
		if(bIsDebug)
			Log.v("myList", "myList--copyToEndOfArray-entry");
		if(alSrc == null)
			return 0;
		int iLen = btSrc.length;
		if(bIsDebug)
			Log.v("myList", "myList--copyToEndOfArray-len="+iLen);
		for(int i=0;i<iLen;i++)
		{
			
			alSrc.add(btSrc[i]);
		}
		return alSrc.size();
	}
	
	/**
	 * Copies len list bytes starting at index st into b[0..len-1] and returns the list size. It
	 * returns 0 without copying when b is shorter than len, st is -1, or the list has fewer than
	 * len elements.
	 */
	public int objectToBaseType(ArrayList<?> altmp,int st,byte[] b,int len)
	{
		if(b.length < len)
			return 0;//error,return
		if(st == -1)
			return 0;//error,return
		if(altmp.size() < len)
			return 0;
		if(bIsDebug)
			Log.v("myList", "myList--objectToBaseType-len="+len);
		int j=0;
		for(int i=st;i<st+len;i++)
		{
			b[j]=(Byte) altmp.get(i);
			j++;
		}
		if(bIsDebug)
		{
			Log.v("myList", "myList--objectToBaseType==last-1===="+Integer.toHexString(b[len-2]));
			Log.v("myList", "myList--objectToBaseType==last===="+Integer.toHexString(b[len-1]));
		}
		return altmp.size();
	}
	
	/**
	 * Exposes ArrayList's protected removeRange, which removes indices fromindex up to but not
	 * including toindex.
	 */
	public void myRemoveRange(int fromindex,int toindex)
	{
		removeRange(fromindex,toindex);
	}

}
