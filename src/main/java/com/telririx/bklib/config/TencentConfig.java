package com.telririx.bklib.config;

import com.telririx.bklib.bean.TencentCloudBean;

public class TencentConfig {
    /**
     * The project's COS settings, from the app info reply or the stored copy.
     */
    public static TencentCloudBean tencentCloudBean;
}
