package com.sysazo.htds02sdk;

/**
 * 初始化错误码类
 *
 */
public enum EnumInitCode {
    /**
     * S_Init_WaitFor_Allow is pending permission, distinct from denial or failure.
     */
    S_Init_OK,              /*!< 初始化成功 */
    S_Init_WaitFor_Allow,   /*!< 等待授权 */
    S_Init_User_deny,       /*!< 用户未授权 */
    S_Init_Failed,          /*!< 初始化失败 */
}
