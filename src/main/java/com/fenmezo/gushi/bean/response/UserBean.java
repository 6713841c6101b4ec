/*
 * Holds the user record returned under the userInfo key as plain fields with getters and setters.
 * JSON conversion fills it by property name, so renaming a field or accessor changes which server
 * key is read. Missing keys leave strings null, the int 0 and booleans false.
 */
package com.fenmezo.gushi.bean.response;

/**
 * 用户信息（登录、注册、user/info 返回）
 */
public class UserBean {

    /**
     * Null when the response has no userInfo object, so callers must check it before use.
     */
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Static, so fastjson can create it without an outer UserBean instance.
     */
    public static class UserInfoBean {
        private String token;
        private String tel;//手机号
        private String nickName;
        private String headPic;//头像
        private String sex;
        /**
         * Stays 0 when the key is absent, so 0 cannot be told apart from a missing grade.
         */
        private int userGradeId;
        private String userGradeName;
        /**
         * The accessors are isIsGradeChoose and setIsGradeChoose, so the property name keeps the
         * is prefix and fastjson matches the key isGradeChoose. Renaming them to isGradeChoose and
         * setGradeChoose would change the key to gradeChoose.
         */
        private boolean isGradeChoose;//是否选择过年级
        /**
         * Uses the same double-is accessor pattern, so it maps to the key isPwdEmpty.
         */
        private boolean isPwdEmpty;//是否未设置密码
        private String reportUrl;//报告页面地址
        private String alias;//推送别名
        /**
         * isRegister and setRegister map to the key register; the value is false when the key is
         * missing.
         */
        private boolean register;//是否新注册
        /**
         * Held as a boolean, so fastjson converts values such as true or 1 to true, and a missing
         * key gives false.
         */
        private boolean unionId;//第三方账号是否已绑定

        public String getToken() {
            return token;
        }

        /**
         * Each field has a public setter because fastjson assigns private fields through setters
         * by default.
         */
        public void setToken(String token) {
            this.token = token;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadPic() {
            return headPic;
        }

        public void setHeadPic(String headPic) {
            this.headPic = headPic;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getUserGradeId() {
            return userGradeId;
        }

        public void setUserGradeId(int userGradeId) {
            this.userGradeId = userGradeId;
        }

        public String getUserGradeName() {
            return userGradeName;
        }

        public void setUserGradeName(String userGradeName) {
            this.userGradeName = userGradeName;
        }

        /**
         * Boolean getter named with the is prefix plus the property name isGradeChoose, matching
         * the setter.
         */
        public boolean isIsGradeChoose() {
            return isGradeChoose;
        }

        public void setIsGradeChoose(boolean isGradeChoose) {
            this.isGradeChoose = isGradeChoose;
        }

        /**
         * Same double-is pattern as isIsGradeChoose; it returns the isPwdEmpty key's value.
         */
        public boolean isIsPwdEmpty() {
            return isPwdEmpty;
        }

        public void setIsPwdEmpty(boolean isPwdEmpty) {
            this.isPwdEmpty = isPwdEmpty;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public boolean isRegister() {
            return register;
        }

        public void setRegister(boolean register) {
            this.register = register;
        }

        /**
         * Returns the boolean read from the unionId key, not an identifier string.
         */
        public boolean isUnionId() {
            return unionId;
        }

        public void setUnionId(boolean unionId) {
            this.unionId = unionId;
        }
    }
}
