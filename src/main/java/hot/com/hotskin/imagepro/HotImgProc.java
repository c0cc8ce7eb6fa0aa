/*
 * Declares the Java side of the native library imageproc, which the static block loads once when
 * the class is first initialized. Every method body is implemented natively, and most of them take
 * long values and return an int.
 */
package hot.com.hotskin.imagepro;

public class HotImgProc {

   static {
       // This must run before any native method is called, or that call fails with
       // UnsatisfiedLinkError.
       System.loadLibrary("imageproc");
   }

    public native String stringFromJNI();

     /*图像处理函数*/
    public native int faceAnalysis(long matImageAddress, long matFaceRegionPixelsAddress, long matFeatureValueAddress);
    public native int GetWaterOilvalue(long matImageAddress, long faceMaskMax, boolean isFemale);
    public native int GetSebanValue(long matImageAddress, long faceMaskMax, boolean isFemale);
    public native int GetMaokongValue(long matImageAddress, long faceMaskMax, boolean isFemale);
    public native int GetTextureValue(long matImageAddress, long faceMaskMax, boolean isFemale);
    public native int GetYanzhengValue(long matImageAddress, long faceMaskMax, boolean isFemale);
    public native int GetSkinBrightness(long matImageAddress, long faceMaskMax, boolean isFemale);
    public native void CreateContrastMap(int nFaceComponent);

}
