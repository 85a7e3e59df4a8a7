/*
 * Shared string constants: keys for saving text, and two web page addresses that end in "=", so a
 * value appended to each becomes that query parameter's value.
 */
package com.ralvivel.server;

public class AppConfig {

    /**
     * 保存文本的key
     */
    public static final String HEALTH_SCORE_TEXT = "health_score_text";
    /**
     * Plain key strings, held with HEALTH_SCORE_TEXT as the text-saving keys.
     */
    public static final String LIST_TEXT = "list_text";
    public static final String KEY_HEALTHTEXT = "key_healthText";
    public static final String KEY_TEXT_CHOICE = "key_text_choice";
    /**
     * 健康资讯网页地址
     */
    public static final String HEALTHWEBTEXT = "http://portal.kids-health.example?uid=";
    /**
     * 晨检网页版地址
     */
    public static final String HEALTHMORMINGCHECK = "http://portal.kids-health.example/MyCheck/Index?dtime=";

}
