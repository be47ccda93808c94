/*
 * Shared int codes. Any class that implements this interface, such as the synthesis listener, can
 * use them without qualifying the names.
 */
package com.pelmelix.bdaudio.util;

public interface MainHandlerConstant {
    /**
     * 打印合成流程日志
     */
    public static final int PRINT = 0;
    /**
     * UI更改、合成在线输入文本选择
     */
    public static final int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    /**
     * UI更改、合成文本和模型选择
     */
    public static final int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    /**
     * 初始化成功的标志
     */
    public static final int INIT_SUCCESS = 2;


}
