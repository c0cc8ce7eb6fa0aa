package com.sysazo.htds02sdk;

/**
 * 返回值
 *
 */
public enum EnumCode {
    /**
     * Declaration order fixes ordinal(), so reordering changes comparisons between these codes.
     */
    S_OK,                   /*!< 设置或读取成功 */
    S_ObjectNotExist,       /*!< 设置或读取的会话或私有会话名未创建 */
    S_AccessoryFailed,       /*!< 通信错误 */
    S_DeviceBusy,           /*!< 设备处于忙状态(操作中) */
    S_Param_Error,            /*!< 参数不符合规范*/
}
