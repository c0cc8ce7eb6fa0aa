/*
 * Plain int codes 0 to 5 naming the skin detection items, kept as constants rather than a Java
 * enum.
 */
package hot.com.hotskin.util;

public class DetectTypeEnum {
    public final static  int    TYPE_SKIN_COLOR = 0; //肤色
    public final static  int    TYPE_WATER_OIL = 1;  //水油度
    public final static  int    TYPE_XIWEN = 2;   //细纹
    public final static  int    TYPE_YANZHENG = 3;
    public final static  int    TYPE_SEBAN = 4;   //色斑
    public final static  int    TYPE_MAOKONG = 5; //毛孔
}
