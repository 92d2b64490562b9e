/*
 * Static option tables for the recruiter screens. Filter rows pair a label with the code sent to
 * the server, and an empty code means no filter. Plain arrays feed pickers. HEIGHT is filled once,
 * in the static block, when the class loads.
 */
package com.lorrera.recruit.utils;

/**
 * Option lists of the recruiter side's pickers and filters. Filter lists hold {name, code}; the
 * code is what the server gets.
 */
public class AppConstants {

    /**
     * The first row of every filter table carries the empty code, so index 0 is always the
     * unfiltered choice.
     */
    public static final String[][] STATUS_ITEMS = {{"全部", ""}, {"待面试", "1"}, {"已面试", "2"}, {"未到场", "3"}, {"已取消", "4"}};
    public static final String[][] INTERVIEW_TIME_ITEMS_ONE = {{"全部", ""}, {"今天", "1"}, {"明天", "2"}, {"后天", "3"}};
    public static final String[][] INTERVIEW_TIME_ITEMS_OTHER = {{"全部", ""}, {"今天", "1"}, {"昨天", "2"}, {"更早", "3"}};
    public static final String[][] APPLY_STATUS_OPTIONS = {{"全部", ""}, {"未查看", "1"}, {"已查看", "2"}};
    public static final String[][] statusKey = {{"全部", ""}, {"待处理", "1"}, {"已邀请", "2"}, {"不合适", "3"}};

    public static final String[] INTERVIEW_RESULTS = {"已录用", "未录用", "未到场"};
    /**
     * These aliases point at the same array object, so changing an element through one name
     * changes it under the other too.
     */
    public static final String[] INTERVIEW_RESULT_ITEMS = INTERVIEW_RESULTS;
    public static final String[] ABSENCE_REASONS = {"求职者爽约", "求职者改期", "其他原因"};
    public static final String[] CANCEL_REASON_ITEMS = ABSENCE_REASONS;
    public static final String[] DELAY_DAY_OPTIONS = {"7", "15", "30"};

    public static final String[] WORK_EXPERIENCE = {"不限", "1年", "2年", "3年", "5年", "8年", "10年"};
    public static final String[] AGE = {"不限", "18", "20", "25", "30", "35", "40", "45", "50"};
    // Position i is 150 + i cm: the resume search turns the picked position into centimetres.
    public static final String[] HEIGHT = new String[41];
    public static final String[] EDUCATION = {"不限", "初中", "高中", "中专", "大专", "本科", "硕士", "博士"};

    static {
        // i runs from 0 to 40, giving labels from 150cm to 190cm, each followed by the same
        // suffix; e.g. index 10 reads 160cm plus the suffix.
        for (int i = 0; i < HEIGHT.length; i++) {
            HEIGHT[i] = (150 + i) + "cm以上";
        }
    }
}
