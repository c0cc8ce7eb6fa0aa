package com.sysazo.htds02sdk;

//外接灯枚举类
public enum EnumLightType {
    /**
     * Three light modes come first and the off state is declared last.
     */
    ENUM_LIGHT_WHITE,  /*!< 外接灯设置为白光模式 */
    ENUM_LIGHT_Por,    /*!< 外接灯设置为偏振光模式 */
    ENUM_LIGHT_UV,     /*!< 外接灯设置为紫外光模式 */
    ENUM_LIGHT_OFF,    /*!< 外接灯开关关闭 */
}
