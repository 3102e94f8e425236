/*
 * Supplies the package name and log mode to QRomLogBaseConfig.
 */
package qrom.component.config;

import qrom.component.log.QRomLogBaseConfig;

/**
 * 这里配置日志输出的模式
 */
public class QRomLogConfig extends QRomLogBaseConfig {

    /**
     * 返回当前的包名
     */
    @Override
    public String getPackageName() {
        return "com.ubtechinc.alpha.mini";
    }

    @Override
    public int getLogMode(){
        // Returns the fixed mode 3 on every call.
        return 3;
    }
}
