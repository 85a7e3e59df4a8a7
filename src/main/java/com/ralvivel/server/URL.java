/*
 * Server endpoint addresses. Most are full addresses built at class load by appending a path to
 * SERVER_URL. UPDATEGRADE, PARENTREAD, GETTHEVIDEO and GETALLVIDEO hold only relative paths with
 * no base. Because this class is named URL, code in this package that needs java.net.URL must use
 * the fully qualified name.
 */
package com.ralvivel.server;

public class URL {

    // 服务器地址
    public static final String SERVER_URL = "http://staging.kids-health.example/";

    // 登录地址
    public static final String LOGIN = SERVER_URL
            + "UserLogin/getusertoken_health";
    
    //检测token是否失效地址
    public static final String CHECKTOKEN = SERVER_URL
    		+"UserLogin/and_token_valid";
    
    //增长曲线保存
    public static final String SAVEGROWTH = SERVER_URL
    		+"Health/hc_grow_Save";
    
    //保存疾病和疫苗接种
    public static final String SAVE_DISEASES_VACCINE = SERVER_URL
    		+"Health/hc_health_Save";
    
    //增长曲线查询
    public static final String GETGROWTH = SERVER_URL
    		+"Health/hc_grow_GetList";
    
    //App年级,班级更新
    public static final String UPDATEGRADE = "Facade/UpdateGrade?";
    
    /**
     * Like the constants above, each of these is SERVER_URL followed by a path under Health/.
     */
    public static final String SAVEQUESTION = SERVER_URL
    		+"Health/hc_test_Add";
    public static final String GETTESTLIST = SERVER_URL 
    		+"Health/hc_test_GetList";
    
    public static final String GETTESTVERSION = SERVER_URL
    		+"Health/hc_version_GetList";
    
    public static final String GETDISEASES = SERVER_URL
    		+"Health/hc_diseases_GetList";
    
    public static final String GETVACCINE = SERVER_URL
    		+"Health/hc_vaccine_GetList";
    
    public static final String GETZZ = SERVER_URL
    		+"Health/hc_zz_GetList";
    
    public static final String GETMC = SERVER_URL
    		+"Health/hc_month_GetList";
    
    public static final String GETMCDETAIL = SERVER_URL
    		+"Health/hc_days_GetList";
    
    public static final String GETMCHOME = SERVER_URL
    		+"Health/hc_mc_GetModel";
    
    public static final String GETTERMREPORT= SERVER_URL
    		+"Health/hc_rep_term_GetList";
    
    /**
     * Relative and ending in "?", so appending parameters produces a query string directly.
     */
    public static final String PARENTREAD = "ParentRead/GetList?";
    
    /**
     * Relative, like PARENTREAD, so it has no server address in front.
     */
    public static final String GETTHEVIDEO = "FacadeByGrade/getVideoModel";
    
    /**
     * Relative, so it has no server address in front.
     */
    public static final String GETALLVIDEO = "FacadeByGrade/getExpertVideos";
}
