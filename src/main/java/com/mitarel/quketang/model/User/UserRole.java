/*
 * User roles, with a helper that turns a role array into a space-separated string of Chinese
 * labels for display.
 */
package com.mitarel.quketang.model.User;

public enum UserRole {
    /*角色*/
    ROLE_USER, ROLE_SUPER_ADMIN,ROLE_TEACHER,ROLE_ADMIN,ROLE_ASSISTANT,ROLE_TUTOR,ROLE_MATCH_ADMIN,ROLE_MARKETING_ADMIN,ROLE_MARKETING_ANALYST,ROLE_MARKETING_SERVICE,ROLE_MARKETING_CONTENT,ROLE_TEACHER_ADMIN;
    /**
     * Appends each role's label followed by one space, in array order, so any non-empty result
     * ends with a space: {ROLE_USER, ROLE_TEACHER} yields "普通用户 教师 ", and an empty array yields an
     * empty string.
     */
    public static String convertRoleToStr(UserRole[] roles) {
        StringBuilder text = new StringBuilder();
        for (UserRole role : roles) {     //权限筛选
        switch (role) {
            case ROLE_USER:
                text.append("普通用户");
                break;
            case ROLE_SUPER_ADMIN:
                text.append("超级管理员");
                break;
            case ROLE_TEACHER:
                text.append("教师");
                break;
            case ROLE_ADMIN:
                text.append("管理员");
                break;
            case ROLE_ASSISTANT:
                text.append("导师");
                break;
            case ROLE_TUTOR:
                text.append("助教");
                break;
            case ROLE_MATCH_ADMIN:
                text.append("大赛审核管理员");
                break;
            case ROLE_MARKETING_ADMIN:
                text.append("市场管理员");
                break;
            case ROLE_MARKETING_ANALYST:
                text.append("市场数据分析员");
                break;
            case ROLE_MARKETING_SERVICE:
                text.append("市场客服");
                break;
            case ROLE_MARKETING_CONTENT:
                text.append("市场内容运营");
                break;
            case ROLE_TEACHER_ADMIN:
                text.append("教研管理员");
                break;
        }
            // Runs once for every array entry, duplicates included, so a repeated role shows its
            // label twice.
            text.append(" ");
        }
        return text.toString();
    }
}
