package com.telririx.bklib.utils;

import com.telririx.bklib.bean.AreaBean;
import com.telririx.bklib.bean.ProjectBean;
import com.telririx.bklib.bean.StrategyBean;
import com.telririx.bklib.bean.UserBean;

import java.util.List;

/**
 * What the running app knows: the signed-in user (null when logged out), the project config,
 * the version, the WeChat sign-in result and cached lists.
 */
public class UserContact {
    public static UserBean userBean;
    public static ProjectBean projectBean;
    public static String appVer;
    public static int verCode;
    public static String wxCode;
    public static int wxErrCode;
    public static List<AreaBean> listProvinces;
    public static List<AreaBean> listCitys;
    public static List<AreaBean> listAreas;
    public static List<StrategyBean> listStrategys;
}
