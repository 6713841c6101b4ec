/*
 * Carries an upload authorization result. filePath sits beside a ResponseBean, which holds an
 * assumed-role user (Arn and AssumedRoleId), a credentials block (key id, key secret, expiration
 * and security token) and a request id. All values are strings stored and returned unchanged;
 * nothing here checks expiry or validity. Callers walk getResponse(), then getCredentials(), and
 * each step can be null.
 */
package com.fenmezo.gushi.bean.response;

public class UploadAuthBean {

    private ResponseBean response;
    /**
     * Set separately from response; nothing here links the path to the credentials.
     */
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setResponse(ResponseBean response) {
        this.response = response;
    }

    /**
     * Static nested class, so it can be created without an UploadAuthBean.
     */
    public static class ResponseBean {

        /**
         * Field names start with capitals, but the accessors still use the usual getX/setX form,
         * such as getAssumedRoleUser.
         */
        private AssumedRoleUserBean AssumedRoleUser;
        private CredentialsBean Credentials;
        private String RequestId;

        public AssumedRoleUserBean getAssumedRoleUser() {
            return AssumedRoleUser;
        }

        public CredentialsBean getCredentials() {
            return Credentials;
        }

        public String getRequestId() {
            return RequestId;
        }

        /**
         * No this is needed: Java names are case-sensitive, so the parameter assumedRoleUser and
         * the field AssumedRoleUser are different names.
         */
        public void setAssumedRoleUser(AssumedRoleUserBean assumedRoleUser) {
            AssumedRoleUser = assumedRoleUser;
        }

        public void setCredentials(CredentialsBean credentials) {
            Credentials = credentials;
        }

        public void setRequestId(String requestId) {
            RequestId = requestId;
        }

        /**
         * Holds two strings passed through unchanged; unset values stay null.
         */
        public static class AssumedRoleUserBean {

            private String Arn;
            private String AssumedRoleId;

            public String getArn() {
                return Arn;
            }

            public String getAssumedRoleId() {
                return AssumedRoleId;
            }

            public void setArn(String arn) {
                Arn = arn;
            }

            public void setAssumedRoleId(String assumedRoleId) {
                AssumedRoleId = assumedRoleId;
            }
        }

        /**
         * Groups the four credential strings; each is stored exactly as given.
         */
        public static class CredentialsBean {

            private String AccessKeyId;
            private String AccessKeySecret;
            /**
             * Kept as text; no date parsing or comparison with the current time happens here.
             */
            private String Expiration;
            private String SecurityToken;

            public String getAccessKeyId() {
                return AccessKeyId;
            }

            public String getAccessKeySecret() {
                return AccessKeySecret;
            }

            public String getExpiration() {
                return Expiration;
            }

            public String getSecurityToken() {
                return SecurityToken;
            }

            public void setAccessKeyId(String accessKeyId) {
                AccessKeyId = accessKeyId;
            }

            public void setAccessKeySecret(String accessKeySecret) {
                AccessKeySecret = accessKeySecret;
            }

            /**
             * Assigns the capitalized field directly, because the lowercase parameter name differs
             * from it.
             */
            public void setExpiration(String expiration) {
                Expiration = expiration;
            }

            public void setSecurityToken(String securityToken) {
                SecurityToken = securityToken;
            }
        }
    }
}
